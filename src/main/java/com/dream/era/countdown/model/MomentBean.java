/*
 * Holds a titled note stored through LitePal and attached to a countdown entry.
 * CountDownInfo.addMoment sets countdown_id to the entry's base id, and getMomentBeans queries by
 * it.
 */
package com.dream.era.countdown.model;

import org.litepal.crud.LitePalSupport;

public class MomentBean extends LitePalSupport {

    private String mTitle;
    private String mContent;
    private long mAddTimeMs;

    /**
     * Column name must stay countdown_id, since CountDownInfo queries it by that literal name.
     */
    private long countdown_id;

    public MomentBean() {

    }

    public MomentBean(String title, String content) {
        mTitle = title;
        mContent = content;
        mAddTimeMs = System.currentTimeMillis();
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public long getAddTimeMs() {
        return mAddTimeMs;
    }

    public void setAddTimeMs(long addTimeMs) {
        mAddTimeMs = addTimeMs;
    }

    public long getId() {
        return this.getBaseObjId();
    }

    public long getCountdown_id() {
        return countdown_id;
    }

    public void setCountdown_id(long countdown_id) {
        this.countdown_id = countdown_id;
    }
}
