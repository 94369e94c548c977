package lifecycle;

import android.app.Application;
import android.os.MessageQueue;

/**
 * Runs once, when the main thread first goes idle after start-up: the daily widget refresh check,
 * kept off the launch path.
 */
public class WidgetIdleHandler implements MessageQueue.IdleHandler {

    private final WidgetController controller;
    public WidgetIdleHandler(WidgetController controller, Application application) {
        this.controller = controller;
    }

    @Override
    public boolean queueIdle() {
        controller.refreshWidgetsIfDayTurned();
        // Returning false removes the handler from the queue, so the check runs on the first idle
        // only.
        return false;
    }
}
