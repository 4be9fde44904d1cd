package callara.client.android.library.controller.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the controllers a view starts, so that when the view lets go they stop calling it back.
 */
public class ControllerUtils {

    private final List<Controller> mControllers = new ArrayList<>();

    public Controller registController(Controller controller) {
        if (controller != null) {
            mControllers.add(controller);
        }
        return controller;
    }

    /**
     * Every kept controller that reports to a listener is cancelled, so no callback follows. Those
     * started without a listener (likes, deletions) are writes nobody waits on: they run to the
     * end.
     */
    public void clearAllControllerListener() {
        for (Controller controller : mControllers) {
            if (controller.getListener() != null) {
                controller.cancel();
            }
        }
        mControllers.clear();
    }
}
