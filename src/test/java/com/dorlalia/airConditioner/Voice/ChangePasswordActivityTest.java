/*
 * Tests the forgot-password path from the sign-in screen. A code is requested for a registered
 * phone number and typed in on the first page, and a new password is set on the second; after that
 * only the new password logs in. The helpers come from SignInActivityTest, whose lastCode supplies
 * the code typed in.
 */
package com.dorlalia.airConditioner.Voice;

import static com.dorlalia.airConditioner.Voice.FamilyTestSupport.waitUntil;
import static com.dorlalia.airConditioner.Voice.SignInActivityTest.lastCode;
import static com.dorlalia.airConditioner.Voice.SignInActivityTest.toastAfterClick;
import static com.dorlalia.airConditioner.Voice.SignInActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.dorlalia.airConditioner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.com.broadlink.account.BLAccount;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {

    /**
     * Reaches the screen through the sign-in screen's forgot-password link rather than starting it
     * directly.
     */
    private static ChangePasswordActivity openForgotPassword() {
        SignInActivity signIn = SignInActivityTest.openSignIn();
        signIn.findViewById(R.id.ForgotPassword).performClick();
        return Robolectric.buildActivity(ChangePasswordActivity.class, shadowOf(signIn).getNextStartedActivity()).setup().get();
    }

    @Test
    public void theRightCodeSetsTheNewPassword() {
        SignInActivityTest.register("20000000031", "old31");
        ChangePasswordActivity change = openForgotPassword();
        type(change, R.id.name, "20000000031");
        assertEquals(change.getString(R.string.sendSuccessful), toastAfterClick(change, R.id.getCode));
        type(change, R.id.code, lastCode());
        change.findViewById(R.id.next).performClick();
        // A passing next step hides the first page's layout.
        assertEquals(View.GONE, change.findViewById(R.id.change_psw_lay1).getVisibility());
        type(change, R.id.password, "new31");
        change.findViewById(R.id.complete).performClick();
        // Completion is asynchronous; the screen finishes once the change has succeeded.
        waitUntil(change::isFinishing);
        assertEquals(change.getString(R.string.changeSuccess), ShadowToast.getTextOfLatestToast());
        assertEquals(-1008, BLAccount.login("20000000031", "old31").getError());
        assertTrue(BLAccount.login("20000000031", "new31").succeed());
    }

    @Test
    public void emptyFieldsAndAWrongCodeAreRefused() {
        SignInActivityTest.register("20000000032", "old32");
        ChangePasswordActivity change = openForgotPassword();
        // With an empty phone field, both the code request and completion are refused with the
        // same message.
        assertEquals(change.getString(R.string.userNameEmpty), toastAfterClick(change, R.id.getCode));
        assertEquals(change.getString(R.string.userNameEmpty), toastAfterClick(change, R.id.complete));
        type(change, R.id.name, "20000000032");
        assertEquals(change.getString(R.string.sendSuccessful), toastAfterClick(change, R.id.getCode));
        assertEquals(change.getString(R.string.VerificationEmpty), toastAfterClick(change, R.id.next));
        // Choosing between two fixed codes guarantees that the typed code differs from the one
        // issued.
        type(change, R.id.code, lastCode().equals("000000") ? "111111" : "000000");
        // The wrong code is only reported on completion, once a password has been typed; before
        // that, the empty password is reported.
        change.findViewById(R.id.next).performClick();
        assertEquals(change.getString(R.string.PasswordEmpty), toastAfterClick(change, R.id.complete));
        type(change, R.id.password, "new32");
        assertEquals(change.getString(R.string.verification_code_error), toastAfterClick(change, R.id.complete));
        assertFalse(change.isFinishing());
        assertTrue(BLAccount.login("20000000032", "old32").succeed());
    }
}
