/*
 * Robolectric tests of SelectAreaActivity, which reads the int "Area" from the "UserInfo"
 * preferences during setup. With no area stored, it lists three regions and stores the index of
 * the row tapped before starting SignInActivity. With an area stored, it moves on at once: to
 * SignInActivity, or to AccountMainActivity when a user was saved through BLUserInfoUnits, whose
 * session it then makes current.
 */
package com.dorlalia.airConditioner.Voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlalia.airConditioner.R;
import com.dorlalia.airConditioner.Voice.common.BLUserInfoUnits;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import cn.com.broadlink.account.BLAccount;
import cn.com.broadlink.base.BLLoginResult;

@RunWith(RobolectricTestRunner.class)
public class SelectAreaActivityTest {
    /**
     * This is the same preference file the screen reads, so tests can seed it or check what the
     * screen writes.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);

    @Test
    public void withoutRegionTheThreeAreListedAndThePickIsStored() {
        SelectAreaActivity area = Robolectric.setupActivity(SelectAreaActivity.class);
        List<View> rows = FamilyTestSupport.rows((RecyclerView) area.findViewById(R.id.select_list));
        // The three regions appear in a fixed order: China, European, other.
        assertEquals(3, rows.size());
        assertEquals(area.getString(R.string.ChinaRegion), ((TextView) rows.get(0)).getText().toString());
        assertEquals(area.getString(R.string.EuropeanRegion), ((TextView) rows.get(1)).getText().toString());
        assertEquals(area.getString(R.string.otherRegions), ((TextView) rows.get(2)).getText().toString());

        rows.get(1).performClick();
        // The default of 3 is used so that a missing write does not pass; tapping row 1 must store
        // 1.
        assertEquals(1, prefs.getInt("Area", 3));
        assertEquals(SignInActivity.class.getName(), shadowOf(area).getNextStartedActivity().getComponent().getClassName());
        assertTrue(area.isFinishing());
    }

    @Test
    public void withRegionItGoesToSignInOrRestoresTheSavedUser() {
        // commit writes synchronously, so the area is present when setup reads it.
        prefs.edit().putInt("Area", 2).commit();
        SelectAreaActivity area = Robolectric.setupActivity(SelectAreaActivity.class);
        assertEquals(SignInActivity.class.getName(), shadowOf(area).getNextStartedActivity().getComponent().getClassName());
        assertTrue(area.isFinishing());

        // This user is saved as the signed-in user, the way SignInActivity saves it.
        BLLoginResult saved = SignInActivityTest.register("20000000011", "pw11");
        new BLUserInfoUnits(context).login(saved.getUserid(), saved.getLoginsession(), saved.getNickname(), null,
                null, saved.getLogintime(), saved.getSex(), null, saved.getPhone(), null, null);
        // Registering a second account afterwards means the saved user is not simply the last one
        // registered, so the check at the end shows a real restore.
        SignInActivityTest.register("20000000012", "pw12");
        area = Robolectric.setupActivity(SelectAreaActivity.class);
        assertEquals(AccountMainActivity.class.getName(), shadowOf(area).getNextStartedActivity().getComponent().getClassName());
        assertTrue(area.isFinishing());
        // the saved session is the one signed in now
        assertEquals(saved.getUserid(), BLAccount.currentUserid());
    }
}
