/*
 * Drives the club page that MainActivity shows after its club button: its four tabs and search
 * button, the buttons that start other screens, and the gates in front of group talk and the idiom
 * game. The setup registers user u1 in a fresh CacheInfoMgr database, marks the account valid and
 * stores u1 with a net name in the config_file preferences, so each test starts from a known,
 * registered user. Tests then change one preference or flag at a time to reach each gate in turn.
 */
package com.example.zhou.iwrite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class FragPushClassTest {
    private SharedPreferences config;
    private MainActivity activity;

    /** A registered user: known to the local database, with a net name and a valid account. */
    @Before
    public void registerUser() throws Exception {
        Field instance = CacheInfoMgr.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Opened on the application context before the activity exists, so the page finds u1 in
        // the same database.
        CacheInfoMgr.Instance().openDatabase(RuntimeEnvironment.getApplication())
                .execSQL("INSERT INTO user (user_id) VALUES (?)", new Object[]{"u1"});
        CacheInfoMgr.Instance().setUserValid(true);
        config = RuntimeEnvironment.getApplication().getSharedPreferences("config_file", 0);
        config.edit().putString("user_key", "u1").putString("net_name", "小明").commit();
    }

    /**
     * The club page is shown by a fragment replace, which runs only when the main looper is idled.
     */
    private void openClubPage() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.btn_shetuan).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String clickAndGetStarted(int id) {
        activity.findViewById(id).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Returns null when the tap started nothing.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Checks the latest dialog's message, taps its negative button and returns what that opened. */
    private Intent answerDialog(String message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // In these dialogs the negative button is the one that leads on to another screen.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void tabsAndSearchButton() {
        openClubPage();
        TabLayout tabs = activity.findViewById(R.id.tab_main);
        ViewPager pager = activity.findViewById(R.id.viewpager_shetuan);
        View search = activity.findViewById(R.id.btn_search);
        assertEquals(4, tabs.getTabCount());
        assertEquals("社团美文", tabs.getTabAt(0).getText());
        assertEquals("我的社团", tabs.getTabAt(3).getText());
        // The pager opens on its second tab, and group talk is shown by default.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_talk_group).getVisibility());

        tabs.getTabAt(0).view.performClick();
        // The first tab hides the search button; the third shows it again.
        assertEquals(View.INVISIBLE, search.getVisibility());
        pager.setCurrentItem(2);
        assertEquals(2, tabs.getSelectedTabPosition());
        assertEquals(View.VISIBLE, search.getVisibility());
    }

    @Test
    public void scoreFlagSixHidesGroupTalk() {
        // Set before the page is opened; with this value the group talk button starts hidden.
        config.edit().putString("can_send_score", "36").commit();
        openClubPage();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_talk_group).getVisibility());
    }

    @Test
    public void buttonsOpenTheirScreens() {
        openClubPage();
        assertEquals(ShetuanDescActivity.class.getName(), clickAndGetStarted(R.id.btn_createshetuan));
        assertEquals(ReadmeanListActivity.class.getName(), clickAndGetStarted(R.id.btn_readmean));
        assertEquals(SearchShetuanActivity.class.getName(), clickAndGetStarted(R.id.btn_search));
    }

    @Test
    public void groupTalkGates() {
        openClubPage();
        Intent intent;

        // Preferences change after the page is open, so the tap reads them at that moment; a user
        // id not in the database gives the account toast.
        config.edit().putString("user_key", "u2").commit();
        assertNull(clickAndGetStarted(R.id.btn_talk_group));
        assertEquals("账号异常！", ShadowToast.getTextOfLatestToast());

        // A missing net name leads to the registration dialog.
        config.edit().putString("user_key", "u1").remove("net_name").putString("can_send_score", "U").commit();
        assertNull(clickAndGetStarted(R.id.btn_talk_group));
        intent = answerDialog("需要注册用户并绑定手机号才可以进入学堂哟！");
        assertEquals(RegUserActivity.class.getName(), intent.getComponent().getClassName());

        config.edit().putString("net_name", "小明").commit();
        // With the net name back, an invalid account gives the review toast.
        CacheInfoMgr.Instance().setUserValid(false);
        assertNull(clickAndGetStarted(R.id.btn_talk_group));
        assertEquals("账号审核中，暂时不能进入学堂...", ShadowToast.getTextOfLatestToast());

        // A valid account not yet bound leads to the phone-binding dialog, which opens
        // RealNameNewActivity with an empty realname extra.
        CacheInfoMgr.Instance().setUserValid(true);
        assertNull(clickAndGetStarted(R.id.btn_talk_group));
        intent = answerDialog("根据政策要求，需要绑定手机号才可以进入学堂！");
        assertEquals(RealNameNewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("", intent.getStringExtra("realname"));

        // Once the binding flag is set, the tap goes straight to group talk with group type 1.
        CacheInfoMgr.Instance().setJustBandRealName(true);
        activity.findViewById(R.id.btn_talk_group).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TalkMainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1", intent.getStringExtra("group_typeid_key"));
    }

    @Test
    public void idiomGameNeedsANetName() {
        openClubPage();
        // With a net name the idiom game opens directly; without one its dialog leads to
        // registration.
        assertEquals(ChengyYuActivity.class.getName(), clickAndGetStarted(R.id.btn_chengyu));

        config.edit().remove("net_name").commit();
        assertNull(clickAndGetStarted(R.id.btn_chengyu));
        assertEquals(RegUserActivity.class.getName(),
                answerDialog("需要注册用户才可以进行成语谜游戏哟！").getComponent().getClassName());
    }
}
