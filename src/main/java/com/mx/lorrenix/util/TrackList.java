package com.mx.lorrenix.util;

import android.accessibilityservice.AccessibilityService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import com.mx.lorrenix.entity.AppEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds and sorts the list of installed apps that offer an accessibility service.
 */
public class TrackList {

    /**
     * One entry per installed app that offers an accessibility service, frozen apps included.
     * Type 1, the only kind of list the app asks for, is that list.
     */
    public static List<AppEntity> TRACKS(Context context, int type) {
        List<ComponentName> enabled = PermissionUtils.getEnabledServices(context);
        Map<String, AppEntity> apps = new LinkedHashMap<>();
        for (ServiceInfo service : services(context, null)) {
            AppEntity app = apps.get(service.packageName);
            if (app == null) {
                app = new AppEntity(service.applicationInfo, false, !service.applicationInfo.enabled);
                apps.put(service.packageName, app);
            }
            app.isEnable |= enabled.contains(new ComponentName(service.packageName, service.name));
        }
        return new ArrayList<>(apps.values());
    }

    /** The accessibility services installed, of one package or, when it is null, of all. */
    static List<ServiceInfo> services(Context context, String packageName) {
        Intent intent = new Intent(AccessibilityService.SERVICE_INTERFACE).setPackage(packageName);
        List<ServiceInfo> services = new ArrayList<>();
        for (ResolveInfo info : context.getPackageManager().queryIntentServices(intent, PackageManager.MATCH_DISABLED_COMPONENTS)) {
            services.add(info.serviceInfo);
        }
        return services;
    }

    /** Services that are on first, frozen apps last, else by package name. */
    public static void sort(List<AppEntity> tracks) {
        Collections.sort(tracks, new Comparator<AppEntity>() {
            @Override
            public int compare(AppEntity a, AppEntity b) {
                int rank = rank(a) - rank(b);
                return rank != 0 ? rank : a.info.packageName.compareTo(b.info.packageName);
            }

            private int rank(AppEntity app) {
                return app.isFrozen ? 2 : app.isEnable ? 0 : 1;
            }
        });
    }
}
