/*
 * Resets an account password in two on-screen steps using the BLAccount service. Tapping the code
 * button starts a 60-second countdown, enables the next button and runs RequestVerifyCodeTask,
 * which asks the service to send a retrieval code for the entered name. The next button checks the
 * name and code, saves the name in phone and hides the first layout. The complete button then
 * needs phone and a password, and runs ResetPasswordTask. Both tasks call the service off the UI
 * thread, then close the progress dialog opened before they start and toast the outcome.
 */
package com.dorlalia.airConditioner.Voice;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.broadlink.account.BLAccount;
import cn.com.broadlink.base.BLBaseResult;
import cn.com.broadlink.base.BLLoginResult;

import com.dorlalia.airConditioner.R;
import com.dorlalia.airConditioner.Voice.Handler.DialogHandler;
import com.dorlalia.airConditioner.Voice.common.BLCommonUtils;
import com.dorlalia.airConditioner.Voice.common.DVConstants;
import com.dorlalia.airConditioner.Voice.common.switchTool;

public class ChangePasswordActivity extends Activity {

    /**
     * editName holds the account name, code holds the received verification code and mPassword
     * holds the new password.
     */
    EditText editName, code, mPassword;

    ImageView visible;
    TextView mGetCode, next, complete;
    LinearLayout layout1;

    /**
     * phone is set only when the next button's checks pass, so the complete button refuses to run
     * until then. vCode is stored, but the reset reads the code field again.
     */
    String phone, vCode;

    DialogHandler dialogHandler;
    MyCountDownTimer myCountDownTimer;
    /**
     * True means the password is hidden and the next tap on visible reveals it. It starts true to
     * match the hidden password input.
     */
    boolean isVisible = true;
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        mContext = this;
        // 60000 ms in total with 1000 ms ticks, so the code button stays locked for about one
        // minute after each request.
        myCountDownTimer = new MyCountDownTimer(60000, 1000);
        dialogHandler = new DialogHandler(mContext);

