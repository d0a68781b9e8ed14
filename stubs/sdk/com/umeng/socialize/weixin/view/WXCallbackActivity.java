// Stand-in for the Umeng share SDK, written for this project; does only what the app calls.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

/** No WeChat app ever calls back into the stand-in, so the screen closes at once. */
public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
