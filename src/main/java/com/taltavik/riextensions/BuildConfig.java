package com.taltavik.riextensions;

public final class BuildConfig {
    public static final Boolean debugEnabled = false;
}
