/*
 * Robolectric tests of MainActivity's drawer and toolbar menus. Each drawer item is fired through
 * the NavigationView's menu after the drawer is opened, and frames then advances the clock so the
 * drawer can settle. The tests read the next started activity's Intent, or the latest toast or
 * dialog.
 */
package com.mx.lorrenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.mx.lorrenix.ui.activity.HelpActivity;
import com.mx.lorrenix.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

public class MenuTest extends PhoneTest {

    private MainActivity activity;
    private DrawerLayout drawer;

    @Before
    public void start() {
        activity = launch();
        drawer = activity.findViewById(R.id.drawer_layout);
    }

    private void nav(int id) {
        // The drawer opens without animation, so the item fires on an already open drawer; frames
        // then lets it animate.
        drawer.openDrawer(Gravity.START, false);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        frames();
    }

    /** Runs the drawer's animation, as the screen's frames would. */
    private void frames() {
        // 50 steps of 20 ms cover one second of frames, and computeScroll advances the drawer's
        // scroller at each step.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void helpOpensTheHelpScreen() {
        nav(R.id.nav_help);
        Intent intent = started();
        assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());
        // Builds the help screen from the started Intent itself and takes its content root.
        ViewGroup content = Robolectric.buildActivity(HelpActivity.class, intent).setup().get().findViewById(android.R.id.content);
        TextView help = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        // The first child of the layout's root must be a TextView holding the help string.
        assertEquals(app.getString(R.string.help), help.getText().toString());
    }

    @Test
    public void aboutShowsTheManifestVersion() {
        activity.onOptionsItemSelected(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_about));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The version line must match the manifest's version name.
        assertEquals("作者:示例作者\n版本:1.0\nQQ:123456789", message.getText().toString());
    }

    @Test
    public void shareSendsTheInstalledApkThroughAChooser() {
        nav(R.id.nav_share);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("分享", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/vnd.android.package-archive", send.getType());
        // The APK file itself is shared, found through publicSourceDir.
        assertEquals(Uri.fromFile(new File(app.getApplicationInfo().publicSourceDir)), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void otherAppsDonateAndFeedbackOpenTheirApps() {
        nav(R.id.nav_other_app);
        // Robolectric records each started Intent without resolving it, so the URIs can be read
        // back.
        assertEquals("market://search?q=pub:示例作者", started().getDataString());
        nav(R.id.nav_buy);
        // The resource link is percent-encoded inside the query.
        assertEquals("alipayqr://platformapi/startapp?saId=10000007&qrcode=https%3A%2F%2Fqr.alipay.com%2Fplaceholder",
                started().getDataString());
        nav(R.id.nav_feedback);
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=123456789", started().getDataString());
    }

    @Test
    public void otherAppsDonateAndFeedbackToastWhenTheAppIsMissing() {
        // checkActivities makes startActivity throw when no activity resolves, which drives each
        // helper's catch branch.
        shadowOf(app).checkActivities(true);
        nav(R.id.nav_other_app);
        assertEquals("您未安装应用市场", ShadowToast.getTextOfLatestToast());
        nav(R.id.nav_buy);
        assertEquals("您未安装支付宝", ShadowToast.getTextOfLatestToast());
        nav(R.id.nav_feedback);
        assertEquals("您未安装QQ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backClosesAnOpenDrawerFirst() {
        drawer.openDrawer(Gravity.START, false);
        // The first back press only closes the open drawer; the second finishes the activity.
        activity.onBackPressed();
        frames();
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
