package com.mx.lorrenix.xposed;

/**
 * Tells whether this app runs as an active Xposed module.
 */
public class ModuleActive {

    /** Set by {@link XposedInit} in the app's own process; false without Xposed. */
    private static boolean active;

    public static boolean isActive() {
        return active;
    }
}
