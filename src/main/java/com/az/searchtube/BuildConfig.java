package com.az.searchtube;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
