/*
 * Runs the phone step of registration: the user picks a country code, enters a number, requests a
 * verification code, types it in and continues to the password screen. The country code is 86
 * until the picker returns another one. It prefixes the code request and is passed on to the
 * password screen. Requesting a code starts a 60-second countdown that locks the request button
 * and shows the loading dialog through DialogHandler. It also calls the account service on a
 * background task, whose outcome is toasted. A sign-up reported successful by the password screen
 * cancels the timer and finishes the activity.
 */
package com.dorlalia.airConditioner.Voice.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.com.broadlink.account.BLAccount;
import cn.com.broadlink.base.BLBaseResult;

import com.dorlalia.airConditioner.R;
import com.dorlalia.airConditioner.Voice.CountryActivity;
import com.dorlalia.airConditioner.Voice.Handler.DialogHandler;
import com.dorlalia.airConditioner.Voice.WritePasswordActivity;
import com.dorlalia.airConditioner.Voice.common.BLCommonUtils;
import com.dorlalia.airConditioner.Voice.common.DVConstants;
import com.dorlalia.airConditioner.Voice.common.switchTool;

public class PhoneSignUpFragment extends Fragment {
    /**
     * 60 000 ms at 1 000 ms per tick gives about 60 onTick calls, each showing the whole seconds
     * left.
     */
    public static long millisInFuture = 1000 * 60;// 总计1分钟
    public static long countDownInterval = 1000;// 间隔1秒
    EditText editName;
    EditText code;
    TextView next;
    TextView mGetCode;
    View layout;
    TextView mCountries;
    MyCountDownTimer myCountDownTimer;
    Context mContext;
    DialogHandler dialogHandler;
    String phone;
    String vCode;
    /**
     * Stored without the plus sign; "+" is added when sending the request and when labelling the
     * picker.
     */
    String mCountryCode = "86";
    /**
     * Set on destroy or after sign-up completes; once true, onFinish leaves the button alone. Nothing
     * here resets it.
     */
    boolean isFinish = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext =getActivity();
        // Rebuilt on every onCreateView, while the kept layout's listeners are built once; they
        // read this field at click time, so they use the latest instance.
        dialogHandler = new DialogHandler(mContext);
        // Inflated once and reused on recreation, so the views, listeners, chosen country and
        // running timer persist.
        if (layout == null) {
            // Built once with the kept layout, so a recreated view keeps the running countdown.
            myCountDownTimer =  new MyCountDownTimer(millisInFuture,countDownInterval);
            layout = inflater.inflate(R.layout.fragment_phone_sign_up, container, false);
            editName = layout.findViewById(R.id.name);
            code = layout.findViewById(R.id.code);
            mGetCode = layout.findViewById(R.id.getCode);
            mGetCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String userName = editName.getText().toString();
                    if (TextUtils.isEmpty(userName)) {
                        BLCommonUtils.toastShow(mContext, getString(R.string.userNameEmpty));
                        return;
                    }
                    // A second start restarts the countdown from 60 s, and onTick then keeps this
                    // button unclickable until onFinish.
                    myCountDownTimer.start();
                    // next is only assigned below, but it is read at click time, after
                    // onCreateView has set it.
                    next.setClickable(true);
                    dialogHandler.sendEmptyMessage(DVConstants.DialogConstans.Show);
                    new GetVerifyCodeTask().execute(userName);
                }
            });
            mCountries = layout.findViewById(R.id.countries);
            mCountries.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, CountryActivity.class);
                    // The picker answers with CountryConstans.resultCode and a "CountryCode" extra.
                    startActivityForResult(intent, DVConstants.CountryConstans.requestCode);
                }
            });
            next = layout.findViewById(R.id.next);
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    phone = editName.getText().toString();
                    vCode = code.getText().toString();
                    if (TextUtils.isEmpty(phone)) {
                        BLCommonUtils.toastShow(mContext, getString(R.string.userNameEmpty));
                        return;
                    }
                    if (TextUtils.isEmpty(vCode)) {
                        BLCommonUtils.toastShow(mContext, getString(R.string.VerificationEmpty));
                        return;
                    }
                    Intent intent = new Intent(mContext, WritePasswordActivity.class);
                    // Unlike the email flow, the country code goes along as a separate extra,
                    // without the plus sign.
                    intent.putExtra(DVConstants.StrType, "0");
                    intent.putExtra(DVConstants.StrUserName, phone);
                    intent.putExtra(DVConstants.StrVcode, vCode);
                    intent.putExtra(DVConstants.StrCountryCode, mCountryCode);
                    startActivityForResult(intent, DVConstants.SignUpConstans.requestCode);
                }
            });
            // This must come after setOnClickListener, which makes a view clickable. Otherwise
            // next would accept taps before a code was requested.
            next.setClickable(false);
        }
        return layout;
    }

    @Override
    public void onDestroy() {
        if (myCountDownTimer != null) {
            myCountDownTimer.cancel();
        }
        isFinish = true;
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The two checks use different request codes (0 and 260), so at most one branch runs per
        // result.
        if (requestCode == DVConstants.CountryConstans.requestCode && resultCode == DVConstants.CountryConstans.resultCode) {
            // For example, a returned "44" makes the label "+44" and makes the next request send
            // "+44".
            mCountryCode = data.getStringExtra("CountryCode");
            mCountries.setText("+" + mCountryCode);
        }
        // Only a completed sign-up (260 answered with 261) ends the flow. A cancelled password
        // screen leaves this one open.
        if (requestCode == DVConstants.SignUpConstans.requestCode && resultCode == DVConstants.SignUpConstans.resultCode) {
            if (myCountDownTimer != null) {
                myCountDownTimer.cancel();
            }
            isFinish = true;
            getActivity().finish();
        }
    }

    private class GetVerifyCodeTask extends AsyncTask<String, Void, BLBaseResult> {
        private String account;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected BLBaseResult doInBackground(String... args) {
            account = args[0];
            // mCountryCode is read here on the background thread, so the request uses the value
            // current when the task runs, e.g. "+86" by default.
            return BLAccount.sendRegVCode(account, "+" + mCountryCode);
        }

        @Override
        protected void onPostExecute(BLBaseResult result) {
            super.onPostExecute(result);
            // Dismissed first so the dialog closes on every outcome.
            dialogHandler.sendEmptyMessage(DVConstants.DialogConstans.miss);
            // Error 0 toasts success, and any other code goes through switchTool (e.g. -1032 gives
            // the phone-already-registered text). A null result toasts the generic send failure.
            if (result != null && result.getError() == 0) {
                BLCommonUtils.toastShow(mContext, mContext.getString(R.string.sendSuccessful));
            } else if (result != null) {
                int err = result.getError();
                String msg = new switchTool(err, mContext).switchMessage();
                BLCommonUtils.toastShow(mContext, msg);
            } else {
                BLCommonUtils.toastShow(mContext, mContext.getString(R.string.sendFail));
            }
        }
    }

    private class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            mGetCode.setClickable(false);
            // Integer division truncates, so 42 500 ms left shows "42秒".
            mGetCode.setText(millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            // Skipped after destroy or a finished sign-up, so the button is not re-enabled then.
            if (!isFinish){
                mGetCode.setText(getResources().getString(R.string.reacquire));
                mGetCode.setClickable(true);
            }
        }
    }
}
