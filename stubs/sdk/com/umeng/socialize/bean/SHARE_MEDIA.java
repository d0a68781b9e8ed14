// Stand-in for the Umeng share SDK, written for this project; does only what the app calls.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ,
    WEIXIN,
    WEIXIN_CIRCLE
}
