/*
 * Turns a numeric error code from the account service into a localized message string. The
 * constructor stores the code and preloads the generic unknown-error text. switchMessage then
 * overwrites that text for each recognised code and returns it, so a code not listed (for example
 * 0 or -1005) yields the unknown-error message. The sign-up fragments build one per failed result
 * and show the text in a toast.
 */
package com.dorlalia.airConditioner.Voice.common;

import android.content.Context;

import com.dorlalia.airConditioner.R;

public class switchTool {
    int mError;
    Context mContext;
    /**
     * Starts as the unknown-error text and holds the last result, so repeated calls on one
     * instance give the same text for the same code.
     */
    String string;
    public switchTool(int error,Context context){
        mError = error;
        mContext = context;
        // Resources are read here in the constructor, so the context is needed when the tool is
        // built, not only when switchMessage runs.
        string = mContext.getResources().getString(R.string.unknown_error);
    }
    public String switchMessage(){
        // Codes are matched exactly, and several share a message. For example, -1039 and -1007
        // both give the expired-code text, and -1008 and -1006 both give the
        // incorrect-account-password text.
        switch (mError){
            // Cases are listed from -1099 up to -1000, with gaps such as -1004, -1005 and -1011
            // that keep the default text.
            case -1099:
                string = mContext.getResources().getString(R.string.request_too_frequently);
                break;
            case -1040:
                string = mContext.getResources().getString(R.string.sending_too_many_text_messages);
                break;
            case -1039:
                string = mContext.getResources().getString(R.string.verification_code_has_expired);
                break;
            case -1038:
                string = mContext.getResources().getString(R.string.email_has_been_registered);
                break;
            case -1036:
                string = mContext.getResources().getString(R.string.try_after);
                break;
            case -1035:
                string = mContext.getResources().getString(R.string.account_does_not_exist);
                break;
            case -1034:
                string = mContext.getResources().getString(R.string.verification_code_is_not_verified);
                break;
            case -1033:
                // -1033 reports a wrong phone number or password while -1020 reports a wrong email
                // password, so the message follows the kind of account the code came from.
                string = mContext.getResources().getString(R.string.incorrect_cell_phone_number_or_password)   ;
                break;
            case -1032:
                string = mContext.getResources().getString(R.string.phone_has_been_registered);
                break;
            case -1031:
                string = mContext.getResources().getString(R.string.verification_code_timeout_or_does_not_exist);
                break;
            case -1030:
                string = mContext.getResources().getString(R.string.get_captcha_too_often);
                break;
            case -1028:
                string = mContext.getResources().getString(R.string.wrong_mobile_number);
                break;
            case -1027:
                string = mContext.getResources().getString(R.string.error_sending_captcha);
                break;
            case -1023:
                string = mContext.getResources().getString(R.string.insufficient_login_times);
                break;
            case -1021:
                string = mContext.getResources().getString(R.string.too_many_registrations);
                break;
            case -1020:
                string = mContext.getResources().getString(R.string.incorrect_email_password);
                break;
            case -1015:
                string = mContext.getResources().getString(R.string.email_error);
                break;
            case -1013:
                string = mContext.getResources().getString(R.string.information_mismatch);
                break;
            case -1012:
                string = mContext.getResources().getString(R.string.please_login_again);
                break;
            case -1010:
                string = mContext.getResources().getString(R.string.original_password_error);
                break;
            case -1009:
                string = mContext.getResources().getString(R.string.please_log_in_after_operation);
                break;
            case -1008:
                string = mContext.getResources().getString(R.string.Incorrect_account_password);
                break;
            case -1007:
                string = mContext.getResources().getString(R.string.verification_code_has_expired);
                break;
            case -1006:
                string = mContext.getResources().getString(R.string.Incorrect_account_password);
                break;
            case -1003:
                string = mContext.getResources().getString(R.string.account_registered);
                break;
            case -1002:
                string = mContext.getResources().getString(R.string.verification_code_error);
                break;
            case -1001:
                string = mContext.getResources().getString(R.string.server_busy);
                break;
            case -1000:
                string = mContext.getResources().getString(R.string.session_invalidation);
                break;
        }
        return string;
    }
}
