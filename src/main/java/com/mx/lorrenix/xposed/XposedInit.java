package com.mx.lorrenix.xposed;

import de.robv.android.xposed.IXposedHookLoadPackage;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

/**
 * The Xposed module's entry class, named in assets/xposed_init: when Xposed loads this app, it
 * marks ModuleActive active in the app's class loader.
 */
public class XposedInit implements IXposedHookLoadPackage {

    @Override
    public void handleLoadPackage(XC_LoadPackage.LoadPackageParam lpparam) {
        if ("com.mx.lorrenix".equals(lpparam.packageName)) {
            XposedHelpers.setStaticBooleanField(
                    XposedHelpers.findClass(ModuleActive.class.getName(), lpparam.classLoader), "active", true);
        }
    }
}
