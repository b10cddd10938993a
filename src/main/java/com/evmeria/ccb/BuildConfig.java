package com.evmeria.ccb;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
