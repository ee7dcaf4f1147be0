package com.dorlalia.airConditioner.agreement;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorlalia.airConditioner.R;

/**
 * The privacy policy, opened from the sign-in screen.
 */
public class PrivacyPolicy extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        setTitle(R.string.account_privacy_policy);
        ((TextView) findViewById(R.id.account_agreement_text)).setText(R.string.account_privacy_policy_text);
    }
}
