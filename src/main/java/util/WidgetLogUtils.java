package util;

import app.helper.AppLogger;

public final class WidgetLogUtils {

	public static void log(String widgetId, int count, String viewId) {
		// viewId is the tag. The message is widgetId with count appended, so "w" and 3 give "w3".
		AppLogger.logInfo(viewId, widgetId + count);
	}
}
