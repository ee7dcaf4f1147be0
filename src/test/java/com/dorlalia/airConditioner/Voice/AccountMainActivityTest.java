/*
 * Tests the account home screen. It lists the signed-in user's families in creation order and
 * opens a family's detail screen with that family's ID. Its account screen shows the user's
 * details and reports back either a normal return or a log-out. A log-out result makes the home
 * screen start sign-in and finish, while a normal result leaves it in place.
 */
package com.dorlalia.airConditioner.Voice;

import static com.dorlalia.airConditioner.Voice.FamilyTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlalia.airConditioner.R;
import com.dorlalia.airConditioner.modbus.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountMainActivityTest {

    @Test
    public void listsTheUsersFamiliesAndOpensOne() {
        signIn();
        family("Home");
        String cottage = family("Cottage");
        AccountMainActivity main = Robolectric.setupActivity(AccountMainActivity.class);
        RecyclerView list = main.findViewById(R.id.family_list);
        // The family list loads asynchronously, so the test waits for both rows before reading
        // them.
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        List<View> rows = rows(list);
        assertEquals("Home", text(rows.get(0), android.R.id.text1));
        assertEquals("Cottage", text(rows.get(1), android.R.id.text1));

        rows.get(1).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(FamilyDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The detail screen gets only the family ID as an extra and loads the name itself, hence
        // the wait on its name view.
        assertEquals(cottage, intent.getStringExtra("INTENT_FAMILY_ID"));
        FamilyDetailActivity detail = Robolectric.buildActivity(FamilyDetailActivity.class, intent).setup().get();
        TextView name = detail.findViewById(R.id.family_name_view);
        waitUntil(() -> "Cottage".equals(name.getText().toString()));
    }

    @Test
    public void accountScreenShowsTheUserAndLogOutLeadsToSignIn() {
        String phone = signIn();
        AccountMainActivity main = Robolectric.setupActivity(AccountMainActivity.class);
        main.findViewById(R.id.account_security).performClick();
        ShadowActivity.IntentForResult forResult = shadowOf(main).getNextStartedActivityForResult();
        // Clearing the started-activity queue makes the later null check see only what the result
        // handler starts.
        shadowOf(main).clearNextStartedActivities();
        AccountAndSecurityActivity account = Robolectric.buildActivity(AccountAndSecurityActivity.class,
                forResult.intent).setup().get();
        assertEquals("Tester", ((TextView) account.findViewById(R.id.user_nick_view)).getText().toString());
        assertEquals(phone, ((TextView) account.findViewById(R.id.phone_num_tv)).getText().toString());
        // With no email on the account, the screen shows a dash.
        assertEquals("-", ((TextView) account.findViewById(R.id.email_address_tv)).getText().toString());

        // back answers normal: the main screen stays
        account.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back sets the result code to normal, which the main screen treats as nothing to do.
        assertEquals(AccountAndSecurityActivity.normal, shadowOf(account).getResultCode());
        shadowOf(main).receiveResult(forResult.intent, shadowOf(account).getResultCode(), null);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());

        // Logging out clears the stored user ID before the result is delivered, and the result
        // intent is passed on as the screen set it.
        account = Robolectric.buildActivity(AccountAndSecurityActivity.class, forResult.intent).setup().get();
        account.findViewById(R.id.btn_loginout).performClick();
        assertEquals(AccountAndSecurityActivity.LoginOut, shadowOf(account).getResultCode());
        assertTrue(account.isFinishing());
        assertNull(MyApplication.getmBLUserInfoUnits().getUserid());
        shadowOf(main).receiveResult(forResult.intent, shadowOf(account).getResultCode(), shadowOf(account).getResultIntent());
        assertEquals(SignInActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
