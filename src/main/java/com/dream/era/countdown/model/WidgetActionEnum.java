package com.dream.era.countdown.model;

/**
 * Actions for the home-screen widget.
 */
public enum WidgetActionEnum {
    // 更新
    UPDATE_ACTION,
    // 点击
    CLICK_ACTION,
    // 移除小部件
    DELETE_ACTION,
    // 失活，置灰。
    DISABLE_ACTION,
    // 激活，唤醒。
    ENABLE_ACTION;
}
