package com.dorlalia.airConditioner;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorlalia.airConditioner.ap_config.APConfigActivity;
import com.dorlalia.airConditioner.tools.DorlaliaUtils;

/**
 * 设置：显示软件版本，进入 AP 配网。
 */
public class SettingActivity extends AppCompatActivity {
    private TextView mVersion;
    private Button mApConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.config_setting);
        mVersion = (TextView) findViewById(R.id.config_version);
        mApConfig = (Button) findViewById(R.id.config_ap);
        mVersion.setText(getString(R.string.config_version, new DorlaliaUtils(this).getVersionName()));
        mApConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, APConfigActivity.class));
            }
        });
    }
}
