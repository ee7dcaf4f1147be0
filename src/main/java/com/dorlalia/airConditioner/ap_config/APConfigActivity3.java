/*
 * Final step of access-point configuration: it shows the SSID chosen in APConfigActivity2, takes
 * its password and asks the device to join that network. The click handler checks that the
 * password is non-empty, wraps ssid, password, type and a 5000 timeout in an APInfo inside an
 * ApConfigModel, and serializes it with Gson.
 * MyApplication.ConfigNetwork.deviceAPConfig("APConfig", json) runs on a worker thread, and its
 * JSON reply is posted back to the main thread. There a status of 0 shows a success dialog and any
 * other value a failure dialog.
 */
package com.dorlalia.airConditioner.ap_config;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlalia.airConditioner.R;
import com.dorlalia.airConditioner.modbus.MyApplication;
import com.dorlalia.airConditioner.model.APInfo;
import com.dorlalia.airConditioner.model.ApConfigModel;
import com.dorlalia.airConditioner.tools.ActivityCollector;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class APConfigActivity3 extends Activity {
    private EditText wifiPas;
    private TextView wifiName;
    private Button apCofig;
    /**
     * Kept for the toast and dialog builders inside the anonymous listeners, where this would name
     * the listener instead of the activity.
     */
    Context mContext=this;
    private String ssid;
    private int type;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apconfig3);
        ActivityCollector.addActivity(this);
//        取消
        findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        wifiName= (TextView) findViewById(R.id.wifi_name);
        wifiPas= (EditText) findViewById(R.id.wifi_pas);
        apCofig= (Button) findViewById(R.id.ap_cofig);
        Intent intent=getIntent();
        ssid = intent.getStringExtra("ssid");
        // Falls back to 3 when the extra is absent; APConfigActivity2 puts it from the scanned
        // entry's type field.
        type = intent.getIntExtra("type",3);
//      SSID：家里路由器的 wifi 名字
        wifiName.setText(ssid);
//        点击配置
        apCofig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // An empty password stops here before any network call; only emptiness is checked.
                if(wifiPas.getText().toString().isEmpty()){
                    Toast.makeText(mContext,getString(R.string.enter_your_password),Toast.LENGTH_SHORT).show();
                    return;
                }

                ApConfigModel  moduleModel=new ApConfigModel();
//        填入要连接的wifi信息
                APInfo apInfo = new APInfo();
                apInfo.setSsid(ssid);
                apInfo.setPassword(wifiPas.getText().toString());
                apInfo.setType(type);
                apInfo.setTimeout(5000);
                moduleModel.setAPInfo(apInfo);
                // Gson builds the request body from the fields of ApConfigModel and its APInfo.
                String json=new Gson().toJson(moduleModel);
                // Logs the SSID and type only, leaving the password out of the log.
                Log.e("json","ssid="+ssid+" type="+type);
                // The config call blocks up to its timeout, so it runs on its own thread; the Handler
                // belongs to the main thread and brings the reply back there for the dialogs.
                Handler handler=new Handler();
                new Thread(() -> {
                String apConfig = MyApplication.ConfigNetwork.deviceAPConfig("APConfig", json);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("apConfig","apConfig="+apConfig);
                        // The user may have left this screen while the device was configured.
                        if (isFinishing()) {
                            return;
                        }
                        JsonParser parser = new JsonParser();  //创建JSON解析器
                        JsonObject object = parser.parse(apConfig).getAsJsonObject();  //创建JsonObject对象
                        // The reply must be a JSON object with a numeric "status"; 0 counts as
                        // success and every other value as failure.
                        int i = object.get("status").getAsInt();
                        if(i==0){
                            AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
                            // The success message puts the SSID between two string resources, and
                            // pressing yes calls ActivityCollector.finishAll(), with which each
                            // config screen registered in onCreate.
                            builder.setMessage(getString(R.string.message1)+ssid+getString(R.string.message2))
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,int whiche)
                                        {ActivityCollector.finishAll();

                                        }
                                    }
                                    );
                            AlertDialog alertDialog=builder.create();
                            alertDialog.show();
                        }else{
                            AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
                            builder.setMessage(getString(R.string.message_failed))
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                                // The button has no action of its own, so the dialog
                                                // just closes and the user stays on this screen to
                                                // try another password.
                                                public void onClick(DialogInterface dialog,int whiche)
                                                {
                                                }
                                            }
                                    );
                            AlertDialog alertDialog=builder.create();
                            alertDialog.show();
                        }
                    }
                   });
                }).start();
            }
        });
    }
}
