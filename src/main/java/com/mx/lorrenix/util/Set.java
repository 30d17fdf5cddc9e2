package com.mx.lorrenix.util;

/**
 * The app's settings: first use, working mode, real-time mode and the lock of each package.
 */
public class Set extends BasePreferences {

    /** True until a working mode is confirmed. */
    public static boolean isFirst() {
        return getBoolean("first", true);
    }

    public static void setFirst(boolean first) {
        putBoolean("first", first);
    }

    /** Root is the picker's first item, so it is the mode until another is chosen. */
    public static boolean isUseRoot() {
        return getBoolean("use_root", true);
    }

    public static void setUseRoot(boolean useRoot) {
        putBoolean("use_root", useRoot);
    }

    public static boolean isLock(String packageName) {
        return getBoolean("lock_" + packageName, false);
    }

    public static void setLock(String packageName, boolean lock) {
        putBoolean("lock_" + packageName, lock);
    }

    /** Whether MainService checks the locks after each change of the accessibility settings. */
    public static boolean isRealTime() {
        return getBoolean("real_time", true);
    }

    public static void setRealTime(boolean realTime) {
        putBoolean("real_time", realTime);
    }
}
