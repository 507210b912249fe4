/*
 * Replacement written for this app of the UI library com.ccys.qyuilib: only the members the app
 * calls or overrides.
 */
package com.ccys.qyuilib.permission;

/**
 * Outcome of QyPermissionUtil.requestPermission: granted when every permission asked for is
 * granted, denied otherwise.
 */
public interface QyPermissionCallBackLisener {

    void granted();

    void denied();
}
