/*
 * Glide decoder that turns an ApplicationInfo into the app's icon through the PackageManager,
 * under a cache id tied to one package.
 */
package com.mx.lorrenix.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;

/**
 * Glide decoder that makes an app's icon from its ApplicationInfo.
 */
public class ApplicationIconDecoder implements ResourceDecoder<ApplicationInfo, Drawable> {

    private final Context context;
    private final ApplicationInfo info;

    public ApplicationIconDecoder(Context context, ApplicationInfo info) {
        this.context = context;
        this.info = info;
    }

    @Override
    public Resource<Drawable> decode(ApplicationInfo source, int width, int height) {
        // Width and height are ignored, so the icon comes at whatever size the PackageManager
        // returns. The icon is read from source, not from the stored info.
        return new SimpleResource<>(source.loadIcon(context.getPackageManager()));
    }

    @Override
    public String getId() {
        // Glide caches by this id, so it is built from the constructor's package and not from
        // source's.
        return ApplicationIconDecoder.class.getName() + info.packageName;
    }
}
