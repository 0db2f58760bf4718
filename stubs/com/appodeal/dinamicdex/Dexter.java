/*
 * Stand-in for the ad SDK's dex loader Dexter (not served by any registry here; ad services are
 * not rebuilt): loads no code, so LoadDex runs through without adding classes.
 */
package com.appodeal.dinamicdex;

import android.content.Context;

public final class Dexter {

    private Dexter() {
    }

    public static void loadFromAssets(Context context, String dexFileName) {
        // no ad code is loaded
    }
}
