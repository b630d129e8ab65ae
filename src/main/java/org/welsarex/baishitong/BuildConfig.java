package org.welsarex.baishitong;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