        findView();
        setOnClick();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so its ticks no longer touch the views of a destroyed activity.
        myCountDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * 设置点击监听
     */
    private void setOnClick() {

        visible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 显示密码
                if (isVisible) {
                    // Changing the input type can move the cursor, so the selection call below
                    // puts it back after the last character, for example at 8 for an
                    // eight-character password.
                    mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mPassword.setSelection(mPassword
                            .getText().length());
                    isVisible = false;
                    visible.setImageResource(R.drawable.visible);
                } else {
                    mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mPassword.setSelection(mPassword
                            .getText().length());
                    isVisible = true;
                    visible.setImageResource(R.drawable.unvisible);
                }
            }
        });
        mGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(editName.getText().toString())) {
                    BLCommonUtils.toastShow(mContext, getString(R.string.userNameEmpty));
                    return;
                }
                // The timer starts before the request returns, so the button stays locked even if
                // sending fails. The user waits out the countdown before trying again.
                myCountDownTimer.start();
                // next becomes usable only after a code has been requested at least once.
                next.setClickable(true);
                // 显示进度对话框
                dialogHandler.sendEmptyMessage(DVConstants.DialogConstans.Show);
                new RequestVerifyCodeTask().execute(editName.getText().toString());
            }
        });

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
                // Hiding layout1 ends the first step. phone keeps the name that the complete
                // button checks.
                layout1.setVisibility(View.GONE);

            }
        });
        // setOnClickListener makes a view clickable, so this call must come after the listener
        // above. Otherwise next would be usable before any code is requested.
        next.setClickable(false);

        complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pW = mPassword.getText().toString();
                // phone is still null if the next button's checks have never passed, which gives
                // the empty-name message here.
                if (TextUtils.isEmpty(phone)) {
                    BLCommonUtils.toastShow(mContext, getString(R.string.userNameEmpty));
                    return;
                }

                // 验证密码为空
                if (TextUtils.isEmpty(pW)) {
                    BLCommonUtils.toastShow(mContext, getString(R.string.PasswordEmpty));
                    return;
                }

                dialogHandler.sendEmptyMessage(DVConstants.DialogConstans.Show);
                // The argument order matters: ResetPasswordTask reads params[0] as the password
                // and params[1] as the code.
                new ResetPasswordTask().execute(mPassword.getText().toString(), code.getText().toString());

            }
        });

        findViewById(R.id.go_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }

    /**
     * 寻找控件
     */
    private void findView() {
        // Hides relativeLayout1 and view1 before looking up the fields this screen uses.
        RelativeLayout f = (RelativeLayout) findViewById(R.id.relativeLayout1);
        View v = findViewById(R.id.view1);
        f.setVisibility(View.GONE);
        v.setVisibility(View.GONE);
        editName = (EditText) findViewById(R.id.name);
        code = (EditText) findViewById(R.id.code);
        mPassword = (EditText) findViewById(R.id.password);
        visible = (ImageView) findViewById(R.id.visible);
        mGetCode = (TextView) findViewById(R.id.getCode);
        next = (TextView) findViewById(R.id.next);
        complete = (TextView) findViewById(R.id.complete);
        layout1 = (LinearLayout) findViewById(R.id.change_psw_lay1);
    }

    /**
     * Drives the code button's label. Each tick shows the whole seconds left and keeps the button
     * unclickable; finishing restores the retry label and makes it clickable again.
     */
    private class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            mGetCode.setClickable(false);
            // Integer division drops the fraction, so 42500 ms left shows 42.
            mGetCode.setText(millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            mGetCode.setText("重新获取");
            mGetCode.setClickable(true);
        }
    }


    /**
     * Runs sendRetrieveVCode with the name passed to execute, and the result decides which toast
     * appears.
     */
    class RequestVerifyCodeTask extends AsyncTask<String, Void, BLBaseResult> {
        String userName;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected BLBaseResult doInBackground(String... params) {
            BLBaseResult result = null;
            userName = params[0];
            result = BLAccount.sendRetrieveVCode(userName);
            return result;
        }

        @Override
        protected void onPostExecute(BLBaseResult result) {
            super.onPostExecute(result);

            // 关闭进度对话框
            dialogHandler.sendEmptyMessage(DVConstants.DialogConstans.miss);

            // Error 0 means success. Any other code is turned into text by
            // switchTool.switchMessage, and a null result gets the generic send-failure text.
            if (result != null && result.getError() == 0) {
                BLCommonUtils.toastShow(mContext, getString(R.string.sendSuccessful));
            } else {
                if (result != null) {
                    int error = result.getError();
                    switchTool switchTool = new switchTool(error, mContext);
                    String message = switchTool.switchMessage();
                    BLCommonUtils.toastShow(mContext, message);
                } else {
                    BLCommonUtils.toastShow(mContext, getString(R.string.sendFail));
                }
            }
        }
    }

    /**
     * 重置密码的异步任务，输入包括：密码，短信验证码
     */
    private class ResetPasswordTask extends AsyncTask<String, Void, BLLoginResult> {
        private BLLoginResult mLoginResult;
        private String vcode;
        private String userPassword;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected BLLoginResult doInBackground(String... params) {
            userPassword = params[0];
            vcode = params[1];
            // The account name is read from the field when the task runs, not from phone, so the
            // field's current text decides which account is reset.
            return BLAccount.retrievePassword(editName.getText().toString(), vcode, userPassword);
        }

        @Override
        protected void onPostExecute(final BLLoginResult result) {
            super.onPostExecute(result);

            // Closes the dialog opened by the complete button, whatever the outcome.
            dialogHandler.sendEmptyMessage(DVConstants.DialogConstans.miss);

            //重置密码成功，提示并结束当前界面
            if (result != null && result.getError() == 0) {
                BLCommonUtils.toastShow(mContext, getString(R.string.changeSuccess));
                // Success closes the screen. On failure the user stays here to correct the code or
                // password.
                finish();
            } else if (result != null) {
                int error = result.getError();
                switchTool switchTool = new switchTool(error, mContext);
                final String message = switchTool.switchMessage();
                BLCommonUtils.toastShow(mContext, message);
            } else {
                BLCommonUtils.toastShow(mContext, getString(R.string.ResetFail));
            }
        }
    }

}
