/*
 * Second step of access-point configuration: it sends the user to the system Wi-Fi picker to join
 * the device's provisioning hotspot, then on return checks the joined SSID and scans for the
 * networks the device can see. The ap_cofig click sets Check, and the next onStart consumes it: a
 * matching SSID shows lin2 with the network list, and anything else shows lin1 and a toast. Scans
 * call MyApplication.ConfigNetwork.deviceAPConfig on a worker thread and store the reply's "list"
 * array in the shared list field on the UI thread, which WiFiAdapter reads. Tapping a row passes
 * that row's ssid and type to APConfigActivity3 and closes this screen.
 */
package com.dorlalia.airConditioner.ap_config;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlalia.airConditioner.NetworkUtil;
import com.dorlalia.airConditioner.R;
import com.dorlalia.airConditioner.modbus.MyApplication;
import com.dorlalia.airConditioner.tools.ActivityCollector;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class APConfigActivity2 extends Activity {
    private ListView listview;
    private LinearLayout lin1, lin2;
    /**
     * Set when the Wi-Fi picker is launched, so that only the onStart after that return runs the
     * SSID check.
     */
    boolean Check = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apconfig2);
        ActivityCollector.addActivity(this);
        lin1 = (LinearLayout) findViewById(R.id.lin1);
        lin2 = (LinearLayout) findViewById(R.id.lin2);
        listview = (ListView) findViewById(R.id.listview);
        wiFiAdapter = new WiFiAdapter();
        listview.setAdapter(wiFiAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                Intent intent = new Intent(APConfigActivity2.this, APConfigActivity3.class);
                // i is the row position and indexes list directly, because WiFiAdapter shows list
                // element i in row i.
                JsonObject jsonObject = list.get(i).getAsJsonObject();
                String ssid = jsonObject.get("ssid").getAsString();
                // type is passed through unchanged; APConfigActivity3 falls back to 3 if the extra
                // is missing.
                int type= jsonObject.get("type").getAsInt();
                intent.putExtra("ssid",ssid);
                intent.putExtra("type",type);
                startActivity(intent);
                // Closing this screen means backing out of APConfigActivity3 does not return to
                // the network list.
                finish();
            }
        });
        findViewById(R.id.ap_cofig).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //                直接在当前页面弹出去连接wifi 的页面
                Intent wifiSettingsIntent = new Intent();
                // Opens the system screen for choosing a Wi-Fi network; this activity is stopped
                // while it shows, so onStart runs again when the user comes back.
                wifiSettingsIntent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
                startActivity(wifiSettingsIntent);
                Check = true;
            }
        });

        findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JsonObject rootJson = new JsonObject();
                rootJson.addProperty("timeout", 7000);
                String jsonStr = rootJson.toString();
                // The result comes back as the return value when the scan finishes, so the scan
                // runs on its own thread and the list is shown on the UI thread.
                new Thread(() -> {
                String ret = MyApplication.ConfigNetwork.deviceAPConfig("ScanAPList", jsonStr);
                runOnUiThread(() -> {
                JsonParser parser = new JsonParser();  //创建JSON解析器
                // The reply must be a JSON object with a "list" array whose elements carry "ssid"
                // and "type", the fields read by the adapter and the row click.
                JsonObject object = parser.parse(ret).getAsJsonObject();  //创建JsonObject对象
                list = object.getAsJsonArray("list");
                Log.e("apList", "apList=" + list);
                //        列表
                listview.setAdapter(wiFiAdapter);
                Toast.makeText(APConfigActivity2.this, getString(R.string.refresh_successed), Toast.LENGTH_SHORT).show();
                });
                }).start();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
//        从选择wifi的页面返回时检查当前连接的wifi
        if (Check) {
            // Cleared first, so later onStart calls, such as a return from another app, skip the
            // check until the picker is opened again.
            Check = false;
//            判断name是否为  BroadlinkProv
            String SsIdTmp = (new NetworkUtil(this)).getWIFISSID();
            if (SsIdTmp == null) {
                Toast.makeText(APConfigActivity2.this, getString(R.string.broad_link_prov), Toast.LENGTH_SHORT).show();
                lin1.setVisibility(View.VISIBLE);
                lin2.setVisibility(View.GONE);
                return;
            }
            // The prefix compared below is 13 characters, so a shorter SSID cannot match and would
            // make substring throw; for example "Home" (4 characters) lands here and shows lin1.
            if (SsIdTmp.length() < 13) {
                Toast.makeText(APConfigActivity2.this, getString(R.string.broad_link_prov), Toast.LENGTH_SHORT).show();
                lin1.setVisibility(View.VISIBLE);
                lin2.setVisibility(View.GONE);
                return;
            }
            // An SSID such as BroadlinkProv_01 keeps its first 13 characters, BroadlinkProv, which
            // equals the prefix and shows the network list.
            String str_sub = SsIdTmp.substring(0, 13);
            if (str_sub.equals("BroadlinkProv")) {
                lin1.setVisibility(View.GONE);
                lin2.setVisibility(View.VISIBLE);
//        最开始 scan 扫描一次wiFi 列表
                JsonObject rootJson = new JsonObject();
                rootJson.addProperty("timeout", 7000);
                String jsonStr = rootJson.toString();
                // Same scan as the refresh button but without the toast, so the list fills as soon
                // as the user is back on the provisioning hotspot.
                new Thread(() -> {
                String ret = MyApplication.ConfigNetwork.deviceAPConfig("ScanAPList", jsonStr);
                runOnUiThread(() -> {
                JsonParser parser = new JsonParser();  //创建JSON解析器
                JsonObject object = parser.parse(ret).getAsJsonObject();  //创建JsonObject对象
                list = object.getAsJsonArray("list");
                Log.e("apList", "apList=" + list);
                //        列表
                listview.setAdapter(wiFiAdapter);
                });
                }).start();
            } else {
                Toast.makeText(APConfigActivity2.this, getString(R.string.broad_link_prov), Toast.LENGTH_SHORT).show();
                lin1.setVisibility(View.VISIBLE);
                lin2.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Created in onCreate and reused by every setAdapter call.
     */
    private WiFiAdapter wiFiAdapter;
    /**
     * Starts empty, so the adapter shows no rows before the first scan; each scan replaces it on
     * the UI thread.
     */
    private JsonArray list = new JsonArray();

    /**
     * Inner adapter that reads the enclosing activity's list field, so re-attaching it picks up
     * the latest scan.
     */
    class WiFiAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Each call inflates a new row and shows only the ssid of list element i.
            View inflate = getLayoutInflater().inflate(R.layout.ap_config_list_item, null);
            TextView name = (TextView) inflate.findViewById(R.id.name);
            JsonObject jsonObject = list.get(i).getAsJsonObject();
            name.setText(jsonObject.get("ssid").getAsString());
            return inflate;
        }
    }
}
