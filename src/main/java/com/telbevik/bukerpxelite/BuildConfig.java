package com.telbevik.bukerpxelite;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
