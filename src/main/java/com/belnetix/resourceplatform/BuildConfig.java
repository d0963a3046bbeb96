package com.belnetix.resourceplatform;

/** What the Android build generates for a debug build: only the flag the code reads. */
public final class BuildConfig {
    public static final boolean DEBUG = true;
}
