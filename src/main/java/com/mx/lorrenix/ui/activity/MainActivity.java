/*
 * Main screen that lists entries from TrackList in a RecyclerView, decides at each resume which
 * working mode applies, and routes toolbar and drawer menu choices. The list is built once on the
 * UI thread in onCreate, then rebuilt on worker threads when the accessibility permission listener
 * fires or the activity restarts; each rebuild hands its sorted list back to the UI thread, which
 * replaces tracks and the adapter contents. Mode choice rests on two flags read through Set: a
 * first-run flag and a use-root flag. choicesModel is the single dialog that sets them, by root
 * check or by module activity, and onResume falls back to it whenever the saved mode cannot be
 * confirmed.
 */
package com.mx.lorrenix.ui.activity;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.mx.lorrenix.R;
import com.mx.lorrenix.adapter.AppAdapter;
import com.mx.lorrenix.entity.AppEntity;
import com.mx.lorrenix.service.MainService;
import com.mx.lorrenix.util.AlipayqrUtil;
import com.mx.lorrenix.util.BasePreferences;
import com.mx.lorrenix.util.MyAppListUtils;
import com.mx.lorrenix.util.PermissionUtils;
import com.mx.lorrenix.util.RootUtil;
import com.mx.lorrenix.util.Set;
import com.mx.lorrenix.util.TrackList;
import com.mx.lorrenix.xposed.ModuleActive;
import com.toshiba.adapter.DividerItemDecoration;

