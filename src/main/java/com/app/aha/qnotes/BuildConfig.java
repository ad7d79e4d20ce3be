package com.app.aha.qnotes;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
