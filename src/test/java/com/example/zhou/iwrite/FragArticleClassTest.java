/*
 * Drives the article page that MainActivity shows on start: its six-tab pager, the search button's
 * one-time storage permission flow, the database service started on grant, and the category
 * buttons that open lists once a database is open. Each test starts from a fresh CacheInfoMgr, so
 * the database state of one test does not leak into the next. The permission tests share
 * askForStorage, which leaves the activity waiting on the system request; a test then answers it
 * by calling onRequestPermissionsResult directly.
 */
package com.example.zhou.iwrite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class FragArticleClassTest {
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private MainActivity activity;

    @Before
    public void openArticlePage() throws Exception {
        // The singleton is a static field that outlives one test; clearing it by reflection makes
        // getDatabase start out null.
        Field instance = CacheInfoMgr.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Tabs carry custom views, so their text is read from the tv_tabtext child rather than from
     * Tab.getText.
     */
    private static String tabText(TabLayout.Tab tab) {
        return ((TextView) tab.getCustomView().findViewById(R.id.tv_tabtext)).getText().toString();
    }

    @Test
    public void tabsAndPagerFollowEachOther() {
        TabLayout tabs = activity.findViewById(R.id.tab_main);
        ViewPager pager = activity.findViewById(R.id.viewpager_wenku);
        assertEquals(6, tabs.getTabCount());
        assertEquals("足迹", tabText(tabs.getTabAt(5)));
        // The page opens on the second tab, and tab and pager agree on it.
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals(1, pager.getCurrentItem());

        // Tapping a tab moves the pager; the selected tab's text then takes one colour and the
        // others another.
        tabs.getTabAt(4).view.performClick();
        assertEquals(4, pager.getCurrentItem());
        TextView selected = tabs.getTabAt(4).getCustomView().findViewById(R.id.tv_tabtext);
        TextView left = tabs.getTabAt(1).getCustomView().findViewById(R.id.tv_tabtext);
        assertEquals(0xFFC62828, selected.getCurrentTextColor());
        assertEquals(0xFF616161, left.getCurrentTextColor());

        // The link works the other way too: moving the pager selects the tab.
        pager.setCurrentItem(2);
        assertEquals(2, tabs.getSelectedTabPosition());
    }

    private void clickSearch() {
        activity.findViewById(R.id.btn_main_search).performClick();
    }

    private void assertSearchOpened() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("SEARCH_LOCAL", intent.getStringExtra("SEARCH_TYPE"));
    }

    /** The first search tap without permissions: the dialog, whose closing asks for them. */
    private ShadowActivity.PermissionsRequest askForStorage() {
        clickSearch();
        // The first tap shows a dialog instead of starting search.
        assertNull(shadowOf(activity).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // The request follows the dialog's OK button through posted work, so the looper is idled
        // before the request is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(STORAGE, request.requestedPermissions);
        // Only the low 16 bits are compared, so the check holds whatever the higher bits of the
        // request code carry.
        assertEquals(0x400, request.requestCode & 0xffff);
        return request;
    }

    @Test
    public void searchOpensWithPermissions() {
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        clickSearch();
        assertSearchOpened();
    }

    @Test
    public void searchWithoutPermissionsAsksOnceThenOpens() {
        askForStorage();
        // The page stores that it has asked once, and the second tap then opens search although
        // nothing was granted.
        assertEquals(1, activity.getSharedPreferences("config_file", 0).getInt("done_request_priv", 0));
        clickSearch();
        assertSearchOpened();
    }

    @Test
    public void grantStartsTheDatabaseService() {
        ShadowActivity.PermissionsRequest request = askForStorage();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent service = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(InitLocalDbService.class.getName(), service.getComponent().getClassName());

        // Starting the service only records its Intent; the database stays unopened until the
        // service is built and given a start command.
        assertNull(CacheInfoMgr.Instance().getDatabase());
        Robolectric.buildService(InitLocalDbService.class, service).create().startCommand(0, 1);
        assertNotNull(CacheInfoMgr.Instance().getDatabase());
    }

    @Test
    public void denialShowsTheHint() {
        ShadowActivity.PermissionsRequest request = askForStorage();
        // One denial among the two is enough to skip the service and show the hint dialog.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());
        AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(hint.isShowing());
        assertEquals("温馨提示", shadowOf(hint).getTitle().toString());
    }

    @Test
    public void categoriesOpenListsOnlyWithTheDatabase() {
        activity.findViewById(R.id.btn_primschool).performClick();
        // Without an open database the tap starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Opens the database directly, as the service would.
        CacheInfoMgr.Instance().openDatabase(activity);
        int[] ids = {R.id.ibtn_primschool, R.id.btn_midlschool, R.id.ibtn_material, R.id.btn_btest};
        String[] labels = {"小学", "初中", "素材", "满分"};
        // The expected extra is the resource id of each integer, not the integer it holds; the
        // material button uses the main type and the others the class type.
        int[] types = {R.integer.SEARCH_CLASS_TYPE, R.integer.SEARCH_CLASS_TYPE, R.integer.SEARCH_MAIN_TYPE,
                R.integer.SEARCH_CLASS_TYPE};
        for (int i = 0; i < ids.length; i++) {
            activity.findViewById(ids[i]).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(WriteListActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(labels[i], intent.getStringExtra("key_grade"));
            assertEquals(types[i], intent.getIntExtra("search_type", 0));
        }
    }
}
