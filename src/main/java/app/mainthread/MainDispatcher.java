package app.mainthread;

import kotlinx.coroutines.MainCoroutineDispatcher;

/**
 * A coroutine dispatcher that runs its work on the main thread (the type of
 * MainThreadHandler.mainDispatcher).
 */
public abstract class MainDispatcher extends MainCoroutineDispatcher {
}
