package com.ixvato.ysnote;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
