/*
 * Event object that carries the ImageBean of a clicked item.
 */
package com.dream.era.countdown.event;

import com.dream.era.countdown.model.ImageBean;

public class ItemClickImageEvent {

    public ImageBean mImageBean;
}
