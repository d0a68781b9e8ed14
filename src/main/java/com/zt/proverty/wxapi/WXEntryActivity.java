/*
 * Subclasses the Umeng WeChat callback activity without adding anything, so that activity's
 * handling runs under this class.
 */
package com.zt.proverty.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
