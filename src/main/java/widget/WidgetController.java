package widget;

import com.dream.era.countdown.cdd.WidgetInstallCallback;
import com.dream.era.countdown.model.WidgetBean;

/**
 * One kind of home-screen widget: each of the four providers is one. WidgetRepo finds a widget's
 * row, asks the launcher to pin a new one and has a placed one redrawn through it.
 */
public interface WidgetController {

    /**
     * WidgetRepo takes the first registered provider with a matching type, so types must differ
     * between providers.
     */
    int getWidgetType();

    void addWidget(WidgetBean widgetBean, WidgetInstallCallback callback);

    WidgetBean findWidgetBean(int appWidgetId);

    /**
     * Redraws only the placed widget with this id.
     */
    void sendWidgetBroadcast(int appWidgetId);
}
