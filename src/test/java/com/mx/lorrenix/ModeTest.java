/*
 * Robolectric tests of the first-launch mode choice. pick launches MainActivity, confirms the
 * first-use dialog and taps an item in the mode list: 0 for root, 1 for Xposed. The tests then
 * check the stored first-use and mode flags, the started service or Intent, and the latest dialog.
 * reset removes the refusing su and clears ModuleActive, so no test leaks state.
 */
package com.mx.lorrenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mx.lorrenix.service.MainService;
import com.mx.lorrenix.ui.activity.MainActivity;
import com.mx.lorrenix.util.BasePreferences;
import com.mx.lorrenix.util.Set;
import com.mx.lorrenix.xposed.ModuleActive;
import com.mx.lorrenix.xposed.XposedInit;

import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

public class ModeTest extends PhoneTest {

    /** A su that refuses, where the tests' PATH looks first. */
    private final File refusingSu = new File(System.getenv("PATH").split(":")[0], "su");

    @After
    public void reset() {
        refusingSu.delete();
        // ModuleActive is static, so an Xposed test would otherwise leave the module active for
        // later tests.
        XposedHelpers.setStaticBooleanField(ModuleActive.class, "active", false);
    }

    private MainActivity pick(int which) {
        MainActivity activity = launch();
        assertEquals("首次使用", title());
        positive();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
        return activity;
    }

    private static String title() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    private String startedService() {
        Intent intent = shadowOf(app).getNextStartedService();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void rootPickedWithSuStoresRootAndStartsTheService() throws Exception {
        pick(0);
        // su is asked off the UI thread, so nothing is stored until its answer is posted back.
        assertTrue(Set.isFirst());
        // The su check's answer is posted back to the main looper, which await idles.
        await(() -> !Set.isFirst());
        assertTrue(Set.isUseRoot());
        assertFalse(Set.isFirst());
        assertEquals(MainService.class.getName(), startedService());
        // Confirmed root is followed by the autostart reminder dialog.
        assertEquals("自启动提醒", title());
    }


    @Test
    public void rootRefusedWarnsClosesAndStoresNothing() throws Exception {
        refusingSu.getParentFile().mkdirs();
        // A script that exits 1 makes RootUtil.exec return false, as a refusing su would.
        Files.write(refusingSu.toPath(), "#!/bin/sh\nexit 1\n".getBytes());
        refusingSu.setExecutable(true);
        MainActivity activity = pick(0);
        await(() -> ShadowDialog.getLatestDialog().isShowing());
        assertEquals("警告", title());
        positive();
        // A refusal finishes the activity and leaves first-use true, so the choice is asked again
        // on the next launch.
        assertTrue(activity.isFinishing());
        assertTrue(Set.isFirst());
        assertEquals(null, startedService());
    }

    @Test
    public void xposedPickedWithoutModuleOpensInstallerAndCloses() {
        MainActivity activity = pick(1);
        assertEquals("警告", title());
        positive();
        // With the module inactive, confirming the warning opens the Xposed installer.
        assertEquals("de.robv.android.xposed.installer.WelcomeActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(Set.isFirst());
    }

    @Test
    public void xposedPickedOnceModuleLoadedIsStoredAndResumeSendsCheck() throws Throwable {
        XC_LoadPackage.LoadPackageParam lpparam = new XC_LoadPackage.LoadPackageParam();
        lpparam.packageName = "com.mx.lorrenix";
        lpparam.classLoader = MainActivity.class.getClassLoader();
        // Runs the module hook against the app's own class loader, which sets ModuleActive.active.
        new XposedInit().handleLoadPackage(lpparam);
        pick(1);
        assertFalse(Set.isUseRoot());
        assertFalse(Set.isFirst());
        // A second launch, now past first use, sends the check broadcast in Xposed mode.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("com.mx.lorrenix.xposed.ACTION_CHECK", shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void resumeInRootModeRechecksRootAndStartsTheService() throws Exception {
        // With first use already done the dialogs are skipped, so launch goes straight to the root
        // check.
        BasePreferences.init(app, "app_config");
        Set.setFirst(false);
        launch();
        await(() -> shadowOf(app).peekNextStartedService() != null);
        assertEquals(MainService.class.getName(), startedService());
    }
}
