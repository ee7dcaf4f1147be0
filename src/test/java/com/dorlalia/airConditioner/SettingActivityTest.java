/*
 * Follows the settings path from the main screen. The settings button starts SettingActivity,
 * which shows version 1.0, and its AP button starts APConfigActivity, which must set up without
 * error.
 */
package com.dorlalia.airConditioner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.dorlalia.airConditioner.ap_config.APConfigActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void showsTheVersionAndOpensApConfig() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_setting).performClick();
        // getNextStartedActivity only records the intent; each screen is then built from that
        // intent by hand.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());

        SettingActivity a = Robolectric.buildActivity(SettingActivity.class, next).setup().get();
        assertEquals("Version 1.0", ((TextView) a.findViewById(R.id.config_version)).getText().toString());
        a.findViewById(R.id.config_ap).performClick();
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(APConfigActivity.class.getName(), next.getComponent().getClassName());
        // Building the AP screen through setup checks that its create, start and resume steps do
        // not throw.
        assertNotNull(Robolectric.buildActivity(APConfigActivity.class, next).setup().get());
    }
}
