package com.SolriRen.HomeAccount.Activity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
