package callara.client.android.library.controller.core;

import callara.client.android.exception.ClientException;

/**
 * The work of a controller, run off the main thread. onPreRun runs on the calling thread before
 * the work; onPostRun runs on the worker after it succeeds, and onPreError before the listener
 * hears of an error.
 */
public abstract class ControllerRunnable<T> {

    public abstract T run(Controller controller) throws ClientException;

    public void onPreRun(Controller controller) {
    }

    public void onPostRun(Controller controller, T result) {
    }

    public void onPreError(Controller controller, ClientException exception) {
    }
}
