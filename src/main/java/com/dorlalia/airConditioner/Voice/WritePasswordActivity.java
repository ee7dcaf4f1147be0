package com.dorlalia.airConditioner.Voice;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import cn.com.broadlink.account.BLAccount;
import cn.com.broadlink.account.params.BLRegistParam;
import cn.com.broadlink.base.BLLoginResult;
import cn.com.broadlink.family.BLFamily;
import cn.com.broadlink.family.params.BLFamilyInfo;
import cn.com.broadlink.family.params.BLFamilyRoomInfo;
import cn.com.broadlink.family.result.BLFamilyInfoResult;
import cn.com.broadlink.family.result.BLManageRoomResult;

import com.dorlalia.airConditioner.R;
import com.dorlalia.airConditioner.Voice.Handler.DialogHandler;
import com.dorlalia.airConditioner.Voice.common.BLCommonUtils;
import com.dorlalia.airConditioner.Voice.common.DVConstants;
import com.dorlalia.airConditioner.Voice.common.switchTool;

import java.util.ArrayList;
import java.util.List;

/**
 * Password input page used to finish a phone or e-mail registration.
 * On success a default family is created.
 */

public class WritePasswordActivity extends AppCompatActivity {

    EditText mPassword;
    TextView complete;
    Context mContext;
    String Type; //Registration type, "0" phone and "1" e-mail, used for the page title
    String Vcode; //Verification code received from the previous page, used for registration
    ImageView visible; //After clicking the image display visualization password, click again to hide the password
    boolean isVisible = true; //Used with imageview
    String UserName; //Used in the registration method
    String mCountryCode; //The transmitted country area, only set on registration when present
    List<BLFamilyRoomInfo> roomInfos = new ArrayList<>();
    BLFamilyInfo familyInfo;
    DialogHandler dialogHandler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_write_password);
        mContext = this;
        dialogHandler=new DialogHandler(mContext);
        //Intent receives data from the previous page
        Intent intent = getIntent();
        Type = intent.getStringExtra(DVConstants.StrType);
        Vcode = intent.getStringExtra(DVConstants.StrVcode);
        UserName = intent.getStringExtra(DVConstants.StrUserName);
        mCountryCode = intent.getStringExtra(DVConstants.StrCountryCode);
        TextView title = (TextView)findViewById(R.id.title);
        mPassword = (EditText)findViewById(R.id.password); // Edittext of password box
        complete = (TextView)findViewById(R.id.complete); // completion button
        visible = (ImageView)findViewById(R.id.visible); // The image shows that the operation is to click to display the password
        if(Type.equals("0")){
            title.setText(getResources().getString(R.string.phone_registered));
        }else if(Type.equals("1")){
            title.setText(getResources().getString(R.string.email_registered));
        }
        findViewById(R.id.go_back).setOnClickListener(new View.OnClickListener() { //back to upper level
            @Override
            public void onClick(View view) {
                setResult(DVConstants.SignUpConstans.resultCodeNull);
                finish();
            }
        });
        complete.setOnClickListener(new View.OnClickListener() { //The registered account does not allow empty passwords
            @Override
            public void onClick(View view) {
                String Password = mPassword.getText().toString();
                if (TextUtils.isEmpty(UserName)){
                    BLCommonUtils.toastShow(mContext,getString(R.string.userNameEmpty));
                }else if (TextUtils.isEmpty(Password)){
                    BLCommonUtils.toastShow(mContext,getString(R.string.PasswordEmpty));
                }else {
                    // show the loading dialog
                    dialogHandler.sendEmptyMessage(DVConstants.DialogConstans.Show);
                    new RegisterTask().execute(Password);
                }
            }
        });
        visible.setOnClickListener(new View.OnClickListener() { //Click to hide and display the password
            @Override
            public void onClick(View view) {
                if (isVisible){
                    // show the password as plain text
                    mPassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    // keep the cursor at the end
                    mPassword.setSelection(mPassword.getText().length());
                    isVisible=false;
                    visible.setImageResource(R.drawable.visible);
                }else {
                    // mask the password
                    mPassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    // keep the cursor at the end
                    mPassword.setSelection(mPassword.getText().length());
                    isVisible=true;
                    visible.setImageResource(R.drawable.unvisible);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        setResult(DVConstants.SignUpConstans.resultCodeNull);
        finish();
    }

    /**
     * User registration
     */
    private class RegisterTask extends AsyncTask<String, Void, BLLoginResult> { //Established A registered asynchronous task class
        private String userPassword;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected BLLoginResult doInBackground(String... strings) {
            userPassword = strings[0];
            BLRegistParam registParam = new BLRegistParam();
            registParam.setSex("male");
            if (mCountryCode != null){
                registParam.setCountrycode(mCountryCode);
            }
            registParam.setNickname(UserName);
            registParam.setPhoneOrEmail(UserName);
            registParam.setPassword(userPassword);
            registParam.setCode(Vcode);
            BLLoginResult loginResult = BLAccount.regist(registParam,null);
            return loginResult;
        }

        @Override
        protected void onPostExecute(BLLoginResult loginResult) {
            super.onPostExecute(loginResult);
            if (loginResult != null && loginResult.getError() == 0){ //registered, now create the default family

                new CreateDefaultFamilyTask().execute("myHome");
            }else if (loginResult != null){
                int error = loginResult.getError();
                switchTool tool = new switchTool(error,mContext);
                String message = tool.switchMessage();
                BLCommonUtils.toastShow(mContext,message);
                // dismiss the loading dialog
                dialogHandler.sendEmptyMessage(DVConstants.DialogConstans.miss);
            }else {
                myDialog(R.string.RegisteredFailed);
                dialogHandler.sendEmptyMessage(DVConstants.DialogConstans.miss);
            }
        }
    }

    /**
     * Creating a home asynchronous task
     */
    private class CreateDefaultFamilyTask extends AsyncTask<String, Void, BLFamilyInfoResult> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected BLFamilyInfoResult doInBackground(String... params) {
            String familyName = params[0];
            BLFamilyInfoResult familyInfo = BLFamily.createDefaultFamily(familyName, null, null, null);
            return familyInfo;
        }

        @Override
        protected void onPostExecute(BLFamilyInfoResult familyInfo) {
            super.onPostExecute(familyInfo);
            if (familyInfo.succeed()){ // Register successfully, you can go back to the login interface
                myDialog(R.string.RegisteredSuccessful);
            }else { //Registration succeeded but home creation failed
                myDialog(R.string.Registration_succeeded_but_creation_of_home_failed);
            }
            dialogHandler.sendEmptyMessage(DVConstants.DialogConstans.miss);
        }
    }

    /**
     * Managing the family rooms asynchronous task
     */
    private class DelRoom extends AsyncTask<Void, Void, BLManageRoomResult> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected BLManageRoomResult doInBackground(Void... voids) {
            BLManageRoomResult roomResult = BLFamily.manageFamilyRooms(familyInfo.getFamilyId(), familyInfo.getFamilyVersion(), roomInfos);
            return roomResult;
        }

        @Override
        protected void onPostExecute(BLManageRoomResult roomResult) {
            super.onPostExecute(roomResult);
            if (roomResult.succeed()){ // Register successfully, you can go back to the login interface
                myDialog(R.string.RegisteredSuccessful);
            }else { //Registration succeeded but room creation failed
                myDialog(R.string.Registration_succeeded_but_room_creation_failed);
            }
            dialogHandler.sendEmptyMessage(DVConstants.DialogConstans.miss);
        }
    }

    /**
     * Reuse Dialog
     */
    private void myDialog(int message){ // This method is used for dialog, return a message and jump to the page
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(message);
        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                setResult(DVConstants.SignUpConstans.resultCode);
                finish();
            }
        });
        builder.show();
    }


}
