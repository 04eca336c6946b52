/*
 * Hosts the bottom navigation bar and the navigation host. Selecting an item swaps its icon for a
 * highlighted variant, and navigation happens only when the item differs from the current one. A
 * new intent whose exitCode extra is "1" finishes the screen. When the contacts permission is
 * granted, either in a permission result or on resume while the contact-group tab is selected, the
 * contact-group fragment is asked to reload. isPermissionsResult makes the resume right after a
 * result skip the second reload. Back handling follows the same two-press, 3000 ms exit rule as
 * the login screen, with its own static flag.
 */
package com.jallano.app;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.jallano.app.ui.contactGroup.ContactGroupFragment;
import com.jallano.app.view.HfyActivity;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends HfyActivity {

    private BottomNavigationView navView;
    private NavController navController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        navView = (BottomNavigationView) findViewById(R.id.nav_view);
        // Clearing the tint list shows each drawable in its own colours, which the highlighted
        // icon variants depend on.
        navView.setItemIconTintList(null);
        // The listener reads navController only when an item is selected, so registering it before
        // navController is assigned is fine.
        setNavState();
        navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        // Lets the layout draw under a transparent status bar and asks for dark status-bar icons.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            //退出
            String exitCode = intent.getStringExtra("exitCode");
            // Only the exact string "1" finishes the screen; any other value or a missing extra is
            // ignored.
            if (exitCode != null && exitCode.equals("1")) {
                this.finish();
            }
        }
    }

    private void setNavState() {
        navView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override

            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // All five icons go back to their defaults before the tapped one is highlighted;
                // an id not in the switch keeps its default icon.
                resetToDefaultIcon();
                switch (item.getItemId()) {
                    case R.id.navigation_contactGroup:
                        item.setIcon(R.drawable.ic_btn_tellist2);
                        break;
                    case R.id.navigation_console:
                        item.setIcon(R.drawable.ic_btn_console2);
                        break;
                    case R.id.navigation_pubHoliday:
                        item.setIcon(R.drawable.ic_btn_holiday2);
                        break;
                    case R.id.navigation_ad:
                        item.setIcon(R.drawable.ic_btn_ad2);
                        break;
                    case R.id.navigation_my:
                        item.setIcon(R.drawable.ic_btn_config2);
                        break;
                }
                // While this listener runs, getSelectedItemId still returns the previous
                // selection, so it can be compared with the tapped item. Returning true then makes
                // the tapped item selected.
                int itemId = navView.getSelectedItemId();
                //判断当前点击的fragment，如果与上次一样则不重新加载
                if (item.getItemId() != itemId) {
                    navController.navigate(item.getItemId());
                }
                return true;
            }

            //未选中时的图标均恢复为原始图标
            private void resetToDefaultIcon() {
                navView.getMenu().findItem(R.id.navigation_contactGroup).setIcon(R.drawable.ic_btn_tellist);
                navView.getMenu().findItem(R.id.navigation_console).setIcon(R.drawable.ic_btn_console);
                navView.getMenu().findItem(R.id.navigation_pubHoliday).setIcon(R.drawable.ic_btn_holiday);
                navView.getMenu().findItem(R.id.navigation_ad).setIcon(R.drawable.ic_btn_ad);
                navView.getMenu().findItem(R.id.navigation_my).setIcon(R.drawable.ic_btn_config);
            }
        });
    }

    /**
     * Set when a granted result has just triggered a reload. The following onResume consumes it
     * instead of reloading again.
     */
    private boolean isPermissionsResult = false;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Requires exactly two results with the first one granted; the second result is not
        // checked. For example, permissions READ_CONTACTS and WRITE_CONTACTS join into
        // "ANDROID.PERMISSION.READ_CONTACTSANDROID.PERMISSION.WRITE_CONTACTS", where READ_CONTACTS
        // is found at index 19, so initView runs.
        if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            isPermissionsResult = true;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < permissions.length; i++) {
                sb.append(permissions[i]);
            }
            if (sb.toString().toUpperCase().indexOf("READ_CONTACTS") > 0) {
                initView();
            }
        } else {
            // Any other result clears the application-wide isGetAddress flag.
            this.hfyApplication.isGetAddress = false;
        }

        // Runs after both branches. It assumes the first support fragment is the navigation host
        // and that its first child is a ContactGroupFragment, since the cast depends on it.
        Fragment navHostFragment = getSupportFragmentManager().getFragments().get(0);
        ContactGroupFragment contactGroupFragment = (ContactGroupFragment) navHostFragment.getChildFragmentManager().getFragments().get(0);

        if (contactGroupFragment != null) {
            contactGroupFragment.closePopWindow();
        }
    }

    /**
     * 初始化控件，当获取了通讯录读写权限时，刷新界面地址本
     */
    private void initView() {
        // Same lookup as after a permission result: the navigation host's first child is cast to
        // ContactGroupFragment.
        Fragment navHostFragment = getSupportFragmentManager().getFragments().get(0);
        ContactGroupFragment contactGroupFragment = (ContactGroupFragment) navHostFragment.getChildFragmentManager().getFragments().get(0);
        if (contactGroupFragment != null) {
            contactGroupFragment.getPermissionInfo();
        }
    }


    /**
     * Separate from the login screen's flag but with the same two-press rule; onDestroy clears it.
     */
    private static Boolean isQuit = false;
    Timer timer = new Timer();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //如果没点过一次
            if (!isQuit) {
                isQuit = true;
                Toast.makeText(this, "再按一次返回键退出程序", Toast.LENGTH_SHORT).show();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        isQuit = false;
                    }
                };
                timer.schedule(task, 3000);
            } else {
                finish();
                System.exit(0);
            }
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The reload on resume happens only when the contact-group tab is selected and
        // READ_CONTACTS is already granted.
        if (!isPermissionsResult) {
            int selectedItemId = navView.getSelectedItemId();
            if (selectedItemId == R.id.navigation_contactGroup) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PermissionChecker.PERMISSION_GRANTED) {
                    initView();
                }
            }
        } else {
            // Consumes the flag set by onRequestPermissionsResult, so a later resume can reload
            // again.
            isPermissionsResult = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer's thread ends with this screen; a pending reset of the flag is done at once.
        timer.cancel();
        isQuit = false;
    }
}
