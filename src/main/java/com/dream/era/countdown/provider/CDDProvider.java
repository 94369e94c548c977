package com.dream.era.countdown.provider;

import widget.WidgetCallback;

/**
 * Widget provider entry point; all behavior comes from WidgetCallback.
 */
public class CDDProvider extends WidgetCallback {

}
