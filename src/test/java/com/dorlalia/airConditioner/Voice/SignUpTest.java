/*
 * Drives sign-up end to end against the in-memory BLAccount. The tests cover registering by phone
 * through the country picker and the password screen, refusing empty fields and a wrong code by
 * email, the get-code button coming back after its countdown, and a code answer still shown after
 * the screen is destroyed. Each next screen is built by hand from the intent the previous one
 * started.
 */
package com.dorlalia.airConditioner.Voice;

import static com.dorlalia.airConditioner.Voice.FamilyTestSupport.alert;
import static com.dorlalia.airConditioner.Voice.FamilyTestSupport.waitUntil;
import static com.dorlalia.airConditioner.Voice.SignInActivityTest.lastCode;
import static com.dorlalia.airConditioner.Voice.SignInActivityTest.toastAfterClick;
import static com.dorlalia.airConditioner.Voice.SignInActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlalia.airConditioner.R;
import com.dorlalia.airConditioner.Voice.common.DVConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import cn.com.broadlink.account.BLAccount;
import cn.com.broadlink.family.BLFamily;
import cn.com.broadlink.family.params.BLFamilyBaseInfo;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    /**
     * Reaches sign-up the way a user does, through the sign-in screen's register button, and
     * builds it from the exact intent sign-in started.
     */
    private static SignUpActivity openSignUp() {
        SignInActivity signIn = SignInActivityTest.openSignIn();
        signIn.findViewById(R.id.register).performClick();
        return Robolectric.buildActivity(SignUpActivity.class, shadowOf(signIn).getNextStartedActivity()).setup().get();
    }

    /**
     * Returns the toast this click produced, not an older one. The count is taken before the click
     * and polled until it grows, so with 3 toasts already shown it returns once the fourth
     * appears.
     */
    private static String click(View form, int id) {
        int shown = ShadowToast.shownToastCount();
        form.findViewById(id).performClick();
        waitUntil(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void byPhoneWithPickedCountryRegistersAndCreatesTheDefaultFamily() {
        SignUpActivity signUp = openSignUp();
        View form = signUp.mPhoneFragment.getView();
        // The picker is built from the intent sign-up started. Because the two activities are
        // built separately, its result is handed back by hand with receiveResult.
        form.findViewById(R.id.countries).performClick();
        Intent toCountry = shadowOf(signUp).getNextStartedActivity();
        CountryActivity country = Robolectric.buildActivity(CountryActivity.class, toCountry).setup().get();
        ((SearchView) country.findViewById(R.id.searchView)).setQuery("GERM", false);
        // Searching "GERM" must match "Germany" despite the case and leave one row, which joins
        // the name and the dialling code with a dash.
        List<View> rows = FamilyTestSupport.rows((RecyclerView) country.findViewById(R.id.fanily_list));
        assertEquals(1, rows.size());
        assertEquals("Germany-49", ((TextView) rows.get(0)).getText().toString());
        rows.get(0).performClick();
        assertTrue(country.isFinishing());
        shadowOf(signUp).receiveResult(toCountry, shadowOf(country).getResultCode(), shadowOf(country).getResultIntent());
        // The form shows the code with a plus sign, while the intent extra checked below carries
        // just "49".
        assertEquals("+49", ((TextView) form.findViewById(R.id.countries)).getText().toString());

        ((EditText) form.findViewById(R.id.name)).setText("20000000021");
        assertEquals(signUp.getString(R.string.sendSuccessful), click(form, R.id.getCode));
        // The in-memory BLAccount logs the country code, a space and the number, so this proves
        // the request carried "+49".
        assertTrue(ShadowLog.getLogsForTag("BLAccount").get(0).msg.contains("+49 20000000021"));
        ((EditText) form.findViewById(R.id.code)).setText(lastCode());
        form.findViewById(R.id.next).performClick();
        Intent toPassword = shadowOf(signUp).getNextStartedActivity();
        assertEquals("49", toPassword.getStringExtra(DVConstants.StrCountryCode));
        WritePasswordActivity write = Robolectric.buildActivity(WritePasswordActivity.class, toPassword).setup().get();
        assertEquals(signUp.getString(R.string.phone_registered), ((TextView) write.findViewById(R.id.title)).getText().toString());
        type(write, R.id.password, "pw21");
        write.findViewById(R.id.complete).performClick();
        // Registration answers later, so the test waits for the alert instead of asserting
        // straight after the click.
        waitUntil(() -> alert() != null);
        AlertDialog done = alert();
        assertEquals(write.getString(R.string.RegisteredSuccessful), FamilyTestSupport.message(done));
        assertFalse(write.dialogHandler.isShowing());
        // Registering also creates exactly one family for the new user, named "myHome".
        List<BLFamilyBaseInfo> families = BLFamily.queryLoginUserFamilyBaseInfoList().getInfoList();
        assertEquals(1, families.size());
        assertEquals("myHome", families.get(0).getFamilyInfo().getFamilyName());
        // Logging in succeeds only if the account was stored with the typed password.
        assertTrue(BLAccount.login("20000000021", "pw21").succeed());

        // Confirming finishes the password screen. Its result is then passed back by hand, and the
        // looper is idled so sign-up finishes too.
        FamilyTestSupport.yes(done);
        assertTrue(write.isFinishing());
        shadowOf(signUp).receiveResult(toPassword, shadowOf(write).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(signUp.isFinishing());
    }

    @Test
    public void byEmailEmptyFieldsAndAWrongCodeAreRefused() {
        SignUpActivity signUp = openSignUp();
        // The tab switch is a fragment transaction that only takes effect once the main looper is
        // idled.
        signUp.findViewById(R.id.account_email_tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(signUp.mEmailFragment.isVisible());
        assertTrue(signUp.mPhoneFragment.isHidden());
        View form = signUp.mEmailFragment.getView();
        // An empty name is refused before any request: BLAccount has logged nothing.
        assertEquals(signUp.getString(R.string.userNameEmpty), click(form, R.id.getCode));
        assertTrue(ShadowLog.getLogsForTag("BLAccount").isEmpty());

        ((EditText) form.findViewById(R.id.name)).setText("user22@example.com");
        assertEquals(signUp.getString(R.string.sendSuccessful), click(form, R.id.getCode));
        assertEquals(signUp.getString(R.string.VerificationEmpty), click(form, R.id.next));
        ((EditText) form.findViewById(R.id.code)).setText(lastCode().equals("000000") ? "111111" : "000000");
        // A wrong code still opens the password screen; the code is only rejected when registering
        // there.
        form.findViewById(R.id.next).performClick();
        WritePasswordActivity write = Robolectric.buildActivity(WritePasswordActivity.class,
                shadowOf(signUp).getNextStartedActivity()).setup().get();
        assertEquals(signUp.getString(R.string.email_registered), ((TextView) write.findViewById(R.id.title)).getText().toString());
        assertEquals(write.getString(R.string.PasswordEmpty), toastAfterClick(write, R.id.complete));
        type(write, R.id.password, "pw22");
        assertEquals(write.getString(R.string.verification_code_error), toastAfterClick(write, R.id.complete));
        assertFalse(write.isFinishing());
        // -1035 is the in-memory BLAccount's answer for an unknown name, so no account was
        // created.
        assertEquals(-1035, BLAccount.login("user22@example.com", "pw22").getError());
    }

    @Test
    public void getCodeIsOfferedAgainWhenTheCountdownEndsAfterAVisitElsewhere() {
        // Both forms exist from setup, so both countdowns can run at once.
        ActivityController<SignUpActivity> controller = Robolectric.buildActivity(SignUpActivity.class).setup();
        SignUpActivity signUp = controller.get();
        View[] forms = {signUp.mPhoneFragment.getView(), signUp.mEmailFragment.getView()};
        ((EditText) forms[0].findViewById(R.id.name)).setText("20000000024");
        ((EditText) forms[1].findViewById(R.id.name)).setText("user24@example.com");
        for (View form : forms) {
            click(form, R.id.getCode);
        }
        // The buttons must read reacquire and be clickable again after 61 seconds in all, 20 of
        // them spent while the screen is stopped.
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        controller.start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
        for (View form : forms) {
            assertEquals(signUp.getString(R.string.reacquire), ((TextView) form.findViewById(R.id.getCode)).getText().toString());
            assertTrue(form.findViewById(R.id.getCode).isClickable());
        }
    }

    @Test
    public void aCodeAnswerAfterTheScreenClosedIsStillShown() {
        ActivityController<SignUpActivity> controller = Robolectric.buildActivity(SignUpActivity.class).setup();
        View[] forms = {controller.get().mPhoneFragment.getView(), controller.get().mEmailFragment.getView()};
        ((EditText) forms[0].findViewById(R.id.name)).setText("20000000025");
        ((EditText) forms[1].findViewById(R.id.name)).setText("user25@example.com");
        int shown = ShadowToast.shownToastCount();
        // BLAccount's methods are static synchronized, so holding its class lock blocks both
        // requests until destroy has run.
        synchronized (BLAccount.class) { // the requests wait until the screen has gone
            for (View form : forms) {
                form.findViewById(R.id.getCode).performClick();
            }
            controller.pause().stop().destroy();
        }
        // Both answers still toast after destroy; the count must rise by exactly two.
        waitUntil(() -> ShadowToast.shownToastCount() == shown + 2);
        assertEquals(controller.get().getString(R.string.sendSuccessful), ShadowToast.getTextOfLatestToast());
    }
}
