/*
 * Shows a list of known devices and lets the user pick one or delete one. The list merges a
 * history saved through FileManager with the devices returned by a probe_list command sent through
 * the shared BLNetwork instance. Each onResume reads the history (an empty list if none) and calls
 * probeList. probeList merges the reply by MAC, saves the result, copies new names into
 * MyApplication.DeviceList and rebuilds the ListView. The refresh button and a swipe both run
 * probeList again. Tapping a row stores the chosen device in MyApplication and finishes with
 * result code 456789.
 */
package com.dorlalia.airConditioner;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import cn.com.broadlink.blnetwork.BLNetwork;

import com.dorlalia.airConditioner.DVconstant.DVRequestID;
import com.dorlalia.airConditioner.data.FileManager;
import com.dorlalia.airConditioner.modbus.MyApplication;
import com.dorlalia.airConditioner.view.DialogUtil;
import com.dorlalia.airConditioner.view.OnResultInterface;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProbeDeviceActivity extends Activity implements OnResultInterface,SwipeRefreshLayout.OnRefreshListener{
	/**
	 * FileManager key for the device history; onResume reads it, and probeList and the delete
	 * handler overwrite it.
	 */
	private static String HISTORY_DEV_LIST_KEY = "find_device_list";

	/**
	 * Property names of the request JSON; CODE and MSG below name the fields read from the reply.
	 */
	private String api_id = "api_id";

	private String command = "command";

	private String CODE = "code";
	private String MSG = "msg";

	private SwipeRefreshLayout mSwipeLayout;

	private BLNetwork mBlNetwork;

	/**
	 * Device history in display order. Row positions in listView index straight into this list, so
	 * the adapter must be rebuilt from it after every change.
	 */
	private ArrayList<DeviceInfo> deviceArrayList;
	static String selectDeviceMac ;

	private ListView listView;

	private ImageButton mRefreshButton;
	private ImageButton mReturnButton;
	private Context context = this;
	/**
	 * Created in onCreate; probeList sends it message 257 at its end to dismiss the loading
	 * dialog.
	 */
	Handler myHandler ;


	private static final int REFRESH_COMPLETE = 0X110;
	
	/**
	 * Swipe refresh takes the same steps as the refresh button, then stops the swipe spinner.
	 */
	private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case REFRESH_COMPLETE:
            	progressbarDialog.setCancelable(true);
            	probeList();
            	Toast.makeText(ProbeDeviceActivity.this, getString(R.string.refresh_hint), Toast.LENGTH_LONG).show();
                progressbarDialog.show();
                mSwipeLayout.setRefreshing(false);
                break;
            }
        };
    };
	private Dialog progressbarDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restore from a saved bundle kills the process instead of rebuilding the activity.
		if (savedInstanceState != null) {  
			android.os.Process.killProcess(android.os.Process.myPid());

		}  
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.device_list_layout);
		mBlNetwork = MyApplication.mBlNetwork;
		selectDeviceMac = MyApplication.selectDeviceMac;
		findView();
		// Created before setListener, whose refresh handler shows this dialog.
		progressbarDialog = DialogUtil.createLoadingDialog(context, getString(R.string.loading_dialog));
		setListener();
		myHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 257:
					progressbarDialog.dismiss();
					break;
				}
			}
		};

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The cast is unchecked. If the read throws, the field keeps its previous value, which is
		// null on the first resume; the null check below turns that into an empty list.
		try {
			deviceArrayList = (ArrayList<DeviceInfo>) FileManager.readObjectFromFile(HISTORY_DEV_LIST_KEY);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (deviceArrayList == null) {
			deviceArrayList = new ArrayList<DeviceInfo>();
		}

		probeList();		
	}


	public void findView() {
		mReturnButton =(ImageButton) findViewById(R.id.btn_return);
		mRefreshButton =(ImageButton) findViewById(R.id.btn_refresh);
		mSwipeLayout = (SwipeRefreshLayout) this.findViewById(R.id.swipeRefreshLayout);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
		listView = (ListView) findViewById(R.id.device_list_view);
		listView.setHeaderDividersEnabled(true);
		listView.setFooterDividersEnabled(true);
		// A long press asks for confirmation. On yes, the entry at pos is removed, the history is
		// saved and the rows are rebuilt.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int pos, long arg3) {
				Dialog alertDialog = new AlertDialog.Builder(context).
						setTitle(R.string.hint).
						setMessage(R.string.delete_device_hint).
						setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								// pos matches the list index because the rows were built in list
								// order. A later probe that returns the same MAC appends the
								// device again as new.
								deviceArrayList.remove(pos);
								FileManager.writeObjectToFile(HISTORY_DEV_LIST_KEY, deviceArrayList);
								if (deviceArrayList.size()==0) {
									listView.setAdapter(null);
									return;
								}						
								List<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();
								for (int i1 = 0; i1 < deviceArrayList.size(); i1++) {
									Map<String, Object> map = new HashMap<String, Object>();
									DeviceInfo deviceInfo = deviceArrayList.get(i1);
									map.put("device_icon", R.drawable.device_icon);
									map.put("device_name" , deviceInfo.getName());
									map.put("device_mac" , deviceInfo.getMac());
									listItem.add(map);
									try {
										// The keys map pairwise onto the view ids: icon and name
										// both go to R.id.device_name, and the MAC goes to
										// R.id.qr_message.
										SimpleAdapter mSimpleAdapter = new SimpleAdapter(context, listItem, R.layout.device_list_item_layout,
											new String[]{"device_icon", "device_name", "device_mac"}, new int[]{R.id.device_name, R.id.device_name, R.id.qr_message});
										listView.setAdapter(mSimpleAdapter);
										listView.setHeaderDividersEnabled(true);
										listView.setFooterDividersEnabled(true);
									} catch (Exception e) {
										e.printStackTrace();
									}
							}
						}
					}).
							setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									dialogInterface.dismiss();
								}
							}).create();
					alertDialog.show();				
				return true;
			}
		});
	}

	/**
	 * Runs the probe synchronously on the calling thread and merges its result into
	 * deviceArrayList. That field must already be non-null, which onResume ensures before the
	 * first call.
	 */
	public void probeList(){


		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty(api_id, DVRequestID.PROBE_LIST);
		jsonObject.addProperty(command, "probe_list");
		String probeJson = jsonObject.toString();
		// Returns the reply as a JSON string; the request looks like {"api_id": PROBE_LIST,
		// "command": "probe_list"}.
		String json = mBlNetwork.requestDispatch(probeJson);
		System.out.println(json);

		JsonParser parser = new JsonParser();
		// The reply must carry code and msg. A failed probe (non-zero code) carries no list and
		// counts as one that found nothing, so the saved history is shown as it is.
		JsonObject object = parser.parse(json).getAsJsonObject();
		int code = object.get(CODE).getAsInt();
		String msg = object.get(MSG).getAsString();
		JsonArray jsonArray = code == 0 ? object.get("list").getAsJsonArray() : new JsonArray();
		Gson gson = new Gson();
		// An empty array yields an empty list, so the merge below does nothing and the history is
		// shown as it stands.
		ArrayList<DeviceInfo> deviceDataArrayList = gson.fromJson(jsonArray,new TypeToken<ArrayList<DeviceInfo>>(){}.getType());	
		// Merges by MAC. Each returned device overwrites the fields of every history entry with
		// the same MAC, or is appended if none matches. Example: history [A "old"], reply [A
		// "new", B] gives [A "new", B]. History entries missing from the reply are kept.
		for (int i = 0; i < deviceDataArrayList.size(); i++) {
			DeviceInfo newDeviceInfo = deviceDataArrayList.get(i);
			boolean isNewDevice = true;
			for (int j = 0; j < deviceArrayList.size(); j++) {
				if (newDeviceInfo.getMac().equals(deviceArrayList.get(j).getMac())) {
					deviceArrayList.get(j).setName(newDeviceInfo.getName());
					deviceArrayList.get(j).setKey(newDeviceInfo.getKey());
					deviceArrayList.get(j).setLock(newDeviceInfo.getLock());
					deviceArrayList.get(j).setPassword(newDeviceInfo.getPassword());									
					deviceArrayList.get(j).setSubdevice(newDeviceInfo.getSubdevice());
					deviceArrayList.get(j).setType(newDeviceInfo.getType());
					isNewDevice = false;
				}	
			}
			if (isNewDevice) {
				deviceArrayList.add(newDeviceInfo);	
			}		
		}
		// The history is saved even when the probe added or changed nothing.
		FileManager.writeObjectToFile(HISTORY_DEV_LIST_KEY, deviceArrayList);
		// Only the name is copied, and only into DeviceList entries whose MAC matches. Devices not
		// already in DeviceList are not added.
		if (MyApplication.DeviceList!=null&&MyApplication.DeviceList.size()>0) {
			for (int j = 0; j < deviceDataArrayList.size(); j++) {
				DeviceInfo newDeviceInfo = deviceDataArrayList.get(j);
				for (int j2 = 0; j2 < MyApplication.DeviceList.size(); j2++) {
					if (newDeviceInfo.getMac().equals(MyApplication.DeviceList.get(j2).getMac())) {
						MyApplication.DeviceList.get(j2).setName(newDeviceInfo.getName());
					}	
				}		
			}	
		}
		if (deviceArrayList.size()>0) {
			List<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < deviceArrayList.size(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				DeviceInfo deviceInfo = deviceArrayList.get(i);
				map.put("device_icon", R.drawable.device_icon);
				map.put("device_name" , deviceInfo.getName());
				map.put("device_mac" , deviceInfo.getMac());				
				listItem.add(map);				
			}					
			SimpleAdapter mSimpleAdapter = new SimpleAdapter(ProbeDeviceActivity.this, listItem, R.layout.device_list_item_layout,
					new String[]{"device_icon", "device_name", "device_mac"}, new int[]{R.id.device_name, R.id.device_name, R.id.qr_message});
			listView.setAdapter(mSimpleAdapter);
			listView.setHeaderDividersEnabled(true);
			listView.setFooterDividersEnabled(true);							
		}else{
			listView.setAdapter(null);
			Toast.makeText(this, R.string.toast_probe_no_device, Toast.LENGTH_SHORT).show();
		}
		// The message is queued, so a dialog shown by the caller after this call is dismissed once
		// the current main-thread work returns.
		myHandler.sendEmptyMessage(257);

	}
	public void setListener() {
		mReturnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();		
			}
		});
		mRefreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// probeList runs before show(). The 257 message it queued is handled afterward, so
				// the dialog appears and is then dismissed.
				progressbarDialog.setCancelable(true);
				probeList();
				Toast.makeText(ProbeDeviceActivity.this, getString(R.string.refresh_hint), Toast.LENGTH_LONG).show();
				progressbarDialog.show();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int pos,
	                long arg3) {
				// pos indexes deviceArrayList directly. Result code 456789 and the launching
				// intent tell the caller that a device was chosen.
				MyApplication.selectDeviceMac = deviceArrayList.get(pos).getMac();
				MyApplication.selectedDevice = deviceArrayList.get(pos);
		        Intent intent = getIntent();
		        setResult(456789, intent);
		        finish();		
			}
		});

	}
	@Override
	public void saveResult(ArrayList<Map<String, Object>> result) {}
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onRefresh() {
		// A 2 ms delay hands the refresh to mHandler instead of running it inside the swipe
		// callback.
		mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 2);
		
	}
}
