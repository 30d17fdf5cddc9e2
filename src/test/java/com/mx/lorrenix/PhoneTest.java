/*
 * Base class that stages the phone for the Robolectric tests. install registers an app whose
 * service answers the accessibility intent, and services and setServices read and write the secure
 * list. launch starts MainActivity through the launcher intent. positive and await drive dialogs
 * and the main looper.
 */
package com.mx.lorrenix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.mx.lorrenix.ui.activity.MainActivity;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/** The phone's part: installed apps, the secure settings, the launcher. */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneTest {

    /**
     * The Robolectric application, shared by every helper.
     */
    protected final Application app = RuntimeEnvironment.getApplication();

    /** Installs an app that offers the accessibility service pkg/pkg.Service. */
    protected void install(String pkg, String label, boolean frozen) {
        PackageInfo pack = new PackageInfo();
        pack.packageName = pkg;
        pack.applicationInfo = new ApplicationInfo();
        pack.applicationInfo.packageName = pkg;
        pack.applicationInfo.nonLocalizedLabel = label;
        // A frozen app has a disabled ApplicationInfo, which TrackList reads as frozen.
        pack.applicationInfo.enabled = !frozen;
        ServiceInfo service = new ServiceInfo();
        service.packageName = pkg;
        service.name = pkg + ".Service";
        service.applicationInfo = pack.applicationInfo;
        shadowOf(app.getPackageManager()).installPackage(pack);
        shadowOf(app.getPackageManager()).addOrUpdateService(service);
        // Without this filter queryIntentServices would not match the service, and the app would
        // not be listed.
        shadowOf(app.getPackageManager()).addIntentFilterForService(new ComponentName(pkg, service.name),
                new IntentFilter("android.accessibilityservice.AccessibilityService"));
    }

    protected String services() {
        return Settings.Secure.getString(app.getContentResolver(), "enabled_accessibility_services");
    }

    protected void setServices(String value) {
        Settings.Secure.putString(app.getContentResolver(), "enabled_accessibility_services", value);
    }

    protected MainActivity launch() {
        // Uses the real launcher intent, so the activity starts as it would from the home screen.
        return Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
    }

    protected static void positive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so work posted by the click runs before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most 5 s. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // Returns quietly after 500 rounds; callers assert afterwards, so a timeout shows as that
        // assertion's failure.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
