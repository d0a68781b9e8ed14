// Stand-in for the Umeng share SDK, written for this project; does only what the app calls.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * The stand-in never leaves the app to authorise or share, so no result is ever waiting in a
 * saved state or an activity result.
 */
public class UMShareAPI {
    private static UMShareAPI instance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void fetchAuthResultWithBundle(Activity activity, Bundle savedInstanceState,
            UMAuthListener listener) {
        // No authorisation is ever pending.
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No share or authorisation screen is ever started.
    }

    public void onSaveInstanceState(Bundle outState) {
        // Nothing pending to save.
    }
}
