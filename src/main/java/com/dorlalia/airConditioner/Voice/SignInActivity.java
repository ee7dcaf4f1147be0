/*
 * Sign-in screen that checks the typed account and password and then runs BLAccount.login on a
 * background LoginTask. A loading dialog is shown through DialogHandler before the task starts,
 * and onPostExecute hides it. On success the returned fields go to the shared user info in
 * MyApplication, the account is saved in the "UserPSW" preferences, and AccountMainActivity opens.
 * The remember checkbox decides whether the password is kept and whether onCreate fills in both
 * fields on the next visit. Back navigation writes Area 3 into "UserInfo" and returns to
 * SelectAreaActivity.
 */
package com.dorlalia.airConditioner.Voice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.broadlink.account.BLAccount;
import cn.com.broadlink.base.BLLoginResult;

import com.dorlalia.airConditioner.R;
import com.dorlalia.airConditioner.Voice.Handler.DialogHandler;
import com.dorlalia.airConditioner.Voice.common.BLCommonUtils;
import com.dorlalia.airConditioner.Voice.common.DVConstants;
import com.dorlalia.airConditioner.Voice.common.switchTool;
import com.dorlalia.airConditioner.agreement.PrivacyPolicy;
import com.dorlalia.airConditioner.agreement.UserLicenseAgreement;
import com.dorlalia.airConditioner.modbus.MyApplication;

/**
 * Login interface, type in account number and password to login into the control center.
 * Also leads to registration, password recovery, the user agreement and the privacy policy.
 */

public class SignInActivity extends Activity {

