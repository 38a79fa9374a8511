package com.nortetix.ilovegametw;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
