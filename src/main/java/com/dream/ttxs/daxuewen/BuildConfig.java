package com.dream.ttxs.daxuewen;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
