package com.obvifen.qx.activities;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
