/*
 * Fires a market search intent and shows a toast when no store app resolves it.
 */
package com.mx.lorrenix.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Opens the author's other apps in an app store.
 */
public class MyAppListUtils {

    public static void toJump(Activity activity) {
        // Any exception from startActivity, such as there being no handler, becomes the toast.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:示例作者")));
        } catch (Exception e) {
            Toast.makeText(activity, "您未安装应用市场", Toast.LENGTH_SHORT).show();
        }
    }
}
