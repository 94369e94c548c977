package widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import com.dream.era.countdown.app.XBApplication;
import com.dream.era.countdown.cdd.WidgetInstallCallback;
import com.dream.era.countdown.model.WidgetBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The widget providers the app registers, and the widget being pinned from inside the app for
 * each type until the launcher places it and its provider binds it to the new widget id.
 */
public class WidgetRepo {

    /**
     * Filled from outside; its order decides which provider wins a shared type.
     */
    public final List<WidgetController> providers = new ArrayList<>();

    private final Map<Integer, WidgetBean> pendingWidgets = new HashMap<>();

    public static final class Holder {
        public static final WidgetRepo INSTANCE = new WidgetRepo();
    }

    private WidgetController getController(int widgetType) {
        for (WidgetController controller : providers) {
            // null entries are skipped; the first type match wins.
            if (controller != null && controller.getWidgetType() == widgetType) {
                return controller;
            }
        }
        return null;
    }

    /**
     * Keeps the widget as the pending one of its type and asks its provider to pin it.
     */
    public void addWidget(WidgetBean widgetBean, WidgetInstallCallback callback) {
        // A null bean or an unregistered type fails with PARAMS_ERROR and leaves no pending
        // widget.
        WidgetController controller = widgetBean == null ? null : getController(widgetBean.getWidgetType());
        if (controller == null) {
            if (callback != null) {
                callback.onFailure(WidgetInstallCallback.InstallResult.PARAMS_ERROR);
            }
            return;
        }
        // Stored before pinning, so the provider can find it when it binds the new id. This
        // replaces an earlier pending widget of the same type.
        pendingWidgets.put(widgetBean.getWidgetType(), widgetBean);
        controller.addWidget(widgetBean, callback);
    }

    public WidgetBean getPendingWidget(int widgetType) {
        return pendingWidgets.get(widgetType);
    }

    public void removePendingWidget(int widgetType) {
        pendingWidgets.remove(widgetType);
    }

    public WidgetBean findWidget(int widgetType, int appWidgetId) {
        WidgetController controller = getController(widgetType);
        return controller == null ? null : controller.findWidgetBean(appWidgetId);
    }

    /**
     * Redraws one placed widget.
     */
    public void update(int widgetType, int appWidgetId) {
        WidgetController controller = getController(widgetType);
        if (controller != null) {
            controller.sendWidgetBroadcast(appWidgetId);
        }
    }

    /**
     * Redraws every placed widget of every registered provider.
     */
    public void update() {
        Context context = XBApplication.instance;
        // With no application instance, nothing is redrawn.
        if (context == null) {
            return;
        }
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        for (WidgetController controller : providers) {
            // Widget ids are looked up under the controller's own class, so each controller must
            // be the provider class its widgets are registered under.
            for (int appWidgetId : manager.getAppWidgetIds(new ComponentName(context, controller.getClass()))) {
                controller.sendWidgetBroadcast(appWidgetId);
            }
        }
    }
}
