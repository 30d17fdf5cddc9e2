/*
 * Runs in the background and switches accessibility services back on for apps that are locked but
 * disabled. Each start command runs a check on a new thread, and so does each burst of changes to
 * the two accessibility secure settings, if real-time mode is on. onCreate registers a Tool
 * receiver and one content observer, and onDestroy unregisters both and then requests a new start.
 */
package com.mx.lorrenix.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.Nullable;

import com.mx.lorrenix.entity.AppEntity;
import com.mx.lorrenix.util.BasePreferences;
import com.mx.lorrenix.util.PermissionUtils;
import com.mx.lorrenix.util.Set;
import com.mx.lorrenix.util.Tool;
import com.mx.lorrenix.util.TrackList;

import java.util.List;

public class MainService extends Service {

    public MainService() {
    }

    public static void startService(Context context) {
        context.startService(new Intent(context, MainService.class));
    }

    public static void stopService(Context context) {
        context.stopService(new Intent(context, MainService.class));
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private Tool tool;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("MainService", "我开机自启动了");
        tool = new Tool();
        tool.registerReceiver(this);
        observer = new MyContentObserver(new Handler());
        getContentResolver().registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES),
                true, observer);
        getContentResolver().registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.ACCESSIBILITY_ENABLED),
                true, observer);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        tool.unRegisterReceiver(this);
        getContentResolver().unregisterContentObserver(observer);
        startService(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        checkAndRestart();
        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // not read, so a null intent on restart does no harm here.
        return START_STICKY;
    }

    private void checkAndRestart() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                BasePreferences.init(MainService.this, "app_config");
                Log.e("MainService", "检查.....");
                List<AppEntity> tracks = TrackList.TRACKS(MainService.this, 1);
                for (AppEntity track : tracks) {
                    if (!track.isEnable && Set.isLock(track.info.packageName)) {
                        Log.e("MainService", track.info.loadLabel(getPackageManager()) + "已锁定,但关闭了,则需要开启");
                        PermissionUtils.setAccessibilityPermissionEnable(MainService.this, track.info.packageName, true, Set.isUseRoot());
                        // Waits one second after each enable, so several locked apps are switched
                        // on one at a time, a second apart.
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    private class MyContentObserver extends ContentObserver implements Runnable {
        private Handler mHandler;

        MyContentObserver(Handler h) {
            super(h);
            mHandler = h;
        }

        @Override
        public void onChange(boolean selfChange) {
            // Debounces the updates: each change cancels the pending check and schedules a new one
            // 2000 ms later. For example, changes at 0 ms and 1500 ms give a single check at 3500
            // ms.
            mHandler.removeCallbacks(this);
            mHandler.postDelayed(this, 2000);
        }

        @Override
        public void run() {
            // Observer-triggered checks run only in real-time mode; checks from start commands run
            // regardless.
            if (!Set.isRealTime())
                return;
            checkAndRestart();
        }
    }

    private MyContentObserver observer;
}
