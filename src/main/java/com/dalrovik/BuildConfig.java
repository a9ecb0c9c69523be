package com.dalrovik;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
