/*
 * Shows the signed-in user's nickname, phone and email, read from the application-wide
 * BLUserInfoUnits, and offers a logout button. onCreate configures the action bar, then binds
 * views, attaches the listener and fills the text. That order matters because the last two steps
 * use the fields bound by findView. Every exit sets a result code for the caller before finishing:
 * LoginOut (444) after logging out, or normal (0) on the back key or the up arrow.
 */
package com.dorlalia.airConditioner.Voice;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.dorlalia.airConditioner.R;
import com.dorlalia.airConditioner.Voice.common.BLUserInfoUnits;
import com.dorlalia.airConditioner.modbus.MyApplication;

public class AccountAndSecurityActivity extends AppCompatActivity {

    private TextView mNickNameView;

    private RelativeLayout mPhoneLayout;
    private TextView mPhoneNumView;

    private RelativeLayout mEmailLayout;
    private TextView mEmailView;

    private CardView mLoginOut;

    /**
     * normal has the same value, 0, as Activity.RESULT_CANCELED, so a caller cannot tell the two
     * apart by code alone.
     */
    public static final int LoginOut = 444;
    public static final int normal = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_and_security);
        getSupportActionBar().setTitle(getResources().getString(R.string.account_information));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        findView();
        setListener();

        initView();
    }

    private void findView() {
        mNickNameView = findViewById(R.id.user_nick_view);
        mPhoneLayout = findViewById(R.id.phone_num_layout);
        mPhoneNumView = findViewById(R.id.phone_num_tv);
        mEmailLayout = findViewById(R.id.email_address_layout);
        mEmailView = findViewById(R.id.email_address_tv);
        mLoginOut = findViewById(R.id.btn_loginout);
    }

    private void setListener() {
        mLoginOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The session is cleared before the result is set. The empty Intent carries no
                // extras, so only the LoginOut code tells the caller what happened.
                MyApplication.getmBLUserInfoUnits().loginOut();
                Intent intent = new Intent();
                setResult(LoginOut, intent);
                finish();
            }
        });

    }

    private void initView() {

        BLUserInfoUnits mInfoUnits = MyApplication.getmBLUserInfoUnits();

        // Each field is filled only when its value is non-empty, so a null or empty value leaves
        // the layout's default text in place.
        if (!TextUtils.isEmpty(mInfoUnits.getNickname())) {
            mNickNameView.setText(mInfoUnits.getNickname());
        }

        if (!TextUtils.isEmpty(mInfoUnits.getPhone())) {
            mPhoneNumView.setText(mInfoUnits.getPhone());
        }

        if (!TextUtils.isEmpty(mInfoUnits.getEmail())) {
            mEmailView.setText(mInfoUnits.getEmail());
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The result is set before finish() so that it reaches the caller. The key event is still
        // passed to the superclass afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(normal, getIntent());
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The up arrow enabled in onCreate arrives here as android.R.id.home. It is handled
            // like the back key and returns true to consume the event.
            case android.R.id.home:
                setResult(normal, getIntent());
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
