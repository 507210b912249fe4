/*
 * Replacement written for this app of the UI library com.ccys.qyuilib: only the members the app
 * calls or overrides.
 */
package com.ccys.qyuilib.loadstatus;

/**
 * Told once, after the submit dialog has closed, whether the submit succeeded.
 */
public interface QySubmitCallBackListener {

    void submitCallBack(boolean isSuccess);
}
