/*
 * Robolectric tests of the launcher's app list, run against three installed service apps (one of
 * them frozen) plus one app without a service. Setup seeds the secure list with a foreign entry
 * and the reader's service. Each test then taps rows, dialogs or the lock switch and checks the
 * stored settings, the secure list or the rows' text. One test sorts entities directly.
 */
package com.mx.lorrenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.graphics.Paint;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mx.lorrenix.entity.AppEntity;
import com.mx.lorrenix.util.PermissionUtils;
import com.mx.lorrenix.util.Set;
import com.mx.lorrenix.util.TrackList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class AppListTest extends PhoneTest {

    /**
     * Prefix of a row's message when its service is on; the lock state follows it.
     */
    private static final String ON = "[辅助服务(无障碍)已开启] ";
    private RecyclerView list;

    @Before
    public void phone() {
        install("com.example.reader", "读屏助手", false);
        install("com.example.clicker", "自动点击", false);
        install("com.example.cleaner", "清理大师", true);
        shadowOf(app.getPackageManager()).addPackage("com.example.plain");
        // other.app is not installed; its entry checks that switching one app keeps foreign
        // services.
        setServices("other.app/.Svc:com.example.reader/com.example.reader.Service");
        list = launch().findViewById(R.id.rvApplist);
    }

    private TextView view(int row, int id) {
        return list.getChildAt(row).findViewById(id);
    }

    private String text(int row, int id) {
        return view(row, id).getText().toString();
    }

    @Test
    public void launcherListsEachAppWithAServiceInOrder() throws Exception {
        // Three rows, because the plain package has no service. The enabled reader comes first,
        // the disabled clicker next and the frozen cleaner last, as TrackList.sort ranks them.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("读屏助手", text(0, R.id.tvAppName));
        assertEquals(ON + "[未锁定]", text(0, R.id.tvMsg));
        assertEquals("com.example.clicker", text(1, R.id.tvAppPackageName));
        assertEquals("[辅助服务(无障碍)已关闭]      ", text(1, R.id.tvMsg));
        assertEquals("清理大师 [已冻结]", text(2, R.id.tvAppName));
        int flags = view(1, R.id.tvAppName).getPaintFlags();
        assertTrue((flags & Paint.STRIKE_THRU_TEXT_FLAG) != 0 && (flags & Paint.ANTI_ALIAS_FLAG) != 0);
        ImageView icon = list.getChildAt(0).findViewById(R.id.ivIcon);
        // The icon is set asynchronously, so the looper is polled before asserting.
        await(() -> icon.getDrawable() != null);
        assertNotNull(icon.getDrawable());
    }

    @Test
    public void confirmedTapSwitchesTheServiceAndTheListReloads() throws Exception {
        // Non-root mode writes Settings.Secure directly, which the shadow settings show at once.
        Set.setUseRoot(false);
        list.getChildAt(1).performClick();
        positive();
        // Enabling appends after the kept entries, so the clicker's service ends the list.
        assertTrue(services().endsWith(":com.example.clicker/com.example.clicker.Service"));
        // The row text changes only after the list reloads, hence the poll.
        await(() -> text(1, R.id.tvMsg).startsWith(ON));
        assertEquals(ON + "[未锁定]", text(1, R.id.tvMsg));
    }

    @Test
    public void confirmedTapInRootModeGoesThroughSuAndClearsTheLock() throws Exception {
        // Root is the default mode, so the write goes through su. The check reads the file named
        // by SETTINGS_FILE, not Settings.Secure, and also expects the reader's lock to be cleared.
        Set.setLock("com.example.reader", true);
        list.getChildAt(0).performClick();
        positive();
        assertFalse(Set.isLock("com.example.reader"));
        assertTrue(Files.readAllLines(Paths.get(System.getenv("SETTINGS_FILE")))
                .contains("enabled_accessibility_services=other.app/.Svc"));
    }

    @Test
    public void frozenRowOnlyToasts() {
        // A frozen row's tap ends in a toast.
        list.getChildAt(2).performClick();
        assertEquals("已冻结的应用无法启动辅助服务", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lockSwitchStoresTheLockAndShowsIt() {
        // The switch stores the lock under lock_<package>, and the row text follows it.
        list.getChildAt(0).findViewById(R.id.swEnable).performClick();
        assertTrue(Set.isLock("com.example.reader"));
        assertEquals(ON + "[已锁定]", text(0, R.id.tvMsg));
    }

    @Test
    public void sortPutsServicesOnFirstFrozenLastElseByPackage() {
        List<AppEntity> tracks = new ArrayList<>();
        // The second character of each name marks enabled and the third marks frozen; e.g. f11 is
        // enabled but frozen, so it ranks last.
        for (String app : new String[]{"f11", "c00", "b10", "a00", "d10"}) {
            ApplicationInfo info = new ApplicationInfo();
            info.packageName = app;
            tracks.add(new AppEntity(info, app.charAt(1) == '1', app.charAt(2) == '1'));
        }
        TrackList.sort(tracks);
        StringBuilder order = new StringBuilder();
        for (AppEntity track : tracks) {
            order.append(track.info.packageName.charAt(0));
        }
        // Ranks: b and d are enabled (0), a and c are off (1), f is frozen (2); ties break by
        // package name.
        assertEquals("bdacf", order.toString());
    }

    @Test
    public void switchingOneAppKeepsTheOthers() {
        // Direct calls without root. Removing the reader leaves the foreign entry, removing
        // other.app empties the list, and enabling the clicker adds its one service.
        PermissionUtils.setAccessibilityPermissionEnable(app, "com.example.reader", false, false);
        assertEquals("other.app/.Svc", services());
        PermissionUtils.setAccessibilityPermissionEnable(app, "other.app", false, false);
        assertEquals("", services());
        PermissionUtils.setAccessibilityPermissionEnable(app, "com.example.clicker", true, false);
        assertEquals("com.example.clicker/com.example.clicker.Service", services());
    }
}
