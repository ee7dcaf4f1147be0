/*
 * First screen of the access-point configuration flow: it plays a looping instruction animation
 * and lets the user go on to APConfigActivity2 only once the checkbox is ticked. The checkbox
 * listener keeps the start button's background and clickability in step with the box, and back
 * closes the screen. The screen registers itself with ActivityCollector, whose finishAll() the
 * success dialog in APConfigActivity3 calls.
 */
package com.dorlalia.airConditioner.ap_config;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.dorlalia.airConditioner.R;
import com.dorlalia.airConditioner.tools.ActivityCollector;

//最开始的界面
public class APConfigActivity extends Activity {
    private CheckBox showButton;
    private Button apCofig;
    private AnimationDrawable anim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apconfig);
        ActivityCollector.addActivity(this);

//        返回
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ImageView imageView = (ImageView) findViewById(R.id.anim1);
        // The layout must give this ImageView an AnimationDrawable, or the cast fails; playback is
        // started in onResume.
        anim = (AnimationDrawable) imageView.getDrawable();
        anim.setOneShot(false);
        apCofig = (Button) findViewById(R.id.ap_cofig);
        apCofig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(APConfigActivity.this, APConfigActivity2.class));
            }
        });
        // setOnClickListener makes the button clickable; it stays off until the box is ticked
        apCofig.setClickable(false);

//        勾选后才允许开始配置
        showButton = (CheckBox) findViewById(R.id.show_button);
        showButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // b is the new checked state: ticking swaps in the start_config background and
                // enables the button, and unticking restores start_config2 and disables it again.
                if (b) {
                    apCofig.setBackgroundResource(R.drawable.start_config);
                    apCofig.setClickable(true);
                } else {
                    apCofig.setBackgroundResource(R.drawable.start_config2);
                    apCofig.setClickable(false);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen comes to the foreground, including on return from the later
        // config screens; it loops because one-shot was turned off in onCreate.
        anim.start();

    }
}
