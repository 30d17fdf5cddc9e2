/*
 * Keeps the colon-separated enabled_accessibility_services list and the accessibility_enabled flag
 * in step. split parses the list, and getEnabledServices turns it into components.
 * setAccessibilityPermissionEnable rewrites the list for one package through a root shell or
 * Settings.Secure. Content observers, kept per Context in a static map, report each change of
 * either setting until they are unregistered.
 */
package com.mx.lorrenix.util;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ServiceInfo;
import android.database.ContentObserver;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads, changes and watches the secure settings that switch accessibility services on.
 */
public class PermissionUtils {

    public interface OnPermissionCallback {
        void onResult();
    }

    /**
     * Keyed by Context, so unregistering with the same Context finds its observer; the map holds
     * that Context until then.
     */
    private static final Map<Context, ContentObserver> observers = new HashMap<>();

    /** Calls back on every change of the accessibility settings until unregistered. */
    public static void registAccessibilityPermissionListener(Context context, final OnPermissionCallback callback) {
        // A null Handler makes onChange run on a binder thread, so callbacks must not touch views
        // directly.
        ContentObserver observer = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                callback.onResult();
            }
        };
        ContentResolver resolver = context.getContentResolver();
        resolver.registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES), true, observer);
        // Both keys share one observer, so a single toggle that changes both settings can call
        // back twice.
        resolver.registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.ACCESSIBILITY_ENABLED), true, observer);
        observers.put(context, observer);
    }

    public static void unRegistAccessibilityPermissionListener(Context context) {
        ContentObserver observer = observers.remove(context);
        if (observer != null) {
            context.getContentResolver().unregisterContentObserver(observer);
        }
    }

    /** The services that enabled_accessibility_services switches on. */
    static List<ComponentName> getEnabledServices(Context context) {
        List<ComponentName> services = new ArrayList<>();
        for (String flat : split(context)) {
            // unflattenFromString returns null for an entry without '/', so this list can hold
            // nulls.
            services.add(ComponentName.unflattenFromString(flat));
        }
        return services;
    }

    private static List<String> split(Context context) {
        String value = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        // An empty or unset value gives an empty list instead of "".split(":"), which would be one
        // empty entry.
        return TextUtils.isEmpty(value) ? new ArrayList<String>() : Arrays.asList(value.split(":"));
    }

    /**
     * Switches the accessibility services of one app on or off, keeping the others, through su
     * and the settings command in Root mode, else through Settings.Secure.
     */
    public static void setAccessibilityPermissionEnable(Context context, String packageName, boolean enable, boolean useRoot) {
        List<String> services = new ArrayList<>();
        for (String flat : split(context)) {
            ComponentName service = ComponentName.unflattenFromString(flat);
            // Entries of other packages, and unparsable ones, are kept verbatim. All of the
            // target's services are dropped, so enabling adds them back fresh without duplicates.
            if (service == null || !service.getPackageName().equals(packageName)) {
                services.add(flat);
            }
        }
        if (enable) {
            for (ServiceInfo service : TrackList.services(context, packageName)) {
                services.add(new ComponentName(service.packageName, service.name).flattenToString());
            }
        }
        String value = TextUtils.join(":", services);
        // The master flag follows the list: removing the last service writes an empty list and 0.
        int on = services.isEmpty() ? 0 : 1;
        if (useRoot) {
            // The list is single-quoted for the shell, and both commands go to one su session.
            RootUtil.exec("settings put secure " + Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES + " '" + value + "'\n"
                    + "settings put secure " + Settings.Secure.ACCESSIBILITY_ENABLED + " " + on);
        } else {
            ContentResolver resolver = context.getContentResolver();
            Settings.Secure.putString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, value);
            Settings.Secure.putInt(resolver, Settings.Secure.ACCESSIBILITY_ENABLED, on);
        }
    }
}
