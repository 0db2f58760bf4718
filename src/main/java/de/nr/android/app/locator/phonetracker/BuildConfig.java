package de.nr.android.app.locator.phonetracker;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
