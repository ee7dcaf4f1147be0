/*
 * Runs the email step of registration: the user enters an address, requests a verification code,
 * types it in and moves on to the password screen. Requesting a code starts a 60-second countdown
 * that locks the request button and shows the loading dialog through DialogHandler. It also calls
 * the account service on a background task, whose outcome is toasted. The next button stays
 * unclickable until a code has been requested. When the password screen reports success, the timer
 * is cancelled and the hosting activity finishes.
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
import com.dorlalia.airConditioner.Voice.Handler.DialogHandler;
import com.dorlalia.airConditioner.Voice.WritePasswordActivity;
import com.dorlalia.airConditioner.Voice.common.BLCommonUtils;
import com.dorlalia.airConditioner.Voice.common.DVConstants;
import com.dorlalia.airConditioner.Voice.common.switchTool;

public class EmailSignUpFragment extends Fragment {
    /**
     * 60 000 ms split into 1 000 ms ticks gives about 60 onTick calls, each showing the whole
     * seconds left.
     */
    public static long millisInFuture = 1000 * 60;// 总计1分钟
    public static long countDownInterval = 1000;// 间隔1秒
    EditText editName;
    EditText code;
    TextView next;
    TextView mGetCode;
    View layout;
    MyCountDownTimer myCountDownTimer;
    Context mContext;
    DialogHandler dialogHandler;
    String phone;
    String vCode;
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
        // The layout is inflated once and reused when the view is recreated, so the views and
        // listeners below keep their state.
        if (layout == null) {
            // Built once with the kept layout, so a recreated view keeps the running countdown.
            myCountDownTimer =  new MyCountDownTimer(millisInFuture,countDownInterval);
            layout = inflater.inflate(R.layout.fragment_email_sign_up, container, false);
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
                    // next is assigned further down, but this line runs at click time, after
                    // onCreateView has set it.
                    next.setClickable(true);
                    dialogHandler.sendEmptyMessage(DVConstants.DialogConstans.Show);
                    new GetVerifyCodeTask().execute(userName);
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
                    // No country code is sent for this flow, unlike the phone fragment.
                    intent.putExtra(DVConstants.StrType, "1");
                    intent.putExtra(DVConstants.StrUserName, phone);
                    intent.putExtra(DVConstants.StrVcode, vCode);
                    startActivityForResult(intent, DVConstants.SignUpConstans.requestCode);
                }
            });
            // This must follow setOnClickListener, which makes a view clickable. In the other
            // order, next would accept taps before any code was requested.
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
        // Only a completed sign-up (request 260 answered with 261) ends the flow. Other results,
        // including a cancelled password screen, leave this screen open.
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
            // Runs off the main thread, and its result's error field is 0 on success.
            return BLAccount.sendRegVCode(account);
        }

        @Override
        protected void onPostExecute(BLBaseResult result) {
            super.onPostExecute(result);
            // The dialog is dismissed first, so it is hidden on every outcome.
            dialogHandler.sendEmptyMessage(DVConstants.DialogConstans.miss);
            // There are three outcomes. Error 0 toasts success, any other code is translated by
            // switchTool (e.g. -1038 gives the email-already-registered text), and a null result
            // toasts the generic send failure.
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
            // Skipped once the fragment is destroyed or sign-up has completed, so the button is
            // not re-enabled then.
            if (!isFinish){
                mGetCode.setText(getResources().getString(R.string.reacquire));
                mGetCode.setClickable(true);
            }
        }
    }
}
