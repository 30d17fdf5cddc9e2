/*
 * Mutable holder for one listed app: its ApplicationInfo, whether its accessibility service is
 * enabled, and whether the app is frozen.
 */
package com.mx.lorrenix.entity;

import android.content.pm.ApplicationInfo;

public class AppEntity {
    public ApplicationInfo info;
    public boolean isEnable;
    public boolean isFrozen;

    public AppEntity(ApplicationInfo info, boolean isEnable, boolean isFrozen) {
        this.info = info;
        this.isEnable = isEnable;
        this.isFrozen = isFrozen;
    }
}
