/*
 * Implements WidgetInstallCallback with empty success, failure and cancel handlers, so every
 * install outcome is ignored.
 */
package com.dream.era.countdown.cdd;

/**
 * 添加桌面小部件
 */
public class EmptyWidgetCallback implements WidgetInstallCallback {

    @Override
    public void onFailure(InstallResult error) {
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onCancel() {
    }
}
