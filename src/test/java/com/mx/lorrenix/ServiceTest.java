/*
 * Tests MainService under Robolectric. Setup installs two packages, initialises preferences, turns
 * root use off and locks the reader package; each test then runs the service or sends a broadcast.
 * The tests check the enabled accessibility services string, the content observers on that
 * setting, or the next service the app started. The real-time tests turn the reader off and step
 * the main looper past a two-second mark, so that a check runs only after the change.
 */
package com.mx.lorrenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.mx.lorrenix.service.MainService;
import com.mx.lorrenix.ui.activity.SettingsActivity;
import com.mx.lorrenix.util.BasePreferences;
import com.mx.lorrenix.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class ServiceTest extends PhoneTest {

    /**
     * Component string in package/class form, which is what services() returns when only the
     * reader is enabled.
     */
    private static final String READER = "com.example.reader/com.example.reader.Service";

    @Before
    public void lockedReaderIsOff() {
        install("com.example.reader", "读屏助手", false);
        install("com.example.clicker", "自动点击", false);
        BasePreferences.init(app, "app_config");
        Set.setUseRoot(false);
        // The lock on the reader is what every test relies on: MainService is expected to turn
        // this package's service back on.
        Set.setLock("com.example.reader", true);
    }

    @Test
    public void startCommandSwitchesLockedAppsBackOn() throws Exception {
        Robolectric.buildService(MainService.class).create().startCommand(0, 1);
        // await can return without its condition holding, as the false result expected in the
        // real-time test shows, so the assert after it is what fails the test.
        await(() -> READER.equals(services()));
        assertEquals(READER, services());
    }

    @Test
    public void destroyedServiceStopsWatchingSettings() {
        Robolectric.buildService(MainService.class).create().destroy();
        // No observers left on this secure-setting URI means destroy removed whatever observer
        // create registered.
        assertEquals(0, shadowOf(app.getContentResolver())
                .getContentObservers(Settings.Secure.getUriFor("enabled_accessibility_services")).size());
    }

    /** Switches the locked reader off while MainService runs; true when a check turns it on again. */
    private boolean checkedAfterSwitchingOff() throws Exception {
        Robolectric.buildService(MainService.class).create();
        setServices("");
        // Running only 1.9 s of main-looper time, plus a short real sleep for any background work,
        // shows that nothing has switched the reader back on before the two-second mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        Thread.sleep(200);
        assertEquals("", services());
        // Another 200 ms takes the looper past two seconds in all, so the delayed check is due to
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        await(() -> READER.equals(services()));
        return READER.equals(services());
    }

    @Test
    public void realTimeModeChecksTwoSecondsAfterAChange() throws Exception {
        assertEquals(true, checkedAfterSwitchingOff());
    }

    @Test
    public void realTimeModeSwitchedOffOnTheSettingsScreenSkipsTheCheck() throws Exception {
        Robolectric.setupActivity(SettingsActivity.class).findViewById(R.id.swRealTime).performClick();
        // Confirms the click really turned real-time mode off before running the same sequence,
        // which then should not restore the reader.
        assertFalse(Set.isRealTime());
        assertFalse(checkedAfterSwitchingOff());
    }

    private String startedService() {
        // Takes the next started-service intent off Robolectric's queue, so each call uses up one
        // entry.
        return shadowOf(app).getNextStartedService().getComponent().getClassName();
    }

    @Test
    public void bootCompletedStartsTheService() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Broadcasts are delivered on the main looper, so it must be idled before a started
        // service can be seen.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainService.class.getName(), startedService());
    }

    @Test
    public void actionCheckWhileRunningStartsACheck() {
        // The service is created first so that the check broadcast arrives while it is running.
        Robolectric.buildService(MainService.class).create();
        app.sendBroadcast(new Intent("com.mx.lorrenix.xposed.ACTION_CHECK"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainService.class.getName(), startedService());
    }
}
