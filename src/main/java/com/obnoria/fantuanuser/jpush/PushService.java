/*
 * Extends the JPush common service without adding or overriding any behaviour.
 */
package com.obnoria.fantuanuser.jpush;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {
}
