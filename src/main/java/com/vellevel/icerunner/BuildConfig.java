package com.vellevel.icerunner;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
