/*
 * Binds each AppEntity to a list row showing the app's label, package name, icon and a status line
 * about its accessibility service and lock. An enabled, unfrozen app gets plain text and a lock
 * switch; any other app gets struck-through text, a visible background view and no switch.
 * Toggling the switch stores the lock per package through Set. Tapping a row asks for
 * confirmation, then turns the app's accessibility permission on or off through PermissionUtils.
 */
package com.mx.lorrenix.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.glomadrian.materialanimatedswitch.MaterialAnimatedSwitch;
import com.mx.lorrenix.R;
import com.mx.lorrenix.entity.AppEntity;
import com.mx.lorrenix.util.ApplicationIconDecoder;
import com.mx.lorrenix.util.PassThroughModelLoader;
import com.mx.lorrenix.util.PermissionUtils;
import com.mx.lorrenix.util.Set;
import com.toshiba.adapter.MyRecycleViewAdapter;
import com.toshiba.adapter.base.BaseViewHolder;

public class AppAdapter extends MyRecycleViewAdapter<AppEntity> {

    /**
     * Taken from the constructor's context and used for every label lookup, both when binding and
     * when building the dialog message.
     */
    private final PackageManager pm;

    public AppAdapter(Context context) {
        super(context);
        pm = context.getPackageManager();
    }

    @Override
    public int getItemLayout(int position) {
        return R.layout.item_app;
    }


    @Override
    public void onItemInflate(int position, final AppEntity item, final BaseViewHolder h, View itemView) {
        CharSequence appName = pm.getApplicationLabel(item.info);
        TextView appNameView = h.getTextView(R.id.tvAppName);
        TextView packNameView = h.getTextView(R.id.tvAppPackageName);
        View bg = h.getView(R.id.vFbg);
        MaterialAnimatedSwitch swEnable = (MaterialAnimatedSwitch) h.getView(R.id.swEnable);
        ImageView ivIcon = h.getImageView(R.id.ivIcon);

        if (item.isFrozen) {
            appNameView.setText(String.format("%s [已冻结]", appName));
        } else {
            appNameView.setText(appName);
        }
        packNameView.setText(item.info.packageName);

        // Only an app whose service is enabled and which is not frozen can be locked, so only then
        // is the switch shown and its state read from the stored lock.
        if (item.isEnable && !item.isFrozen) {
            // Only the strike-through bit is set or cleared. Both branches touch it because a
            // recycled row keeps the previous paint state.
            appNameView.setPaintFlags(appNameView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            packNameView.setPaintFlags(packNameView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            swEnable.setVisibility(View.VISIBLE);
            bg.setVisibility(View.INVISIBLE);
            //锁定
            swEnable.setChecked(Set.isLock(item.info.packageName));
        } else {
            appNameView.setPaintFlags(appNameView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            packNameView.setPaintFlags(packNameView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            swEnable.setVisibility(View.GONE);
            bg.setVisibility(View.VISIBLE);
        }
        // The listener is replaced on each bind so it captures the current item and holder. It
        // writes the lock and redraws the status line, but leaves item.isEnable unchanged.
        swEnable.setOnCheckedChangeListener(new MaterialAnimatedSwitch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                Set.setLock(item.info.packageName, isChecked);
                updateText(h, item);
            }
        });

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.isFrozen) {
                    Toast.makeText(context, "已冻结的应用无法启动辅助服务", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The dialog offers the opposite of the current state; item.isEnable itself is not
                // changed here.
                final boolean isEnable = !item.isEnable;
                new AlertDialog.Builder(context)
                        .setCancelable(true).setTitle("提示")
                        .setMessage((isEnable ? "开启" : "关闭") + "[" + pm.getApplicationLabel(item.info) + "]的辅助服务(无障碍)权限?")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PermissionUtils.setAccessibilityPermissionEnable(context, item.info.packageName, isEnable, Set.isUseRoot());
                                // Turning the service off also clears the lock; otherwise
                                // MainService would find a locked but disabled app and switch it
                                // back on.
                                if (!isEnable) {
                                    Set.setLock(item.info.packageName, false);
                                }
                            }
                        }).show();
            }
        });
        updateText(h, item);
        showAppIcon(item, ivIcon);
    }

    /**
     * The status line is built from fixed-width parts: a 14-character service tag, one space, and
     * a 5-character lock tag, which gives 20 characters in total.
     */
    private void updateText(BaseViewHolder h, AppEntity item) {
        String enableText = item.isEnable ? "[辅助服务(无障碍)已开启]" : "[辅助服务(无障碍)已关闭]";
        boolean lock = Set.isLock(item.info.packageName);
        // When the service is off, the lock tag is five spaces, so the text still has 20
        // characters and the span from 15 to 20 stays in range.
        String lockText = item.isEnable ? (lock ? "[已锁定]" : "[未锁定]") : "     ";
        TextView tvMsgView = h.getTextView(R.id.tvMsg);
        tvMsgView.setText(String.format("%s %s", enableText, lockText));
        SpannableStringBuilder style = new SpannableStringBuilder(tvMsgView.getText());
        // Offsets 0 to 14 cover exactly the 14-character service tag, and the color depends on
        // isEnable. Index 14 is the separating space and stays unstyled.
        style.setSpan(new ForegroundColorSpan(item.isEnable ? 0xFF3498DB : 0xFFC0392B), 0, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Offsets 15 to 20 cover the lock tag; its color follows the stored lock even when the tag
        // is blank.
        style.setSpan(new ForegroundColorSpan(lock ? 0xFF2ECC71 : 0xFFAAAAAA), 15, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvMsgView.setText(style);
    }

    /**
     * A raw class token passed to Glide as both the loader's model type and the source type, so
     * the ApplicationInfo itself is the load model.
     */
    private Class infoClass = ApplicationInfo.class;

    /**
     * The pass-through loader hands item.info unchanged to a decoder built for this item, which
     * yields a Drawable. With DiskCacheStrategy.NONE, nothing is written to Glide's disk cache.
     */
    private void showAppIcon(AppEntity item, ImageView iv) {
        Glide.with(context)
                .using(new PassThroughModelLoader(), infoClass)
                .from(infoClass)
                .as(Drawable.class)
                .decoder(new ApplicationIconDecoder(context, item.info))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .load(item.info)
                .into(iv);
    }

    private void toSetEnable(final MaterialAnimatedSwitch sw, final AppEntity item) {
    }

}
