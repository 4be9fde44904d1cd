package callara.client.android.library.controller.core;

import callara.client.android.exception.ClientException;

/**
 * Callbacks of a controller, all delivered on the main thread: onStart, then the cached result
 * (onCacheComplete or onCacheFail) where a cache is read, then onNext and onComplete, or onError.
 */
public abstract class Listener<T> {

    public void onStart(Controller controller) {
    }

    public void onCacheComplete(Controller controller, T result) {
    }

    public void onCacheFail(Controller controller) {
    }

    public void onNext(Controller controller, T result) {
    }

    /**
     * A result with extra values of the controller's own; by default only the result is handed on.
     */
    public void onNext(Controller controller, T result, Object... extras) {
        onNext(controller, result);
    }

    public void onError(Controller controller, ClientException error) {
    }

    public void onComplete(Controller controller) {
    }
}
