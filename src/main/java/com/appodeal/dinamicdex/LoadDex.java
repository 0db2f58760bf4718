/*
 * Passes each named DEX asset, in order, to Dexter on the activity's UI thread, through one shared
 * instance created on first use.
 */
package com.appodeal.dinamicdex;

import android.app.Activity;

public class LoadDex {

    private static LoadDex sInstance;
    public Activity mActivity;

    /**
     * Creates the instance on the first call and returns that same one on later calls.
     */
    public static LoadDex instance() {
        if (sInstance == null) {
            sInstance = new LoadDex();
        }
        return sInstance;
    }

    public void loadDex(Activity activity, final String[] dexFiles) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    for ( String dex : dexFiles ){
                        Dexter.loadFromAssets(activity, dex);
                    }
                } catch (final Exception e) {
                    // Any failure skips the remaining files and is rethrown unchecked, since run()
                    // cannot throw checked exceptions.
                    throw new RuntimeException("Unable to load DEX files", e);
                }
            }
        });
    }
}
