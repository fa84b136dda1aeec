package com.ellatix.xitongc.Activity;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
