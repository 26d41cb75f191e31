package com.renrinex.croplense;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
