/*
 * Integer codes for widget layouts, stored in WidgetBean's widget type field.
 */
package com.dream.era.countdown.model;

public class WidgetType {
	public static int TYPE_3_3 = 10;
	public static int TYPE_CARD_2_2 = 11;
	public static int TYPE_CARD_1_1 = 12;
	public static int TYPE_3_1 = 20;
	public static int TYPE_3_3_MULTI = 19;
	public static int TYPE_NOTE_3_3 = 110;
}