import java.io.File;
import java.util.List;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /** The author's QQ number, shown in About and used for feedback. */
    private static final String QQ = "123456789";

    /**
     * Found in onCreate; later used as the anchor view for the Snackbars shown after a mode is
     * enabled.
     */
    private RecyclerView rvApplist;
    private AppAdapter mAppAdapter;
    /**
     * The list the adapter currently shows. It is reassigned only inside runOnUiThread blocks, so
     * the UI thread is the only writer once onCreate has finished.
     */
    private List<AppEntity> tracks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Set up at the start of onCreate so that later lifecycle steps of this activity find the
        // "app_config" store ready.
        BasePreferences.init(this,"app_config");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's navigation button to the drawer; syncState makes its
        // indicator match whether the drawer is open right now, including after a restore.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        // Drawer item taps come back to onNavigationItemSelected, which shares onMenuSelect with
        // the toolbar menu.
        navigationView.setNavigationItemSelectedListener(this);


        rvApplist = findViewById(R.id.rvApplist);
        mAppAdapter = new AppAdapter(this);

        // The first load runs on the UI thread, so the adapter has content before the RecyclerView
        // is attached. Later loads run in the background.
        tracks = TrackList.TRACKS(MainActivity.this,1);
        TrackList.sort(tracks);
        mAppAdapter.setList(tracks);
        rvApplist.setAdapter(mAppAdapter);
        rvApplist.setLayoutManager(new LinearLayoutManager(this));
        rvApplist.setItemAnimator(new DefaultItemAnimator());
        // One divider per row, drawn along the vertical axis to match the LinearLayoutManager's
        // default vertical orientation.
        rvApplist.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        //注册 开启或关闭权限监听，回调时重新加载列表
        PermissionUtils.registAccessibilityPermissionListener(this, new PermissionUtils.OnPermissionCallback() {
            @Override
            public void onResult() {
                // Rebuilding the list in the background keeps the callback from blocking whichever
                // thread delivers it; only the adapter update goes back to the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        // Each reload sorts its own list; the shared tracks field is set on the UI
                        // thread, and whichever reload finishes last decides what the adapter shows.
                        final List<AppEntity> list = TrackList.TRACKS(MainActivity.this,1);
                        TrackList.sort(list);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tracks = list;
                                mAppAdapter.setList(tracks);
                            }
                        });
                    }
                }).start();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Three branches run on every resume. On first use the notice leads straight into the mode
        // chooser. A saved root mode is re-verified. Otherwise the module must report itself
        // active. Any failed check reopens choicesModel instead of continuing silently.
        if (Set.isFirst()){
            new AlertDialog.Builder(this).setCancelable(false).setTitle("首次使用")
                    .setMessage("如果发生兼容性问题导致在您的手机上无法正常使用,请尝试切换兼容性,点击菜单>切换工作模式")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            choicesModel();
                        }
                    }).show();
        }else if (Set.isUseRoot()){
            // The root check runs on a worker thread, and both outcomes go back through
            // runOnUiThread because they show dialogs or start the service.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final boolean isRoot = RootUtil.checkRootAccess();

                    if (!isRoot){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                choicesModel();
                            }
                        });
                    }else{
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The service is started again on each resume that confirms root,
                                // not only when root mode is first chosen in choicesModel.
                                MainService.startService(MainActivity.this);
                                init();
                            }
                        });
                    }
                }
            }).start();
        }else{
            if (ModuleActive.isActive()){
                init();
                // After the module is confirmed active, an explicit ACTION_CHECK broadcast is sent
                // on every resume in this mode.
                sendBroadcast(new Intent("com.mx.lorrenix.xposed.ACTION_CHECK"));
            }else{
                choicesModel();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Refreshes the list when the activity comes back after being stopped, so changes made
        // while it was hidden show up. The null check skips the reload if onCreate never built the
        // adapter.
        if (mAppAdapter!=null){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final List<AppEntity> list = TrackList.TRACKS(MainActivity.this,1);
                    TrackList.sort(list);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tracks = list;
                            mAppAdapter.setList(tracks);
                        }
                    });
                }
            }).start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the callback no longer reaches this
        // destroyed activity.
        PermissionUtils.unRegistAccessibilityPermissionListener(this);
        BasePreferences.init(this,"app_config");
    }

    private void init() {

    }

    /**
     * The preselected row follows the saved flag. With use-root true, index 0 (the root path
     * handled below) is checked; otherwise index 1 (the module path). The dialog can be cancelled,
     * which changes no flags.
     */
    private void choicesModel(){
        new AlertDialog.Builder(this).setCancelable(true).setTitle("请选择您需要的方式")
                .setSingleChoiceItems(getResources().getStringArray(R.array.model_arr), Set.isUseRoot() ? 0:1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int which) {
                        // The chooser closes before any work starts, so the root check's follow-up
                        // dialogs appear on their own.
                        dialog.dismiss();
                        switch (which){
                            case 0:
                            {
                                // su may be slow to answer, so root is checked off the UI thread.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        final boolean is = RootUtil.checkRootAccess();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Flags are written only after root is confirmed, so
                                                // a failed check leaves the previous mode and the
                                                // first-run state untouched.
                                                if (is){
                                                    // Clearing the first-run flag here is what stops
                                                    // onResume from showing the first-use notice again.
                                                    Set.setUseRoot(true);
                                                    Set.setFirst(false);
                                                    MainService.startService(MainActivity.this);
                                                    new AlertDialog.Builder(MainActivity.this).setCancelable(false)
                                                            .setTitle("自启动提醒").setMessage("[Root方式] 需要确保本应用自启动正常,防止被第三方应用禁用")
                                                            .setPositiveButton("了解", new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    Snackbar.make(rvApplist,"已启用Root方式",Snackbar.LENGTH_LONG).show();
                                                                }
                                                            }).show();
                                                    init();
                                                }else{
                                                    // This dialog cannot be cancelled and its only
                                                    // button ends the activity, so the user cannot stay
                                                    // on the screen without a working mode.
                                                    new AlertDialog.Builder(MainActivity.this).setCancelable(false).setTitle("警告").setMessage("无法获取Root权限,请确保您的手机已Root!")
                                                            .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    finish();
                                                                }
                                                            }).show();
                                                }
                                            }
                                        });
                                    }
                                }).start();
                            }
                            break;
                            case 1:
                            {
                                // Module mode is accepted only when ModuleActive.isActive()
                                // returns true at this moment. Otherwise the flags stay as they
                                // were.
                                if (ModuleActive.isActive()){
                                    Set.setUseRoot(false);
                                    Set.setFirst(false);
                                    Snackbar.make(rvApplist,"已启用Xposed方式",Snackbar.LENGTH_LONG).show();
                                    init();
                                }else{
                                    new AlertDialog.Builder(MainActivity.this).setCancelable(false).setTitle("警告")
                                            .setMessage("无法获取Xposed权限,请确保在Xposed安装器中已启动本插件!\n\n(注意,启用后需要重启一次手机才生效,记得重启手机再打开我)")
                                            .setPositiveButton("好的,去设置", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    try {
                                                        // Opens the installer's welcome screen by explicit
                                                        // component. If that app is missing, startActivity
                                                        // throws, and the catch shows a short toast instead.
                                                        ComponentName comp = new ComponentName("de.robv.android.xposed.installer",
                                                                "de.robv.android.xposed.installer.WelcomeActivity");
                                                        Intent intent = new Intent();
                                                        intent.setComponent(comp);
                                                        startActivity(intent);
                                                    }catch (Exception e){
                                                        Toast.makeText(MainActivity.this, "您未安装Xposed环境", Toast.LENGTH_SHORT).show();
                                                    }
                                                    // The activity finishes after either outcome, so the
                                                    // user comes back through a fresh onResume check.
                                                    finish();
                                                }
                                            }).show();
                                }
                            }
                            break;
                        }
                    }
                }).show();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back closes an open drawer first and leaves the activity only when the drawer is already
        // shut.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every toolbar item is reported as handled, including IDs that onMenuSelect does not
        // match.
        onMenuSelect(item);
        return true;
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        onMenuSelect(item);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The drawer is closed after the action has been started, and the selection is reported as
        // handled.
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    /** 菜单控制器 */
    private void onMenuSelect(final MenuItem item){
        // Drawer and toolbar IDs that mean the same action share one case label, for example
        // nav_model and action_model both open the mode chooser.
        switch (item.getItemId()) {
            case R.id.nav_share:
            {
                try {
                    ApplicationInfo app = getApplicationInfo();
                    // publicSourceDir is the path of this app's installed package file. It is
                    // offered to other apps through a chooser titled with the tapped item's label,
                    // and any exception leaves the menu tap with no visible effect.
                    File file = new File(app.publicSourceDir);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("application/vnd.android.package-archive");
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    startActivity(Intent.createChooser(intent, item.getTitle()));
                } catch (Exception e) {
                    // Ignore it
                }
            }
            break;
            case R.id.nav_model:
            case R.id.action_model:
                choicesModel();
                break;
            case R.id.nav_setting:
            case R.id.action_setting:
                SettingsActivity.startActivity(this);
                break;
            case R.id.nav_other_app:
                MyAppListUtils.toJump(MainActivity.this);
                break;
            case R.id.nav_feedback:
            {
                // The chat is opened only after the drawer has finished closing, so the new screen
                // does not start mid-animation. This also covers a tap from the toolbar, where the
                // drawer may already be closed.
                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                drawer.closeDrawer(Gravity.START);
                // The listener removes itself once the drawer closes, so each tap adds only one
                // short-lived listener; it then opens a QQ chat with the author.
                drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
                    @Override
                    public void onDrawerSlide(View drawerView, float slideOffset) {
                    }
                    @Override
                    public void onDrawerOpened(View drawerView) {
                    }
                    @Override
                    public void onDrawerClosed(View drawerView) {
                        drawer.removeDrawerListener(this);
                        try {
                            // The deep link is built by appending the QQ constant as the uin
                            // parameter. If no app handles the scheme, startActivity throws and
                            // the toast is shown.
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + QQ)));
                        } catch (Exception e) {
                            Toast.makeText(MainActivity.this, "您未安装QQ", Toast.LENGTH_SHORT).show();
                        }
                    }
                    @Override
                    public void onDrawerStateChanged(int newState) {
                    }
                });
            }
            break;
            case R.id.nav_help:
                HelpActivity.startActivity(MainActivity.this);
                break;
            case R.id.nav_about:
            case R.id.action_about:
            {
                // Stays as the fallback label when the package lookup fails. On success it is
                // replaced by the installed versionName.
                String versionName = "1.0.0";
                try {
                    versionName = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // The dialog title reuses the tapped item's title. A null listener on the positive
                // button just dismisses the dialog.
                new AlertDialog.Builder(this).setCancelable(true).setTitle(item.getTitle())
                        .setMessage("作者:示例作者\n版本:" + versionName + "\nQQ:" + QQ)
                        .setPositiveButton("确定", null).show();
            }
            break;
            case R.id.nav_buy:
                // Passes this activity as the context for the payment helper. The tap is handled
                // entirely inside AlipayqrUtil.pay.
                AlipayqrUtil.pay(MainActivity.this);
                break;
        }
    }
}
