/*
 * Shows a device's advanced parameters, lets the user edit them, and writes them back over a
 * passthrough request carrying Modbus frames. onCreate unpacks the parameters from the shared
 * reply buffer MyApplication.ret into byte fields. initView copies those fields into the widgets,
 * and the spinner listeners and the setting_temp dialog write the user's edits back into the
 * fields. Refresh re-reads the device into the same buffer and fields. The back key and the return
 * button both call Synchronize, which sends the parameter block and then calls SyncLock for the
 * lock register; the screen finishes only after both replies pass their CRC check.
 */
package com.dorlalia.airConditioner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.broadlink.blnetwork.BLNetwork;

import com.dorlalia.airConditioner.DVconstant.DVRequestID;
import com.dorlalia.airConditioner.modbus.MyApplication;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class AdvanceSettingActivity extends Activity {

	/**
	 * Key names used in every passthrough JSON request that Refresh, SyncLock and Synchronize
	 * build.
	 */
	private String api_id = "api_id",command = "command";
	private BLNetwork mBlNetwork;
	/**
	 * Copied from MyApplication in onCreate and used as the "mac" field of each request.
	 */
	static String selectDeviceMac; //选中设备MAC
	private ImageButton mReturnButton,mRefreshButton;
	private Spinner spinner_dif,spinner_fanMode,spinner_freMode,spinner_lockState;
	private TextView txt_sh1,txt_sl1,txt_sh2,txt_sl2,txt_adj;
	TextView txt_set_temp;
	private ImageView img_temp_add,img_temp_sub;
	private SeekBar seekbar1;

	/**
	 * lockState and lock are the low and high nibbles of reply byte 3; SyncLock recombines them
	 * into one register byte.
	 */
	private byte lockState; //锁定状态
	private byte lock; //锁定
	private byte power; //开机状态
	private byte dif; //温差调节
	/**
	 * Held in whole degrees, while the device stores tenths; onCreate and Refresh divide by 10 and
	 * Synchronize multiplies by 10.
	 */
	private byte adj; //实际和显示的温度
	private byte sh1; //温度1上限
	private byte sl1; //温度1下限
	private byte sh2; //温度2上限
	private byte sl2; //温度2下限
	private byte fanMode; //风扇模式
	private byte freMode; //除霜周期
	/**
	 * Bytes of the latest reply, decoded from its hex string by Refresh, SyncLock or Synchronize
	 * before its CRC is checked.
	 */
	private byte[] ret;
	private Context context = this;
	/**
	 * txt_no selects which value the dialog edits (0 sh1, 1 sl1, 2 sh2, 3 sl2, 4 adj); set_temp
	 * holds the pending value until the dialog is confirmed.
	 */
	int txt_no,set_temp;
	/**
	 * Label prefix shown before the pending value in the dialog; each text view's click listener
	 * sets it.
	 */
	String set_temps;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A non-null saved state means the system is recreating this activity, so the whole
		// process is killed instead of rebuilding from the shared buffer.
		if (savedInstanceState != null) { //重新创建App 结束进程
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		System.out.println("AdvanceSettingActivity onCreate");
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//不显示标题栏
		setContentView(R.layout.advance_setting);    //设置使用的布局文件
		mBlNetwork = MyApplication.mBlNetwork;
		selectDeviceMac = MyApplication.selectDeviceMac;
		// Register bytes are unpacked at fixed offsets; for example, ret[3] = 0x12 gives lockState
		// 2 and lock 1.
		lockState = (byte) (MyApplication.ret[3] & 0x0F);
		lock = (byte) (MyApplication.ret[3]>>4);
		power = (byte) (MyApplication.ret[4] & 1);
		dif = MyApplication.ret[9];
		// The stored byte is tenths of a degree and integer division truncates, so 30 gives 3 and
		// 35 also gives 3.
		adj = (byte) (MyApplication.ret[10] > 127 ? -((256 - MyApplication.ret[10])/10) : MyApplication.ret[10]/10);
		sh1 = MyApplication.ret[11];
		sl1 = MyApplication.ret[12];
		sh2 = MyApplication.ret[13];
		sl2 = MyApplication.ret[14];
		fanMode = MyApplication.ret[15];
		freMode = MyApplication.ret[16];
		
		// findView must run first because setListener and initView dereference the view fields it
		// fills.
		findView();
		try {
			setListener();
		} catch (Exception e) {
		}
	}


	@Override
	protected void onStart() {
		System.out.println("AdvanceSettingActivity onStart");
		super.onStart();
	}

	@Override
	protected void onResume() {
		System.out.println("AdvanceSettingActivity onResume");
		// Runs on every resume, so the widgets always show the current field values.
		initView();
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The back event is consumed here, so the activity never closes directly; it only finishes
		// through Synchronize.
		case KeyEvent.KEYCODE_BACK:
			Synchronize();//返回时写入参数，不用按确定按钮
			return true;
		}

		return super.onKeyDown(keyCode, event);
		
	}

	private void findView() { //找到所有的View
		mReturnButton = (ImageButton) this.findViewById(R.id.btn_return);
		mRefreshButton = (ImageButton) this.findViewById(R.id.btn_refresh);
		spinner_dif = (Spinner) findViewById(R.id.spinner_dif);
		spinner_fanMode = (Spinner) findViewById(R.id.spinner_fan);
		spinner_freMode = (Spinner) findViewById(R.id.spinner_fre);
		spinner_lockState = (Spinner) findViewById(R.id.spinner_loc);
		txt_sh1 = (TextView) findViewById(R.id.txt_sh1);
		txt_sl1 = (TextView) findViewById(R.id.txt_sl1);
		txt_sh2 = (TextView) findViewById(R.id.txt_sh2);
		txt_sl2 = (TextView) findViewById(R.id.txt_sl2);
		txt_adj = (TextView) findViewById(R.id.txt_adj);
	}

	/**
	 * Rebuilds every adapter and selects the item whose position equals the field, so dif, fanMode
	 * and freMode must be 0 or 1 and lockState 0 to 2.
	 */
	private void initView() { //初始化界面

		//温差调节
		String[] items1 = new String[] {getString(R.string.advance_setting_dif1), getString(R.string.advance_setting_dif2)};
		ArrayAdapter adapter = new ArrayAdapter<String>(this,
				R.layout.simple_spinner_item, items1);
		adapter.setDropDownViewResource(R.layout.simple_spinner_item2);
		spinner_dif.setAdapter(adapter);
		spinner_dif.setSelection(dif);
		
		//蒸发器风扇
		String[] items2 = new String[] {getString(R.string.advance_setting_fan1), getString(R.string.advance_setting_fan2)};
		adapter = new ArrayAdapter<String>(this,
				R.layout.simple_spinner_item, items2);
		adapter.setDropDownViewResource(R.layout.simple_spinner_item2);
		spinner_fanMode.setAdapter(adapter);
		spinner_fanMode.setSelection(fanMode);
		
		//除霜周期
		String[] items3 = new String[] {getString(R.string.advance_setting_fre1), getString(R.string.advance_setting_fre2)};
		adapter = new ArrayAdapter<String>(this,
				R.layout.simple_spinner_item, items3);
		adapter.setDropDownViewResource(R.layout.simple_spinner_item2);
		spinner_freMode.setAdapter(adapter);
		spinner_freMode.setSelection(freMode);
		
		//锁定设置
		String[] items4 = new String[] {getString(R.string.advance_setting_loc1),getString(R.string.advance_setting_loc2), getString(R.string.advance_setting_loc3)};
		adapter = new ArrayAdapter<String>(this,
				R.layout.simple_spinner_item, items4);
		adapter.setDropDownViewResource(R.layout.simple_spinner_item2);
		spinner_lockState.setAdapter(adapter);
		spinner_lockState.setSelection(lockState);
		
		//温度上下限
		txt_sh1.setText(sh1+getString(R.string.Centigrade));
		txt_sl1.setText(sl1+getString(R.string.Centigrade));
		txt_sh2.setText(sh2+getString(R.string.Centigrade));
		txt_sl2.setText(sl2+getString(R.string.Centigrade));
		txt_adj.setText(adj+getString(R.string.Centigrade));
	}
	
	

	/**
	 * Opens a SeekBar dialog for the value that txt_no selects. The new value is stored into its
	 * field only when the dialog is confirmed; the device is not written until Synchronize runs.
	 */
	private void setting_temp() { //温度设定
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.advance_setting_title));
		final LinearLayout linearlayout = (LinearLayout) getLayoutInflater()
				.inflate(R.layout.sv_alertdialog2, null);
		final TextView txt_set_temp2 = (TextView) linearlayout.findViewById(R.id.txt_pv);
		seekbar1 = (SeekBar) linearlayout.findViewById(R.id.seekBar1);
		img_temp_sub = (ImageView) linearlayout.findViewById(R.id.img_temp_sub);
		img_temp_add = (ImageView) linearlayout.findViewById(R.id.img_temp_add);
		// Limits map to progress 0..30 as value minus 10, so sh1 = 25 gives progress 15; adj maps
		// to 0..10 as adj plus 5, so -2 gives 3.
		switch (txt_no) {
		case 0:
			set_temp = sh1;
			seekbar1.setMax(30);
			seekbar1.setProgress(sh1-10);
			break;
		case 1:
			set_temp = sl1;
			seekbar1.setMax(30);
			seekbar1.setProgress(sl1-10);
			break;
		case 2:
			set_temp = sh2;
			seekbar1.setMax(30);
			seekbar1.setProgress(sh2-10);
			break;
		case 3:
			set_temp = sl2;
			seekbar1.setMax(30);
			seekbar1.setProgress(sl2-10);
			break;
		case 4:
			set_temp = adj;
			seekbar1.setMax(10);
			seekbar1.setProgress(adj+5);
			break;
			

		default:
			break;
		}
		
		// set_temp starts at the raw field value, so confirming without touching the bar stores
		// the old value unchanged.
		txt_set_temp2.setText(set_temps + set_temp+getString(R.string.Centigrade));

		builder.setView(linearlayout);
		
		// The plus and minus images step the bar by one within 0..max; setProgress fires
		// onProgressChanged, which updates the label.
		img_temp_sub.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int progress = seekbar1.getProgress();
				if (seekbar1.getProgress() > 0) {
					seekbar1.setProgress(progress - 1);
				}
			}
		});
	img_temp_add.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int progress = seekbar1.getProgress();
			if (seekbar1.getProgress() < seekbar1.getMax()) {
				seekbar1.setProgress(progress + 1);
			}
		}
	});

		seekbar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			

			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			// Inverts the mapping above: progress 15 gives 25 for a limit, and progress 3 gives -2
			// for the offset.
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				switch (txt_no) {

				case 0:
					set_temp = 10+progress;
					txt_set_temp2.setText(set_temps + set_temp+getString(R.string.Centigrade));
					break;
				case 1:
					set_temp = 10+progress;
					txt_set_temp2.setText(set_temps + set_temp+getString(R.string.Centigrade));
					break;
				case 2:
					set_temp = 10+progress;
					txt_set_temp2.setText(set_temps + set_temp+getString(R.string.Centigrade));
					break;
				case 3:
					set_temp = 10+progress;
					txt_set_temp2.setText(set_temps + set_temp+getString(R.string.Centigrade));
					break;
				case 4:
					set_temp = progress-5;
					txt_set_temp2.setText(set_temps + set_temp+getString(R.string.Centigrade));
					break;
				default:
					break;
				}
			}
		});
		// Confirming copies set_temp into the selected field and shows it on the text view chosen
		// by the click listener; dismissing the dialog any other way leaves the field unchanged.
		builder.setPositiveButton(getString(R.string.advance_setting_complete),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						String temps = "";
						switch (txt_no) {
						case 0:
							sh1 = (byte) set_temp;
							temps = sh1 +"";
							break;
						case 1:
							sl1 = (byte) set_temp;
							temps = sl1 +"";
							break;
						case 2:
							sh2 = (byte) set_temp;
							temps = sh2 +"";
							break;
						case 3:
							sl2 = (byte) set_temp;
							temps = sl2 +"";
							break;
						case 4:
							adj = (byte) set_temp;
							// The offset is shown as a float, so 3 is displayed as "3.0".
							temps = (float) set_temp + "";
							break;

						default:
							break;
						}
						temps=(temps+getString(R.string.Centigrade));
						txt_set_temp.setText(temps);

					}
				});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Sends a fixed read frame through the passthrough, then on a valid reply replaces the shared
	 * buffer and re-unpacks every field except power before redrawing the widgets.
	 */
	private void Refresh() {
		JsonObject jo1 = new JsonObject();
		jo1.addProperty(api_id, DVRequestID.PASSTHROUGH);
		jo1.addProperty(command, "passthrough");
		jo1.addProperty("mac", selectDeviceMac);
		jo1.addProperty("format", "string");
		jo1.addProperty("data", "010300000016c404");

		String SendCmd = jo1.toString();
		String RecvResult = mBlNetwork.requestDispatch(SendCmd);//发送指令
		JsonObject jo3 = new JsonParser().parse(RecvResult).getAsJsonObject();
		if (jo3.get("code").getAsInt() == 0) {
			System.out.println("设备查询成功");

			String data = jo3.get("data").getAsString();
			// Each pair of hex digits becomes one byte, so "1f" becomes 31; an odd trailing
			// character is dropped by the halving.
			ret = new byte[data.length() / 2];
			for (int j = 0; j < data.length() / 2; j++)
				ret[j] = (byte) Integer.parseInt(data.substring(j * 2, j * 2 + 2), 16);

			// The CRC is taken over all bytes but the last two and compared with those two read
			// low byte first; for example, trailing bytes 0x34, 0x12 must equal 0x1234.
			if (MyApplication.Modbus_CRC16(ret, ret.length-2) == ((0xff&ret[ret.length-1])<<8|0xff&ret[ret.length-2])) {
				System.out.println("校验正确");
				MyApplication.ret = ret; // 新读到的回复存入共用缓存，下面从中解包
				// Same offsets as onCreate; power keeps the value read at creation.
				lockState = (byte) (MyApplication.ret[3] & 0x0F);
				lock = (byte) (MyApplication.ret[3]>>4);
				dif = MyApplication.ret[9];
				adj = (byte) (MyApplication.ret[10] > 127 ? -((256 - MyApplication.ret[10])/10) : MyApplication.ret[10]/10);
				sh1 = MyApplication.ret[11];
				sl1 = MyApplication.ret[12];
				sh2 = MyApplication.ret[13];
				sl2 = MyApplication.ret[14];
				fanMode = MyApplication.ret[15];
				freMode = MyApplication.ret[16];
				initView();
			
				
			} else {
				System.out.println("设备查询失败");
				// Shown when the reply fails its CRC check; the earlier fields and widgets stay as
				// they were.
				AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(getString(R.string.advance_setting_query_fail));
				builder.setPositiveButton(getString(R.string.advance_setting_ok), null);
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
				}

		} else {
			System.out.println("设备查询失败");
			AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(getString(R.string.advance_setting_query_fail));
			builder.setPositiveButton(getString(R.string.advance_setting_ok), null);
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}
	}

	/**
	 * Builds a Modbus function 0x06 frame that writes one register. Its high byte is lockState |
	 * lock << 4, its low byte is the power bit, and the CRC is appended low byte first. Only the
	 * first 8 of the 0x13 bytes are sent. Returns whether the reply passed its CRC check.
	 */
	private boolean SyncLock() { //锁定设置
		byte[] send = new byte[0x13];
		send[0] = 0x01;
		send[1] = 0x06;
		send[2] = 0;
		send[3] = 0;
		// ArrayAdapter item ids equal positions, so this is the selected lock position; with
		// position 2 and lock 1 the byte becomes 0x12.
		send[4] = (byte) (spinner_lockState.getSelectedItemId()&0xff);
		send[4]|=lock<<4;
		send[5] = power;
		// The CRC covers the six header and data bytes and is stored low byte first.
		send[6] = (byte) (MyApplication.Modbus_CRC16(send, 6) & 0xff);
		send[7] = (byte) (MyApplication.Modbus_CRC16(send, 6) >> 8 & 0xff);
		String data = "";
		// Each byte is written as two lowercase hex digits, padding with a leading zero, so 0x06
		// becomes "06".
		for (int i = 0; i < 8; i++) {
			String string_temp = Integer.toHexString(0xff & send[i]);
			if (string_temp.length() == 1) {
				data += "0";
			}
			data += string_temp;
		}
		System.out.println(data);
		JsonObject jo1 = new JsonObject();
		jo1.addProperty(api_id, DVRequestID.PASSTHROUGH);
		jo1.addProperty(command, "passthrough");
		jo1.addProperty("mac", selectDeviceMac);
		jo1.addProperty("format", "string");
		jo1.addProperty("data", data);

		String SendCmd = jo1.toString();
		String RecvResult = mBlNetwork.requestDispatch(SendCmd);// 发送指令
		JsonObject jo3 = new JsonParser().parse(RecvResult).getAsJsonObject();
		System.out.println(jo3.toString());
		if (jo3.get("code").getAsInt() == 0) {
			System.out.println("参数写入成功");
			String data1 = jo3.get("data").getAsString();
			ret = new byte[data1.length() / 2];
			for (int j = 0; j < data1.length() / 2; j++)
				ret[j] = (byte) Integer.parseInt(data1.substring(j * 2, j * 2 + 2), 16);
			
			if (MyApplication.Modbus_CRC16(ret, ret.length - 2) == ((0xff&ret[ret.length-1])<<8|0xff&ret[ret.length-2])) {
				System.out.println("校验正确");
				// The shared buffer's lock byte is updated only after the write is confirmed, so a
				// later screen reading MyApplication.ret sees the new lock state.
				MyApplication.ret[3] = (byte) (lockState | (lock<<4));
				return true;
			}
			else {
				System.out.println("参数写入失败");
				System.out.println("参数写入失败");
				
			}
		} else {
			System.out.println("参数写入失败");
			
		}
		return false;
	}

	/**
	 * Checks both limit pairs, then sends all edited parameters in one frame, and finishes if both
	 * that write and the lock write are confirmed; otherwise it offers a retry.
	 */
	private void Synchronize() {//同步参数
		// The comparison is strict on signed bytes, so equal limits such as sh1 = sl1 = 30 are
		// rejected and nothing is sent.
		if (sh1 > sl1 && sh2 > sl2) {// 如果1号上限>1号下限&&2号上限>2号下限
			byte[] send = new byte[0x13];
			send[0] = 0x01;
			// Modbus function 0x10 writes four registers from address 3 with a byte count of 8;
			// these are the registers a read reply carries at bytes 9..16.
			send[1] = 0x10;
			send[2] = 0;
			send[3] = 3;
			send[4] = 0;
			send[5] = 4;
			send[6] = 0x08;
			// Spinner positions are sent rather than the dif, fanMode and freMode fields; the
			// listeners keep the two in step.
			send[7] = (byte) (spinner_dif.getSelectedItemId()&0xff);
			// Converts whole degrees back to tenths in two's complement, so adj = -3 becomes -30,
			// which is sent as 0xE2.
			send[8] = (byte) (((byte)(adj*10))&0xff);
			send[9] = (byte) (sh1 & 0xff);
			send[10] = (byte) (sl1 & 0xff);
			send[11] = (byte) (sh2 & 0xff);
			send[12] = (byte) (sl2 & 0xff);
			send[13] = (byte) (spinner_fanMode.getSelectedItemId() & 0xff);
			send[14] = (byte) (spinner_freMode.getSelectedItemId() & 0xff);
			// The CRC covers bytes 0..14 and fills bytes 15 and 16 low byte first; the loop below
			// sends these 17 bytes of the 19-byte buffer.
			send[15] = (byte) (MyApplication.Modbus_CRC16(send, 15) & 0xff);
			send[16] = (byte) (MyApplication.Modbus_CRC16(send, 15) >> 8 & 0xff);
			String data = "";
			for (int i = 0; i < 17; i++) {
				String string_temp = Integer.toHexString(0xff & send[i]);
				if (string_temp.length() == 1) {
					data += "0";
				}
				data += string_temp;
			}
			System.out.println(data);
			JsonObject jo1 = new JsonObject();
			jo1.addProperty(api_id, DVRequestID.PASSTHROUGH);
			jo1.addProperty(command, "passthrough");
			jo1.addProperty("mac", selectDeviceMac);
			jo1.addProperty("format", "string");
			jo1.addProperty("data", data);

			String SendCmd = jo1.toString();
			String RecvResult = mBlNetwork.requestDispatch(SendCmd);// 发送指令
			JsonObject jo3 = new JsonParser().parse(RecvResult).getAsJsonObject();
			System.out.println(jo3.toString());
			if (jo3.get("code").getAsInt() == 0) {
				System.out.println("参数写入成功");
				String data1 = jo3.get("data").getAsString();
				ret = new byte[data1.length() / 2];
				for (int j = 0; j < data1.length() / 2; j++)
					ret[j] = (byte) Integer.parseInt(data1.substring(j * 2, j * 2 + 2), 16);
				// The lock register is written only after the parameter write has been confirmed.
				// The screen closes only when the lock write is confirmed too; otherwise retry is offered.
				if(MyApplication.Modbus_CRC16(ret, ret.length - 2) == ((0xff&ret[ret.length-1])<<8|0xff&ret[ret.length-2]) && SyncLock()) { //锁定设置
					System.out.println("校验正确");
					
					finish();
				}
				else {
					System.out.println("参数写入失败");
					System.out.println("参数写入失败");
					AlertDialog.Builder dialog = new AlertDialog.Builder(context).setTitle(getString(R.string.advance_setting_retry_title));
					// Retry only closes this dialog and the screen stays open; pressing back or
					// return again calls Synchronize and resends everything.
					dialog.setPositiveButton(getString(R.string.advance_setting_retry), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							
						}
					});
					// Cancel leaves the screen without another attempt; if only SyncLock failed,
					// the parameter block has already been written.
					dialog.setNegativeButton(getString(R.string.advance_setting_cancel), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							finish();
						}
					});
					AlertDialog alertDialog = dialog.create();					
					alertDialog.show();
				}
			} 
			else {
				System.out.println("参数写入失败");
				// Shown when the passthrough reports a non-zero code; nothing in the fields or the
				// shared buffer changes.
				AlertDialog.Builder dialog = new AlertDialog.Builder(context).setTitle(getString(R.string.advance_setting_retry_title));
				dialog.setPositiveButton(getString(R.string.advance_setting_retry), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						
					}
				});
				dialog.setNegativeButton(getString(R.string.advance_setting_cancel), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						finish();
					}
				});
				AlertDialog alertDialog = dialog.create();
				alertDialog.show();
			}

		} else {// 参数不合法，请重新输入
			// Raised when a limit pair is out of order; no frame is sent and the screen stays open
			// for correction.
			AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(getString(R.string.advance_setting_parameter_error));
			builder.setMessage(getString(R.string.advance_setting_message));

			builder.setPositiveButton(getString(R.string.advance_setting_ok), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {

				}
			});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}

	}

	/**
	 * Must run after findView; it wires both title buttons, the four spinners and the five
	 * editable text views.
	 */
	private void setListener() {
		mReturnButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Synchronize();
			}
		});
		mRefreshButton.setOnClickListener(new View.OnClickListener() {//刷新
			public void onClick(View v) {
				Refresh();
			}
		});
		// Each spinner listener stores the selected position in its field so that initView and
		// SyncLock see the user's choice.
		spinner_dif.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				dif = (byte) arg2;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		spinner_fanMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				fanMode = (byte) arg2;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		spinner_freMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				freMode = (byte) arg2;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		spinner_lockState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				lockState = (byte) arg2;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// Each text view sets txt_no, the target view and the label prefix before calling
		// setting_temp, which reads all three; changing this order would make the dialog show and
		// store the wrong value.
		txt_sh1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				txt_no = 0;
					txt_set_temp = (TextView) findViewById(R.id.txt_sh1);
					set_temps = getString(R.string.advance_setting_sh1_text);
					setting_temp();
				
			}
		});
		txt_sl1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				txt_no = 1;
					txt_set_temp = (TextView) findViewById(R.id.txt_sl1);
					set_temps = getString(R.string.advance_setting_sl1_text);
					setting_temp();
				
			}
		});
		txt_sh2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				txt_no = 2;
					txt_set_temp = (TextView) findViewById(R.id.txt_sh2);
					set_temps = getString(R.string.advance_setting_sh2_text);
					setting_temp();
				
			}
		});
		txt_sl2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				txt_no = 3;
					txt_set_temp = (TextView) findViewById(R.id.txt_sl2);
					set_temps = getString(R.string.advance_setting_sl2_text);
					setting_temp();
				
			}
		});
		txt_adj.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				txt_no = 4;
					txt_set_temp = (TextView) findViewById(R.id.txt_adj);
					set_temps = getString(R.string.advance_setting_adj_text);
					setting_temp();
				
			}
		});
	}
}
