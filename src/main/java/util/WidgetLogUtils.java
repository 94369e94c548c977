package util;

import app.helper.AppLogger;

public final class WidgetLogUtils {

	public static void log(String message, int widgetId, String tag) {
		// The text logged is message with widgetId appended, so "w" and 3 give "w3".
		AppLogger.logInfo(tag, message + widgetId);
	}
}