    EditText password; // password input box
    ImageView visible; // whether to display visual picture
    EditText editName; // account input box
    /**
     * Editor on the "UserPSW" preferences, created in onCreate; LoginTask writes the remembered
     * login through it after a successful sign-in.
     */
    SharedPreferences.Editor editor;
    /**
     * True while the password is masked, so the first tap on the eye icon switches to plain text.
     */
    boolean isVisible = true;
    Context mContext;
    RelativeLayout goBack; // back
    /**
     * Holds the keys isChecked, userAccount and userPassword, which are read in onCreate and
     * written by LoginTask.
     */
    SharedPreferences mSharedPreferences;
    CheckBox mCheckbox;
    DialogHandler dialogHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        mContext = this;
        // Created before any listener is set, because the login click and LoginTask both send it
        // show and dismiss messages.
        dialogHandler=new DialogHandler(mContext);
        mSharedPreferences = mContext.getSharedPreferences("UserPSW", MODE_PRIVATE);
        editor = mSharedPreferences.edit();
        goBack = (RelativeLayout)findViewById(R.id.go_back);
        editName = (EditText) findViewById(R.id.name);
        password = (EditText) findViewById(R.id.password);
        visible = (ImageView) findViewById(R.id.visible);
        mCheckbox = (CheckBox)findViewById(R.id.checkbox);
        // Defaults to false, so the fields stay empty until a successful login saves a ticked box;
        // userPassword falls back to "" if it was removed.
        boolean isChecked = mSharedPreferences.getBoolean("isChecked",false);
        if (isChecked){
            mCheckbox.setChecked(isChecked);
            editName.setText(mSharedPreferences.getString("userAccount",""));
            password.setText(mSharedPreferences.getString("userPassword",""));
        }
        /**
         * Click to hide and display keys
         */
        visible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap swaps the input type and the icon together, so the icon always matches
                // the current masking state.
                if (isVisible){
                    // show the password as plain text
                    password.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    // keep the cursor at the end
                    password.setSelection(password.getText().length());
                    isVisible=false;
                    visible.setImageResource(R.drawable.visible);
                }else {
                    // mask the password
                    password.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    // keep the cursor at the end
                    password.setSelection(password.getText().length());
                    isVisible=true;
                    visible.setImageResource(R.drawable.unvisible);
                }
            }
        });

        /**
         * log in
         */
        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() { // start the login task after clicking to log in
            @Override
            public void onClick(View view) {
                String userName = editName.getText().toString();
                String userPassword = password.getText().toString();
                // The name is checked first, so if both fields are empty only the name message is
                // shown.
                if (TextUtils.isEmpty(userName)){
                    BLCommonUtils.toastShow(mContext,getString(R.string.userNameEmpty));
                }else if (TextUtils.isEmpty(userPassword)){
                    BLCommonUtils.toastShow(mContext,getString(R.string.PasswordEmpty));
                }else {
                    // show the loading dialog
                    dialogHandler.sendEmptyMessage(DVConstants.DialogConstans.Show);
                    new LoginTask().execute(userName, userPassword);
                }
            }
        });
        /**
         * Register
         */
        findViewById(R.id.register).setOnClickListener(new View.OnClickListener() { // enter the register interface after clicking
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext,SignUpActivity.class);
                // SignUpActivity receives "1" under the title extra; the forgot-password screen
                // below receives "0".
                intent.putExtra("title","1");
                startActivity(intent);
            }
        });
        /**
         * Forget your password
         */
        findViewById(R.id.ForgotPassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext,ChangePasswordActivity.class);
                intent.putExtra("title","0");
                startActivity(intent);
            }
        });
        /**
         * Back to the upper interface
         */
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as onBackPressed: Area 3 is committed synchronously before
                // SelectAreaActivity starts, so the next screen reads the stored value. Keep both
                // places in step.
                SharedPreferences sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("Area",3);
                editor.commit();
                Intent intent = new Intent(mContext,SelectAreaActivity.class);
                startActivity(intent);
                finish();
            }
        });

        findViewById(R.id.agreement).setOnClickListener(view -> {
            startActivity(new Intent().setClass(mContext, UserLicenseAgreement.class));
        });
        findViewById(R.id.privacy).setOnClickListener(view -> {
            startActivity(new Intent().setClass(mContext, PrivacyPolicy.class));
        });
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: instead of only closing, it records Area 3, opens
        // SelectAreaActivity and finishes this screen.
        SharedPreferences sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("Area",3);
        editor.commit();
        startActivity(new Intent(mContext,SelectAreaActivity.class));
        finish();
    }

    /**
     * Log in asynchronous task
     */
    private class LoginTask extends AsyncTask<String, Void, Boolean> {

        /**
         * These fields are set in doInBackground and read later in onPostExecute to decide the
         * result and what to save.
         */
        private BLLoginResult loginResult;
        private String userName;
        private String userPassword;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            loginResult = null;
            userName=params[0];
            userPassword = params[1];
            // Blocking account call, run on the worker thread and kept off the UI thread.
            loginResult = BLAccount.login(userName,userPassword);
            // Returns true whenever any result object comes back, even one carrying an error code;
            // onPostExecute tells success from failure.
            if (loginResult != null){
                return true;
            }else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean hasData) {
            super.onPostExecute(hasData);
            // dismiss the loading dialog
            dialogHandler.sendEmptyMessage(DVConstants.DialogConstans.miss);
            // The dismiss message is sent before this early return, so the dialog closes even when
            // the rest is skipped.
            if (mContext == null) {
                return;
            }
            // When the call is successful, store the user info and remember the account; the password
            // is kept only while the remember box is ticked
            if (loginResult != null && loginResult.getError() == 0 && hasData != null) {
                int status = loginResult.getStatus();  // account status
                String msg = loginResult.getMsg();
                int error = loginResult.getError();
                Log.e("result","status="+status);
                Log.e("result","msg="+msg);
                Log.e("result","error="+error);
                // Copies the session fields from the result into the application-wide user info,
                // with null passed in the eighth argument position.
                MyApplication.getmBLUserInfoUnits().login(loginResult.getUserid(), loginResult.getLoginsession(),
                        loginResult.getNickname(), loginResult.getIconpath(), loginResult.getLoginip(),
                        loginResult.getLogintime(), loginResult.getSex(), null, loginResult.getPhone(),
                        loginResult.getEmail(), loginResult.getBirthday());
                Log.e("result","nickname="+MyApplication.mBLUserInfoUnits.getNickname());
                BLCommonUtils.toastShow(mContext,getString(R.string.LoginSuccessful));
                // The account is always remembered after a successful login. The password is kept
                // only while the box is ticked and is removed otherwise. For example, logging in
                // with the box cleared stores isChecked false, so the next onCreate leaves both
                // fields empty.
                editor.putString("userAccount",userName);
                if (mCheckbox.isChecked()) {
                    editor.putString("userPassword",userPassword);
                } else {
                    editor.remove("userPassword");
                }
                editor.putBoolean("isChecked",mCheckbox.isChecked());
                // commit writes synchronously, so the values are stored before this activity
                // finishes.
                editor.commit();
                startActivity(new Intent(mContext,AccountMainActivity.class));
                // Finishing removes the sign-in screen, so back from AccountMainActivity does not
                // return here.
                finish();
            }else if (loginResult != null && loginResult.getError() != 0){
                // Only the numeric error code is passed on; switchTool turns it into the message
                // shown to the user.
                int error = loginResult.getError();
                switchTool mTool = new switchTool(error,mContext);
                String message = mTool.switchMessage();
                BLCommonUtils.toastShow(mContext,message);
            }else {
                BLCommonUtils.toastShow(mContext,getString(R.string.LoginFailed));
            }
        }
    }
}
