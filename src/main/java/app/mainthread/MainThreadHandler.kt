package app.mainthread

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

/**
 * Holds the dispatcher bound to the main looper and creates handlers for a looper.
 */
object MainThreadHandler {
    @Volatile
    private var choreographer: Choreographer? = null

    // Null when the main-looper dispatcher could not be created.
    @JvmField
    val mainDispatcher: MainDispatcher? = runCatching {
        HandlerContext(createHandler(Looper.getMainLooper(), true))
    }.getOrNull()

    /**
     * Creates a [Handler] for the given [looper].
     *
     * When [async] is set, uses [Handler.createAsync] on API 28+ and the hidden
     * asynchronous constructor via reflection below that, falling back to a plain [Handler].
     */
    @JvmStatic
    fun createHandler(looper: Looper, async: Boolean): Handler {
        if (!async) {
            return Handler(looper)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
                .invoke(null, looper) as Handler
        } else {
            return try {
                Handler::class.java.getDeclaredConstructor(
                    Looper::class.java, Handler.Callback::class.java,
                    Boolean::class.javaPrimitiveType
                ).newInstance(looper, null, true)
            } catch (nsme: NoSuchMethodException) {
                // Hidden constructor absent. Fall back to a public constructor.
                Handler(looper)
            }
        }
    }
}
