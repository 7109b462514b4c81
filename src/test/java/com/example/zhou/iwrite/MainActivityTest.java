/*
 * Checks MainActivity's three bottom buttons: two swap the page in its container and one starts
 * the 品鉴 list screen.
 */
package com.example.zhou.iwrite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentManager;

import com.example.zhou.iwrite.com.example.zhou.iwrite.frag.FragArticleClass;
import com.example.zhou.iwrite.com.example.zhou.iwrite.frag.FragPushClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void buttonsSwitchPagesAndOpenPinList() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentManager fm = activity.getSupportFragmentManager();
        // The first page is in place right after setup, which runs the lifecycle through resume.
        assertTrue(fm.findFragmentById(R.id.frag_container) instanceof FragArticleClass);

        activity.findViewById(R.id.btn_shetuan).performClick();
        // The replace is committed asynchronously; idling the main looper runs it before the
        // container is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fm.findFragmentById(R.id.frag_container) instanceof FragPushClass);

        activity.findViewById(R.id.btn_write).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fm.findFragmentById(R.id.frag_container) instanceof FragArticleClass);

        // Robolectric records the started activity rather than running it, so only the Intent's
        // target is checked.
        activity.findViewById(R.id.btn_pinjian).performClick();
        assertEquals(WritePinActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
