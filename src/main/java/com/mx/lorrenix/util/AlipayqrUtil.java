/*
 * Opens the Alipay scheme with the string resource as an encoded query parameter, and shows a
 * toast when no app handles it.
 */
package com.mx.lorrenix.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.mx.lorrenix.R;

/**
 * Hands the author's payment link to Alipay for a donation.
 */
public class AlipayqrUtil {

    public static void pay(Activity activity) {
        try {
            // Uri.encode escapes the link's separators, e.g. ':' to %3A and '/' to %2F, so the
            // whole link stays one qrcode value.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("alipayqr://platformapi/startapp?saId=10000007&qrcode="
                    + Uri.encode(activity.getString(R.string.alipay_qrcode)))));
        } catch (Exception e) {
            Toast.makeText(activity, "您未安装支付宝", Toast.LENGTH_SHORT).show();
        }
    }
}
