/*
 * Holds a to-do item stored through LitePal: a done flag, text, a sort index and creation and
 * update times in milliseconds. compareTo orders items by ascending index.
 */
package com.dream.era.countdown.model;

import org.litepal.crud.LitePalSupport;

public class MatterInfo extends LitePalSupport implements Comparable<MatterInfo> {

    private boolean mIsFinish;
    private int mIndex = Integer.MAX_VALUE;
    private String mContent;
    private long mAddTimeMs;
    private long mUpdateTimeMs;

    public MatterInfo() {

    }

    /**
     * Without an index the item gets Integer.MAX_VALUE and sorts after indexed items.
     */
    public MatterInfo(boolean finish, String content) {
        mIsFinish = finish;
        mContent = content;
        mIndex = Integer.MAX_VALUE;
        mAddTimeMs = System.currentTimeMillis();
        mUpdateTimeMs = System.currentTimeMillis();
    }

    public MatterInfo(boolean finish, String content, int index) {
        mIsFinish = finish;
        mContent = content;
        mIndex = index;
        mAddTimeMs = System.currentTimeMillis();
        mUpdateTimeMs = System.currentTimeMillis();
    }

    @Override
    public int compareTo(MatterInfo matterInfo) {
        // A smaller index sorts first: indexes 2 and 5 give -3, so index 2 comes before 5.
        return getIndex() - matterInfo.getIndex();
    }

    public boolean isFinish() {
        return mIsFinish;
    }

    public void setFinish(boolean finish) {
        mIsFinish = finish;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    public long getAddTimeMs() {
        return mAddTimeMs;
    }

    public void setAddTimeMs(long addTimeMs) {
        mAddTimeMs = addTimeMs;
    }

    public long getUpdateTimeMs() {
        return mUpdateTimeMs;
    }

    public void setUpdateTimeMs(long updateTimeMs) {
        mUpdateTimeMs = updateTimeMs;
    }
}
