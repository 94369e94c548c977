/*
 * Reports the outcome of a widget install request: success, cancellation, or failure with an
 * InstallResult reason.
 */
package com.dream.era.countdown.cdd;

public interface WidgetInstallCallback {

    enum InstallResult {
        // 不能添加
        CANNOT_INSTALL,
        // 添加失败
        INSTALL_FAIL,
        // 参数异常
        PARAMS_ERROR,
        // 系统不支持
        SYSTEM_NOT_SUPPORT,

    }

    void onSuccess();

    void onFailure(InstallResult result);

    void onCancel();
}
