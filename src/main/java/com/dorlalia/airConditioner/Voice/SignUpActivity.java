package com.dorlalia.airConditioner.Voice;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.dorlalia.airConditioner.R;
import com.dorlalia.airConditioner.Voice.fragment.EmailSignUpFragment;
import com.dorlalia.airConditioner.Voice.fragment.PhoneSignUpFragment;

/**
 * Registration: hosts the phone and the e-mail sign-up forms, one shown at a time and switched by
 * the two tabs. The forms finish this screen once registration is done.
 */
public class SignUpActivity extends AppCompatActivity {

    PhoneSignUpFragment mPhoneFragment;
    EmailSignUpFragment mEmailFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getResources().getString(R.string.account_sign_up));
        actionBar.setDisplayHomeAsUpEnabled(true);
        mPhoneFragment = new PhoneSignUpFragment();
        mEmailFragment = new EmailSignUpFragment();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.account_sign_up_content, mPhoneFragment)
                .add(R.id.account_sign_up_content, mEmailFragment)
                .hide(mEmailFragment)
                .commit();
        findViewById(R.id.account_phone_tab).setOnClickListener(view -> show(mPhoneFragment, mEmailFragment));
        findViewById(R.id.account_email_tab).setOnClickListener(view -> show(mEmailFragment, mPhoneFragment));
    }

    /**
     * 显示一个注册方式，隐藏另一个
     */
    private void show(Fragment shown, Fragment hidden) {
        getSupportFragmentManager().beginTransaction().show(shown).hide(hidden).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
