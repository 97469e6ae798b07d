package app.mainthread;

import android.os.Handler;
import android.os.Looper;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.MainCoroutineDispatcher;

/**
 * Dispatches coroutines by posting them to a {@link Handler}. Its immediate form runs them in place
 * when already on the handler's looper.
 */
public final class HandlerContext extends MainDispatcher {
    private final Handler handler;
    private final boolean invokeImmediately;
    private HandlerContext immediate;

    public HandlerContext(Handler handler) {
        this(handler, false);
    }

    private HandlerContext(Handler handler, boolean invokeImmediately) {
        this.handler = handler;
        this.invokeImmediately = invokeImmediately;
        if (invokeImmediately) {
            immediate = this;
        }
    }

    @Override
    public MainCoroutineDispatcher getImmediate() {
        if (immediate == null) {
            immediate = new HandlerContext(handler, true);
        }
        return immediate;
    }

    @Override
    public boolean isDispatchNeeded(CoroutineContext context) {
        return !invokeImmediately || Looper.myLooper() != handler.getLooper();
    }

    @Override
    public void dispatch(CoroutineContext context, Runnable block) {
        // A handler whose looper has quit rejects the post; the work then runs on the IO dispatcher.
        if (!handler.post(block)) {
            Dispatchers.getIO().dispatch(context, block);
        }
    }
}
