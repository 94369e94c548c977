/*
 * Event object that carries the MatterData of a clicked item.
 */
package com.dream.era.countdown.event;

import matter.MatterData;

public class ItemClickMatterEvent {

    public MatterData mMatterData;
}
