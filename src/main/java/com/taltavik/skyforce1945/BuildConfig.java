package com.taltavik.skyforce1945;

public final class BuildConfig {
}
