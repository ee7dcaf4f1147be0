/*
 * Robolectric tests of SignInActivity, reached as the app reaches it: openSignIn stores area 0 and
 * reuses the intent that SelectAreaActivity starts. Accounts are registered straight through
 * BLAccount, with the verification code read from the last "BLAccount" log line. Login outcomes
 * are read as toasts through toastAfterClick, which waits for a new toast. The tests cover empty
 * fields, a login that saves the user and the "UserPSW" preferences, an unticked remember box,
 * wrong credentials, leaving the screen, and the agreement links.
 */
package com.dorlalia.airConditioner.Voice;

import static com.dorlalia.airConditioner.Voice.FamilyTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlalia.airConditioner.R;
import com.dorlalia.airConditioner.agreement.PrivacyPolicy;
import com.dorlalia.airConditioner.agreement.UserLicenseAgreement;
import com.dorlalia.airConditioner.modbus.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.com.broadlink.account.BLAccount;
import cn.com.broadlink.account.params.BLRegistParam;
import cn.com.broadlink.base.BLLoginResult;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {

    /**
     * The code the cloud stand-in logged last, read as its user reads it.
     */
    static String lastCode() {
        // The code is the last six characters of the newest "BLAccount" log line. sendRegVCode
        // must be called just before, or an older code is returned. With no such log, index -1
        // throws.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("BLAccount");
        String line = logs.get(logs.size() - 1).msg;
        return line.substring(line.length() - 6);
    }

    /**
     * The account gets no nickname; the returned result carries its user id and session.
     */
    static BLLoginResult register(String name, String password) {
        // The code request logs the code that lastCode then reads.
        BLAccount.sendRegVCode(name);
        BLRegistParam param = new BLRegistParam();
        param.setPhoneOrEmail(name);
        param.setPassword(password);
        param.setCode(lastCode());
        return BLAccount.regist(param, null);
    }

    /**
     * With a region stored, SelectAreaActivity leads on to the sign-in screen.
     */
    static SignInActivity openSignIn() {
        // Area 0 makes SelectAreaActivity move straight on, and commit makes the value visible
        // before setup.
        RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", Context.MODE_PRIVATE)
                .edit().putInt("Area", 0).commit();
        SelectAreaActivity area = Robolectric.setupActivity(SelectAreaActivity.class);
        // The started intent is reused, so SignInActivity sees whatever extras the real flow
        // passes.
        return Robolectric.buildActivity(SignInActivity.class, shadowOf(area).getNextStartedActivity()).setup().get();
    }

    /**
     * Clicks the view and returns the text of the toast that follows.
     */
    static String toastAfterClick(Activity activity, int id) {
        // The count is taken before the click, so an earlier toast cannot satisfy the wait. The
        // login toast may come only after a background call.
        int shown = ShadowToast.shownToastCount();
        activity.findViewById(id).performClick();
        waitUntil(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void emptyNameOrPasswordIsRefused() {
        SignInActivity signIn = openSignIn();
        // With both fields empty, the name is checked first. Once a name is typed, the password
        // error follows.
        assertEquals(signIn.getString(R.string.userNameEmpty), toastAfterClick(signIn, R.id.login));
        type(signIn, R.id.name, "20000000001");
        assertEquals(signIn.getString(R.string.PasswordEmpty), toastAfterClick(signIn, R.id.login));
    }

    @Test
    public void rightLoginSavesUserRemembersAndOpensAccountMain() {
        register("20000000002", "pw2");
        SignInActivity signIn = openSignIn();
        type(signIn, R.id.name, "20000000002");
        type(signIn, R.id.password, "pw2");
        ((CheckBox) signIn.findViewById(R.id.checkbox)).setChecked(true);
        // The ticked checkbox asks the screen to remember the password as well as the account.
        assertEquals(signIn.getString(R.string.LoginSuccessful), toastAfterClick(signIn, R.id.login));
        Intent next = shadowOf(signIn).getNextStartedActivity();
        assertEquals(AccountMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(signIn.isFinishing());
        // After a successful login, the user saved in MyApplication matches the session BLAccount
        // holds.
        assertEquals(BLAccount.currentUserid(), MyApplication.getmBLUserInfoUnits().getUserid());
        assertEquals("20000000002", MyApplication.getmBLUserInfoUnits().getPhone());

        // A new sign-in screen fills the name, the password and the checkbox from what the login
        // saved.
        SignInActivity again = Robolectric.setupActivity(SignInActivity.class);
        assertEquals("20000000002", ((TextView) again.findViewById(R.id.name)).getText().toString());
        assertEquals("pw2", ((TextView) again.findViewById(R.id.password)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.checkbox)).isChecked());
    }

    @Test
    public void loginWithTheBoxUntickedKeepsNoPassword() {
        register("20000000004", "pw4");
        SharedPreferences saved = RuntimeEnvironment.getApplication().getSharedPreferences("UserPSW", Context.MODE_PRIVATE);
        // A password remembered earlier must be removed when the box is unticked, while the
        // account name is still stored.
        saved.edit().putString("userPassword", "remembered earlier").commit();
        SignInActivity signIn = openSignIn();
        type(signIn, R.id.name, "20000000004");
        type(signIn, R.id.password, "pw4");
        assertEquals(signIn.getString(R.string.LoginSuccessful), toastAfterClick(signIn, R.id.login));
        assertFalse(saved.contains("userPassword"));
        assertEquals("20000000004", saved.getString("userAccount", null));
    }

    @Test
    public void wrongLoginShowsTheCloudsReason() {
        register("20000000003", "pw3");
        SignInActivity signIn = openSignIn();
        type(signIn, R.id.name, "20000000003");
        type(signIn, R.id.password, "wrong");
        // A wrong password and an unknown account give different messages, each taken from the
        // reason the cloud returns.
        assertEquals(signIn.getString(R.string.Incorrect_account_password), toastAfterClick(signIn, R.id.login));
        type(signIn, R.id.name, "20000000099");
        assertEquals(signIn.getString(R.string.account_does_not_exist), toastAfterClick(signIn, R.id.login));
        // A failed login starts no activity.
        assertEquals(null, shadowOf(signIn).getNextStartedActivity());
    }

    @Test
    public void backAndGoBackClearTheRegion() {
        Context context = RuntimeEnvironment.getApplication();
        SignInActivity signIn = openSignIn();
        signIn.findViewById(R.id.go_back).performClick();
        // go_back writes 3 into Area. The default of 0 in getInt makes a missing write fail the
        // check.
        assertEquals(3, context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getInt("Area", 0));
        assertEquals(SelectAreaActivity.class.getName(), shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());
        assertTrue(signIn.isFinishing());

        signIn = openSignIn();
        // The system back press must behave the same as go_back: clear the region and return to
        // SelectAreaActivity.
        signIn.onBackPressed();
        assertEquals(3, context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getInt("Area", 0));
        assertEquals(SelectAreaActivity.class.getName(), shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());
        assertTrue(signIn.isFinishing());
    }

    @Test
    public void linksOpenTheAgreementPages() {
        SignInActivity signIn = openSignIn();
        signIn.findViewById(R.id.agreement).performClick();
        // Each link starts an activity; building it from that intent shows the page's title and
        // body text.
        Activity page = Robolectric.buildActivity(UserLicenseAgreement.class, shadowOf(signIn).getNextStartedActivity()).setup().get();
        assertEquals(signIn.getString(R.string.account_user_license), page.getTitle().toString());
        assertEquals(signIn.getString(R.string.account_user_license_text),
                ((TextView) page.findViewById(R.id.account_agreement_text)).getText().toString());

        signIn.findViewById(R.id.privacy).performClick();
        page = Robolectric.buildActivity(PrivacyPolicy.class, shadowOf(signIn).getNextStartedActivity()).setup().get();
        assertEquals(signIn.getString(R.string.account_privacy_policy), page.getTitle().toString());
        assertEquals(signIn.getString(R.string.account_privacy_policy_text),
                ((TextView) page.findViewById(R.id.account_agreement_text)).getText().toString());
    }
}
