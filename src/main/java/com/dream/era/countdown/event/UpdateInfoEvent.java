/*
 * Empty marker event, so its type alone is the whole signal.
 */
package com.dream.era.countdown.event;

public class UpdateInfoEvent {

}
