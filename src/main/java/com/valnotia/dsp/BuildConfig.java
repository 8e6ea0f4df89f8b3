package com.valnotia.dsp;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
