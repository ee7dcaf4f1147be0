/*
 * Shows and controls one networked air-conditioner unit picked from a device list. It talks to the
 * unit by sending hex-encoded Modbus frames through BLNetwork.requestDispatch inside JSON
 * passthrough requests. Each device action (power, key lock, fan speed, mode, setpoint, clock
 * sync, status read) runs on a worker thread. That thread builds a frame with a CRC16, sends it,
 * parses the JSON reply, checks the reply frame with crcMatches, and posts a message code to one
 * of two main-thread handlers. Query and Refresh fill the shared status bytes in
 * MyApplication.ret, and initView decodes them into static fields and redraws every widget. Click
 * handlers build their next command from those static fields, so a successful read and redraw must
 * come before later commands can carry current values.
 */
package com.dorlalia.airConditioner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.format.Time;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import cn.com.broadlink.blnetwork.BLNetwork;

import com.dorlalia.airConditioner.DVconstant.DVRequestID;
import com.dorlalia.airConditioner.modbus.MyApplication;
import com.dorlalia.airConditioner.modbus.TimeSchedule;
import com.dorlalia.airConditioner.view.Dialog.ActionSheetDialog;
import com.dorlalia.airConditioner.view.Dialog.ActionSheetDialog.OnSheetItemClickListener;
import com.dorlalia.airConditioner.view.Dialog.ActionSheetDialog.SheetItemColor;
import com.dorlalia.airConditioner.view.OnCallbackInterface;
import com.dorlalia.airConditioner.view.SeekArc;
import com.dorlalia.airConditioner.view.SeekArc.OnSeekArcChangeListener;
import com.dorlalia.airConditioner.view.SyncHorizontalScrollView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements OnCallbackInterface so the horizontal device tab strip, which gets this activity as
 * its callback in initDeviceListBtn, can call callRefresh when the user picks another device.
 */
public class ControlDeviceActivity extends Activity  implements OnCallbackInterface
{
	
	private ImageButton mReturnButton,mRefreshButton;
	private LinearLayout ll_power,ll_mode,ll_speed,ll_lock,ll_time,ll_setting,ll_time_schedule;
	private LinearLayout ll_misc;						//控制区域
	private ImageView img_power,img_mode,img_lock,img_speed,img_temp_sub,img_temp_add;
	private TextView txt_mode;
	private ImageView img_valve;
	private TextView txt_set_temp0,txt_set_temp,txt_pv1;
	private TextView txt_timer1,txt_timer2,txt_timer3,txt_timer4;
	private TextView txt_time,txt_week;
	private TextView tv_title;
	
	private SeekArc myArcView;
	private LinearLayout ll_device_list;
    /**
     * Network client taken from MyApplication in onCreate. requestDispatch is a blocking call that
     * returns the JSON reply as a string. The command paths call it from worker threads; findView
     * calls it once during onCreate through getStateDeviceByMac.
     */
    private  BLNetwork mBlNetwork;
    private Context context=this;
    /**
     * JSON key names for the request id and the command name. Every request builder in this class
     * uses these two fields, so the keys are spelled the same in each request.
     */
    private String api_id="api_id";
    private String command="command";
    private ProgressBar progressbar;

    // msg,用于发送状态信息
    final int progress_msg = 0x1111;
    /**
     * Codes for myHandler. The high byte groups an action by name (power, fan speed, setpoint,
     * refresh, lock, mode, clock) and the low byte the outcome. The result cases hide the progress
     * bar and show the refresh button again; progress_msg does the reverse.
     */
    final int power_on_msg = 0x0101;
    final int power_off_msg = 0x0102;
    final int power_fail_msg = 0x0103;
    final int mini_wind_msg = 0x0201;
    final int middle_wind_msg = 0x0202;
    final int big_wind_msg = 0x0203;
    final int auto_wind_msg = 0x0204;
    final int wind_fail_msg = 0x0205;
    final int sv_msg1 = 0x0301;
    final int sv_msg2 = 0x0302;
    final int sv_msg3 = 0x0303;
    final int refresh_msg1 = 0x0401;
    final int refresh_msg2 = 0x0402;
    final int refresh_msg3 = 0x0403;
    final int remote_msg1 = 0x0501;
    final int remote_msg2 = 0x0502;
    final int remote_msg3 = 0x0503;
    final int mode_cool_msg = 0x0601;
    final int mode_heat_msg = 0x0602;
    final int mode_wind_msg = 0x0603;
    final int mode_fail_msg = 0x0604;
    final int time_msg1 = 0x0701;
    final int time_msg2 = 0x0702;
    final int time_msg3= 0x0703;

    public byte[] ret;

    /**
     * Decoded copy of the status bytes, filled by initView from MyApplication.ret. They are
     * static, so the values outlive this activity instance, and worker threads read them when they
     * build commands.
     */
    private static int sv;
    public static String selectDeviceMac;
    private static int power;					//开关机标志
    private static int lock;					//键盘锁标志
    private static int lockState;				//键盘锁默认状态
    private static int valve,controlMode,windSpeed,pv;	//模式，风速
    /**
     * sh1/sl1 bound the setpoint in every mode except 3, and sh2/sl2 bound it in mode 3.
     * Throughout the class the arc's progress is the setpoint minus the active lower bound.
     */
    private static int adj,sh1,sl1,sh2,sl2,fanMode,freMode,dif;		//设置的温度
    /**
     * The hour fields keep bit 7 as the slot's enable flag after decoding; disp_time_schedule
     * strips the flag from these same static fields.
     */
    private static int closeHour1,closeMinute1,openHour1,openMinute1,closeHour2,closeMinute2,openHour2,openMinute2;
    private static int hour,minute,second,week,loop;
    InputCheck_TimerTask inputcheck_timertask;

    /**
     * True when the device was reported OFFLINE at start or a read failed with code -3 or -7.
     * initView then shows fixed placeholders instead of decoding MyApplication.ret. A successful
     * Query or Refresh sets it back to false.
     */
    private boolean isOff;
    /**
     * Tab index of the selected device, set by matching MACs in initDeviceListBtn. It stays 0 if
     * no entry matches.
     */
    private int intButtonIndex = 0; //第几个按钮
	/**
	 * Last transport code returned by any request in this class. Worker threads write it;
	 * myHandler2 reads it on the main thread to choose the failure text or the offline handling.
	 */
	private int errorCode = 0;
	private Button btn_room;
	LinkedList<Button> btns = new LinkedList();
	private SyncHorizontalScrollView syncHorizontalScrollView;
	/**
	 * Pixel sizes for the setpoint text with power on and with power off. The layout listener
	 * computes them once from the arc's size, so both are 0 until the first layout has run.
	 */
	private float txt_set_temp_on_TextSize;
	private float txt_set_temp_off_TextSize;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);  
    	// When the system recreates the activity from a saved bundle, the whole process is killed
    	// instead of restoring, so this screen never resumes from saved state.
    	if(savedInstanceState != null)
    	{
			Process.killProcess(Process.myPid());
		}
    	System.out.println("ControlDeviceActivity onCreate");
    	requestWindowFeature(Window.FEATURE_NO_TITLE);			//隐藏标题栏目
    	setContentView(R.layout.control_device_layout7_lrf);
    	//初始化参数
    	mBlNetwork = MyApplication.mBlNetwork;	
    	// Kept in a static field as well, because the command threads and the request builders
    	// read selectDeviceMac rather than MyApplication.
    	selectDeviceMac = MyApplication.selectDeviceMac;	
    	//初始化控件
        findView();
        //初始化标签
        initDeviceListBtn();
        //设置监听器，设备列表单独封装与响应动作一起 
        setListener();  
 
        inputcheck_timertask = new InputCheck_TimerTask();
        
        // Created on the main thread in onCreate, so this handler runs on the main looper, and
        // worker threads post to it when they need to change views. The success cases for fan
        // speed and mode also start a new Refresh thread, so the whole screen is redrawn from
        // freshly read device bytes after the icon changes.
        myHandler = new Handler()
        {
    		//重写消息处理函数
    		@Override
    		public void handleMessage(Message msg)
    		{
    			switch(msg.what)
    			{
    				case power_on_msg:	 
    					progressbar.setVisibility(View.GONE);
    					mRefreshButton.setVisibility(View.VISIBLE);
    					img_power.setImageResource(R.drawable.btn_power);
    					break;
    				case power_off_msg:	 
    					progressbar.setVisibility(View.GONE);
    					mRefreshButton.setVisibility(View.VISIBLE);
    					img_power.setImageResource(R.drawable.power2_off);
    					break;
    				case power_fail_msg:	
    					progressbar.setVisibility(View.GONE);
    					mRefreshButton.setVisibility(View.VISIBLE);
    					Toast.makeText(ControlDeviceActivity.this, getString(R.string.control_device_poweron_fail), Toast.LENGTH_SHORT).show();
    					break;
    				case mini_wind_msg:	 
    					progressbar.setVisibility(View.GONE);
    					mRefreshButton.setVisibility(View.VISIBLE);
    					// The icon is set at once from the accepted command. The Refresh thread
    					// later posts refresh_msg1, which redraws everything from the bytes it
    					// read again.
    					new Thread() { public void run() { Refresh(); } }.start();
    					img_speed.setImageResource(R.drawable.mini_wind);
    					break;
    				case middle_wind_msg:	 
    					progressbar.setVisibility(View.GONE);
    					mRefreshButton.setVisibility(View.VISIBLE);
    					new Thread() { public void run() { Refresh(); } }.start();
    					img_speed.setImageResource(R.drawable.middle_wind);
    					break;
    				case big_wind_msg:	 
    					progressbar.setVisibility(View.GONE);
    					mRefreshButton.setVisibility(View.VISIBLE);
    					new Thread() { public void run() { Refresh(); } }.start();
    					img_speed.setImageResource(R.drawable.big_wind);
    					break;
    				case auto_wind_msg:	 
    					progressbar.setVisibility(View.GONE);
    					mRefreshButton.setVisibility(View.VISIBLE);
    					new Thread() { public void run() { Refresh(); } }.start();
    					img_speed.setImageResource(R.drawable.auto_wind);
    					break;
    				case wind_fail_msg:	   
    					mRefreshButton.setVisibility(View.VISIBLE);
    					progressbar.setVisibility(View.GONE);
    					Toast.makeText(ControlDeviceActivity.this, R.string.control_device_speed_fail, Toast.LENGTH_SHORT).show();
    					break;
    				case sv_msg1:
    					progressbar.setVisibility(View.GONE);
    					mRefreshButton.setVisibility(View.VISIBLE);
    					break;
    				case sv_msg3:	 
    					progressbar.setVisibility(View.GONE);
    					mRefreshButton.setVisibility(View.VISIBLE);
    					Toast.makeText(ControlDeviceActivity.this, R.string.control_device_sv_fail, Toast.LENGTH_SHORT).show();
    					break;
    				// Posted by Refresh only after it has copied new bytes into MyApplication.ret,
    				// so initView decodes current data here.
    				case refresh_msg1:	
    					//界面更新
    					initView();
    					progressbar.setVisibility(View.GONE);
    					mRefreshButton.setVisibility(View.VISIBLE);
    					break;
    				case refresh_msg3:	 
    					progressbar.setVisibility(View.GONE);
    					mRefreshButton.setVisibility(View.VISIBLE);
    					Toast.makeText(ControlDeviceActivity.this, getString(R.string.control_device_refresh_fail), Toast.LENGTH_SHORT).show();
    					break;
    				case remote_msg1:	 
    					progressbar.setVisibility(View.GONE);
    					mRefreshButton.setVisibility(View.VISIBLE);
    					img_lock.setImageResource(R.drawable.off);
    					break;
    				case remote_msg2:	 
    					progressbar.setVisibility(View.GONE);
    					mRefreshButton.setVisibility(View.VISIBLE);
    					img_lock.setImageResource(R.drawable.on);
    					break;
    				case remote_msg3:	 
    					progressbar.setVisibility(View.GONE);
    					mRefreshButton.setVisibility(View.VISIBLE);
    					Toast.makeText(ControlDeviceActivity.this, getString(R.string.control_device_lock_fail), Toast.LENGTH_SHORT).show();
    					break;
    				case mode_cool_msg:	 
    					progressbar.setVisibility(View.GONE);
    					mRefreshButton.setVisibility(View.VISIBLE);
    					new Thread() { public void run() { Refresh(); } }.start();
    					img_mode.setImageResource(R.drawable.cool);
    					break;
    				case mode_heat_msg:	
    					progressbar.setVisibility(View.GONE);
    					mRefreshButton.setVisibility(View.VISIBLE);
    					new Thread() { public void run() { Refresh(); } }.start();
    					img_mode.setImageResource(R.drawable.heat);
    					break;
    				case mode_wind_msg:	 
    					progressbar.setVisibility(View.GONE);
    					mRefreshButton.setVisibility(View.VISIBLE);
    					new Thread() { public void run() { Refresh(); } }.start();
    					img_mode.setImageResource(R.drawable.wind);
    					break;
    				case mode_fail_msg:
    					progressbar.setVisibility(View.GONE);
    					mRefreshButton.setVisibility(View.VISIBLE);
    					Toast.makeText(ControlDeviceActivity.this, getString(R.string.control_device_mode_fail), Toast.LENGTH_SHORT).show();
    					break;
    				// The ll_time thread sets hour, minute and week from the phone clock before it
    				// posts this. A minute below 10 gets a leading zero, so hour 9 and minute 5
    				// show as 9:05.
    				case time_msg1:	 
    					progressbar.setVisibility(View.GONE);
    					mRefreshButton.setVisibility(View.VISIBLE);
    					if(minute<10)
    					{
    						txt_time.setText(hour+":0"+minute);
    					}
    					else
    					{
    						txt_time.setText(hour+":"+minute);
    					}
    	    			// week runs from 1 = Monday to 7 = Sunday, the same numbering that the
    	    			// clock-sync thread sends. Any other value leaves the old weekday text in
    	    			// place.
    	    			switch(week)
    					{
    						case 1:
        						txt_week.setText(R.string.week_mon);
        						break;
    						case 2:
    	    					txt_week.setText(R.string.week_tue);
    	    					break;
    	    					
    						case 3:
        						txt_week.setText(R.string.week_wed);
        						break;
    						case 4:
    	    					txt_week.setText(R.string.week_thu);
    	    					break;
    						case 5:
        						txt_week.setText(R.string.week_fri);
        						break;
    						case 6:
    	    					txt_week.setText(R.string.week_sat);
    	    					break;
    						case 7:
        						txt_week.setText(R.string.week_sun);
        						break;
    						default:
        						break;
    					}
    					Toast.makeText(ControlDeviceActivity.this, R.string.control_device_time_suc, Toast.LENGTH_SHORT).show();
    					break;
    				case time_msg2:	 
    					progressbar.setVisibility(View.GONE);
    					mRefreshButton.setVisibility(View.VISIBLE);
    					break;
    				case time_msg3:	 
    					progressbar.setVisibility(View.GONE);
    					mRefreshButton.setVisibility(View.VISIBLE);
    					Toast.makeText(ControlDeviceActivity.this, R.string.control_device_time_fail, Toast.LENGTH_SHORT).show();
    					break;
    				// Each command thread and Refresh post this first, so the spinner replaces the
    				// refresh button while a request is in flight.
    				case progress_msg:	 
    					progressbar.setVisibility(View.VISIBLE);
    					mRefreshButton.setVisibility(View.GONE);
    					break;
    			}
    		}
    	};
    
    	// Receives the results of Query and of failed Refresh calls. 0x0103 is posted when code
    	// was 0 but the reply was too short or failed its CRC, so errorCode is normally 0 there
    	// and the default query-fail text is shown. 0x0104 is posted when the request returned a
    	// nonzero code, which picks one of the specific texts below.
    	myHandler2 = new Handler()
    	{
    		@Override
    		public void handleMessage(Message msg)
    		{
    			switch(msg.what)
    			{
    				case 0x0101:	//显示进度
    					progressbar.setVisibility(View.VISIBLE);
    					break;
    				case 0x0102:	//查询成功
    					progressbar.setVisibility(View.GONE);
    					//界面更新
    					initView();
    					break;
    				case 0x0103:	//查询失败
    					progressbar.setVisibility(View.GONE);
    					String str = getString(R.string.control_device_query_fail);
						// The break inside the -3 and -7 branches leaves the whole switch, so
						// these two codes show no alert. Instead they write a status string over
						// the setpoint, grey out the controls and redraw with the isOff
						// placeholders.
						if (errorCode == -1) {
							str = getString(R.string.probe_list_code_error_1);
						} else if (errorCode == -2) {
							str = getString(R.string.probe_list_code_error_2);
						} else if (errorCode == -3) {
							disable(R.string.new_off_line);
							isOff = true;
							initView();
							break;
						} else if (errorCode == -4) {
							str = getString(R.string.probe_list_code_error_4);
						} else if (errorCode == -5) {
							str = getString(R.string.probe_list_code_error_5);
						} else if (errorCode == -6) {
							str = getString(R.string.probe_list_code_error_6);
						} else if (errorCode == -7) {
							disable(R.string.reset);
							isOff = true;
							initView();
							break;
						} else {
							str = getString(R.string.control_device_query_fail);
						}

						// The builder uses the context field, which refers to this activity. The
						// positive button has no listener, so pressing it only dismisses the
						// dialog.
						AlertDialog.Builder alert = new AlertDialog.Builder(context)
								.setTitle(R.string.hint).setMessage(str);
						alert.setPositiveButton(getString(R.string.yes),
								null);
						alert.create().show();
    					break;
    				// Same mapping as 0x0103, but errorCode here holds the nonzero code from the
    				// failed request, so the specific texts and the offline handling for -3 and -7
    				// apply.
    				case 0x0104:	//查询失败
    					progressbar.setVisibility(View.GONE);
    					String str1 = getString(R.string.control_device_query_fail);
						if (errorCode == -1) {
							str1 = getString(R.string.probe_list_code_error_1);
						} else if (errorCode == -2) {
							str1 = getString(R.string.probe_list_code_error_2);
						} else if (errorCode == -3) {
							disable(R.string.new_off_line);
							isOff = true;
							initView();
							break;
						} else if (errorCode == -4) {
							str1 = getString(R.string.probe_list_code_error_4);
						} else if (errorCode == -5) {
							str1 = getString(R.string.probe_list_code_error_5);
						} else if (errorCode == -6) {
							str1 = getString(R.string.probe_list_code_error_6);
						} else if (errorCode == -7) {
							disable(R.string.reset);
							isOff = true;
							initView();
							break;
						} else {
							str1 = getString(R.string.control_device_query_fail);
						}

						AlertDialog.Builder alert1 = new AlertDialog.Builder(context)
								.setTitle(R.string.hint).setMessage(str1);
						alert1.setPositiveButton(getString(R.string.yes),
								null);
						alert1.create().show();
    					break;
    				}
    		}
    	};
	}
    
    /**
     * Draws the cached bytes at once, then reads the device again in the background. This runs on
     * every return to the screen, including coming back from the schedule and advanced-settings
     * screens, so their changes show up after the reload.
     */
    @Override
    protected void onResume()
    {
    	System.out.println("ControlDeviceActivity onResume");
        //界面更新
        initView();
		// Refresh blocks on the network, so it runs on its own thread and reports through
		// myHandler, and through myHandler2 on failure.
		new Thread() { public void run() { Refresh(); } }.start();
        super.onResume();
    }
        
	/**
	* Function: 初始化控件
	*
	*/
    private void findView()
    {
        mReturnButton = (ImageButton)findViewById(R.id.btn_return);
        mRefreshButton = (ImageButton)findViewById(R.id.btn_refresh);
        
        progressbar = (ProgressBar)findViewById(R.id.progressBar1);
        
        txt_set_temp0 = (TextView)findViewById(R.id.txt_set_temp111);
        txt_set_temp = (TextView)findViewById(R.id.txt_set_temp);
        txt_pv1 = (TextView)findViewById(R.id.txt_set_temp1);    
        
        txt_timer1 = (TextView)findViewById(R.id.txt_period_time1);    
        txt_timer2 = (TextView)findViewById(R.id.txt_period_time2);  
        txt_timer3 = (TextView)findViewById(R.id.txt_period_time3);  
        txt_timer4 = (TextView)findViewById(R.id.txt_period_time4);  
        
        period_time1 = (ImageView)findViewById(R.id.period_time1);    
        period_time2 = (ImageView)findViewById(R.id.period_time2);  
        period_time3 = (ImageView)findViewById(R.id.period_time3);  
        period_time4 = (ImageView)findViewById(R.id.period_time4);  
        
        
        ll_time_schedule = (LinearLayout)findViewById(R.id.ll_time_schedule);
        
        ll_max = (LinearLayout)findViewById(R.id.control_max);
        
        ll_misc = (LinearLayout)findViewById(R.id.ll_misc);
        
        ll_power = (LinearLayout)findViewById(R.id.ll_power);
        ll_setting = (LinearLayout)findViewById(R.id.ll_setting);
        ll_mode = (LinearLayout)findViewById(R.id.ll_mode);
        ll_speed = (LinearLayout)findViewById(R.id.ll_speed);
        ll_lock = (LinearLayout)findViewById(R.id.ll_lock);
        ll_time = (LinearLayout)findViewById(R.id.ll_time);
        
        img_power = (ImageView)findViewById(R.id.img_power);
        img_mode = (ImageView)findViewById(R.id.img_mode);
        img_lock = (ImageView)findViewById(R.id.img_lock);
        txt_mode = (TextView)findViewById(R.id.txt_mode);
        
        img_speed = (ImageView)findViewById(R.id.img_speed);
        img_temp_sub = (ImageView)findViewById(R.id.img_temp_sub);
        img_temp_add = (ImageView)findViewById(R.id.img_temp_add);
        
        txt_time = (TextView)findViewById(R.id.txt_time);
        txt_week = (TextView)findViewById(R.id.txt_week);
        
        img_valve = (ImageView)findViewById(R.id.img_valve);
        
        tv_title = (TextView) findViewById(R.id.title);
        
        myArcView = (SeekArc) findViewById(R.id.myArcView);
        
        ll_device_list = (LinearLayout) findViewById(R.id.ll_device_list);
        syncHorizontalScrollView = (SyncHorizontalScrollView) findViewById(R.id.syncHorizontalScrollView);
        
        // The arc has no size until its first layout, so the text sizes are derived from it in a
        // global layout listener instead of here.
        myArcView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressLint("NewApi")
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// The listener removes itself first, so later layouts do not rescale the text. The
				// older method name is needed below Jelly Bean.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					myArcView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				} else {
					myArcView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
				
				int width = myArcView.getWidth();
				int height = myArcView.getHeight();
				// All sizes scale with the smaller side of the arc, so the text still fits a
				// non-square view.
				int min = Math.min(width,height);
				System.out.println("GlobalLayoutListener:" + width);
				System.out.println("GlobalLayoutListener:" + height);
				//调整字体大小
				txt_set_temp0.setTextSize(TypedValue.COMPLEX_UNIT_PX,min*15/200*0.9f);
				txt_set_temp.getPaint();
				// The integer part runs before the float factor. For min = 400, min*73/200 is 146,
				// which gives 0.8*146 = 116.8 px with power on and 146*0.45 = 65.7 px with power
				// off. The caption above gets 400*15/200 = 30, times 0.9 = 27 px.
				txt_set_temp_on_TextSize = 0.8f*(min*73/200);
				txt_set_temp_off_TextSize = (min*73/200)*0.45f;
				// The power state at layout time picks which of the two sizes is applied first;
				// after that, enable and disable switch between the stored sizes.
				if(power == 0){
					txt_set_temp.setTextSize(TypedValue.COMPLEX_UNIT_PX,txt_set_temp_off_TextSize);
				} else {
					txt_set_temp.setTextSize(TypedValue.COMPLEX_UNIT_PX,txt_set_temp_on_TextSize);
				}
				// For min = 400 this is 400*22/200 = 44, times 0.6 = 26.4 px.
				txt_pv1.setTextSize(TypedValue.COMPLEX_UNIT_PX,min*22/200*0.6f);
			}
        });
        
        // A blocking status request made during onCreate. A reply without a status field returns
        // an empty string, which counts as online here.
        if(getStateDeviceByMac().equals("OFFLINE")){
        	disable(R.string.new_off_line);
        	isOff = true;
        } else {
        	isOff = false;
        }
    }

    /**
     * Redraws the whole screen. With isOff set it shows fixed placeholders. Otherwise it decodes
     * MyApplication.ret into the static fields, which needs that array to hold at least 31 bytes,
     * since index 30 is read.
     */
    private void initView()
    {
    	if(isOff)
		{
			img_power.setImageResource(R.drawable.power2_off);
			img_valve.setVisibility(View.GONE);
			img_mode.setImageResource(R.drawable.wind);
			img_speed.setImageResource(R.drawable.mini_wind);
			img_lock.setImageResource(R.drawable.off);
			txt_timer1.setText("00:00"); 		
			txt_timer2.setText("00:00");		
			txt_timer3.setText("00:00");							
			txt_timer4.setText("00:00"); 		
			txt_time.setText("00:00");
			txt_week.setText(R.string.week_mon);
			progressbar.setVisibility(View.GONE);
			// Uses the power-off size so that the status string written by disable fits the text
			// area.
			txt_set_temp.setTextSize(TypedValue.COMPLEX_UNIT_PX,txt_set_temp_off_TextSize); 
		}
        else
        {
        	//解包
        	lockState = (byte)(MyApplication.ret[3]&0x0F);
        	// The high nibble of ret[3] is the lock flag. The low nibble, read just above, is kept
        	// so the power and lock commands can send it back unchanged.
        	lock = (byte)(MyApplication.ret[3]>>4);
        	// ret[4] holds power in bit 0 and the valve flag in bit 4; for example, 0x11 gives
        	// power 1 and valve 1.
        	power = (byte)(MyApplication.ret[4]&0x01);
        	valve = (byte)(MyApplication.ret[4]>>4&0x01);
        	// Bytes 5 to 20 map one to one onto mode, fan speed, current temperature, setpoint,
        	// the two limit pairs and the device clock. Index 21 is not read here.
        	controlMode = MyApplication.ret[5];
        	windSpeed = MyApplication.ret[6];
        	pv  = MyApplication.ret[7];
        	sv = MyApplication.ret[8];
        	dif = MyApplication.ret[9];
        	adj = (byte)(MyApplication.ret[10]>127? -(256-MyApplication.ret[10])/10:MyApplication.ret[10]/10);
        	sh1 = MyApplication.ret[11];
        	sl1  = MyApplication.ret[12];
        	sh2 = MyApplication.ret[13];
        	sl2 = MyApplication.ret[14];
        	fanMode  = MyApplication.ret[15];
        	freMode = MyApplication.ret[16];
        	hour = MyApplication.ret[17];
        	minute  = MyApplication.ret[18];
        	second = MyApplication.ret[19];
        	week = MyApplication.ret[20];
        	
        	loop  = MyApplication.ret[22];
        	// The schedule hours are masked with 0xFF, so an enabled hour byte 0x88 becomes 136
        	// rather than -120, and disp_time_schedule can test it against 0x80.
        	openHour1 = MyApplication.ret[23]&0xFF;
        	openMinute1 = MyApplication.ret[24];
        	closeHour1 = MyApplication.ret[25]&0xFF;
        	closeMinute1 = MyApplication.ret[26];
        	openHour2 = MyApplication.ret[27]&0xFF;
        	openMinute2 = MyApplication.ret[28];
        	closeHour2 = MyApplication.ret[29]&0xFF;
        	closeMinute2 = MyApplication.ret[30];
        	
        	progressbar.setVisibility(View.GONE);
        	String strTemp = pv + "";
        	
        	float pt = pv;
        	// Mode 3 uses the sl2..sh2 range for the arc and every other mode uses sl1..sh1. The
        	// step buttons, the arc listener and Set_Temp_Thread choose the lower bound by the
        	// same test.
        	if(controlMode == 3 ){
        		if(sv >= sl2&&sv<=sh2){
            		// Arc progress is the offset from the lower limit. With limits 16 to 30 and
            		// setpoint 24 the arc gets max 14 and progress 8.
            		myArcView.setMax(sh2-sl2);  			// 设置最大值
	            	myArcView.setProgress(sv-sl2);
	        		myArcView.setEnabled(true);
            	} else {
            		// When the setpoint lies outside the limits, each failed check adds its own
            		// sentence, and the dialog is shown on every redraw that takes this branch.
            		// The arc falls back to a 0 to 30 scale.
            		String strs = "";
        			if (sl2 >= sh2){
        				strs = getString(R.string.remind_svh_error) + sh2 + getString(R.string.remind_svh_svlerror) + sl2 + getString(R.string.remind_sv_degree);
        			}
        			
        			if (sv < sl2) {
        				strs += getString(R.string.remind_sv) + sv + getString(R.string.remind_sv_svlerror) + sl2 + getString(R.string.remind_sv_degree);
        			}

        			if (sv > sh2 ) {
        				strs += getString(R.string.remind_sv) + sv + getString(R.string.remind_sv_svherror) + sh2 + getString(R.string.remind_sv_degree);
        			}
        			strs += getString(R.string.remind_reset);
        			AlertDialog.Builder builder2 = new AlertDialog.Builder(context).setTitle(getString(R.string.remind_title));
        			builder2.setMessage(strs);
        			builder2.setPositiveButton(getString(R.string.yes),
        			null);
        			builder2.create().show();
        			myArcView.setMax(30);  			// 设置最大值
        			myArcView.setProgress(sv-sl2);
        			myArcView.setEnabled(true);
            	}
        		
        		// The current-temperature marker uses the same offset. A reading below the lower
        		// limit is pinned to the start of the arc, so 12 with limit 16 gives 0, while the
        		// label still shows 12.
        		if (pt >= sl2) {
        			myArcView.setTemp(pt - sl2, "" + strTemp);
        		} else {
        			myArcView.setTemp(0, "" + strTemp);
        		}
        	} else {
        		// Same range handling as the mode-3 branch above, using the sl1..sh1 pair.
        		if(sv >= sl1&&sv<=sh1){
        			myArcView.setMax(sh1-sl1);  			// 设置最大值
        			myArcView.setProgress(sv-sl1);
        			myArcView.setEnabled(true);
        		} else {
        			String strs = "";
        			if (sl1 >= sh1){
        				strs = getString(R.string.remind_svh_error) + sh1 + getString(R.string.remind_svh_svlerror) + sl1 + getString(R.string.remind_sv_degree);
        			}
        			
        			if (sv < sl1) {
        				strs += getString(R.string.remind_sv) + sv + getString(R.string.remind_sv_svlerror) + sl1 + getString(R.string.remind_sv_degree);
        			}

        			if (sv > sh1 ) {
        				strs += getString(R.string.remind_sv) + sv + getString(R.string.remind_sv_svherror) + sh1 + getString(R.string.remind_sv_degree);
        			}
        			strs += getString(R.string.remind_reset);
        			AlertDialog.Builder builder2 = new AlertDialog.Builder(context).setTitle(getString(R.string.remind_title));
        			builder2.setMessage(strs);
        			builder2.setPositiveButton(getString(R.string.yes),
        			null);
        			builder2.create().show();
        			myArcView.setMax(30);  			// 设置最大值
        			myArcView.setProgress(sv-sl1);
        			myArcView.setEnabled(true);
        		}
        		
        		if (pt >= sl1) {
        			myArcView.setTemp(pt - sl1, ""+ strTemp);
    			} else {
    				myArcView.setTemp(0, ""+ strTemp);
    			}
        	}
        	
        	disp_time_schedule();							//显示定时器时间
        	
        	if(lock == 0)
        	{
        		img_lock.setImageResource(R.drawable.off);
        	}
        	else
        	{
        		img_lock.setImageResource(R.drawable.on);		
        	}
        	
        	// With power off, the setpoint number is replaced by the close string and the controls
        	// are greyed out. With power on they are enabled again and the setpoint number is
        	// shown.
        	if(power == 0)
        	{
        		disable(R.string.close);
        		img_power.setImageResource(R.drawable.power2_off);
        	}
            else
            {
            	enable();	
            	txt_set_temp.setText(sv+"");
            	img_power.setImageResource(R.drawable.btn_power);
            }
    		// The valve icon appears only while bit 4 of ret[4] is set.
    		if(valve == 1)
        	{
                img_valve.setImageResource(R.drawable.valve);
                img_valve.setVisibility(View.VISIBLE);
        	}
            else
            {
            	img_valve.setVisibility(View.GONE);	
            }

        	// Any mode code other than 1, 2 or 3 falls back to the cool icon.
        	switch(controlMode)
            {
                case 3: // heat
                {
                    img_mode.setImageResource(R.drawable.heat);
                    break;
                }
                case 2: // cool
                {
                    img_mode.setImageResource(R.drawable.cool);
                    break;
                }
                case 1: // wind
                {
                    img_mode.setImageResource(R.drawable.wind);
                    break;
                }
                default:
                {
                    img_mode.setImageResource(R.drawable.cool);
                    break;
                }
            }

            // Any fan-speed code outside 1 to 4 falls back to the auto icon.
            switch(windSpeed)
            {
                case 4: // auto
                {
                    img_speed.setImageResource(R.drawable.auto_wind);
                    break;
                }
                case 3: // big
                {
                    img_speed.setImageResource(R.drawable.big_wind);
                    break;
                }
                case 2: // middle
                {
                    img_speed.setImageResource(R.drawable.middle_wind);
                    break;
                }
                case 1: // mini
                {
                    img_speed.setImageResource(R.drawable.mini_wind);
                    break;
                }            
                default:
                {
                    img_speed.setImageResource(R.drawable.auto_wind);
                    break;
                }
            }

            // Same clock formatting as the time_msg1 case in myHandler, here taken from the
            // device's own clock bytes.
            if(minute < 10)
			{
            	txt_time.setText(hour+":0"+minute);
			}
			else
			{
				txt_time.setText(hour+":"+minute);
			}
			switch(week)
			{
				case 1:
    					txt_week.setText(R.string.week_mon);
    					break;
				case 2:
					txt_week.setText(R.string.week_tue);
					break;
					
				case 3:
    					txt_week.setText(R.string.week_wed);
    					break;
				case 4:
					txt_week.setText(R.string.week_thu);
					break;
				case 5:
    					txt_week.setText(R.string.week_fri);
    					break;
				case 6:
					txt_week.setText(R.string.week_sat);
					break;
				case 7:
    					txt_week.setText(R.string.week_sun);
    					break;
				default:
					break;
			}
            
            // The background shows heating or cooling only while the valve flag is set: modes up
            // to 2 give blue and mode 3 or higher gives orange. With the valve closed, the close
            // colour from resources is used.
            if(valve == 1)
            {
	        	if(controlMode <= 2) {		// cool
	        		ll_max.setBackgroundColor(Color.rgb(0, 128, 255));
	        	} else {
	        		ll_max.setBackgroundColor(Color.rgb(244, 128, 19));
	        	}
            }
            else
            {
                ll_max.setBackgroundColor(getResources().getColor(R.color.control_close));
            }
        }
	}

	/**
	* Function: 显示定期开关机时间(时间数据是短模式)
	*/
	private void disp_time_schedule()
	{
		// Each of the four slots is handled the same way. The minutes are padded to two digits,
		// and bit 7 of the hour is read as the slot's enable flag and then stripped. The flag is
		// stored in TimeSchedule, and the icon and text are dimmed to alpha 0.234375 when the slot
		// is off.
		String strHour;
		String strMinute;
		
		//打开1时间
		strMinute = Integer.toString(openMinute1);
		if(strMinute.length() == 1)
		{
			strMinute = "0" + strMinute;
		}
		// Example: the hour 0x88 (136) marks the slot enabled and shows 8, while 0x08 shows 8 but
		// disabled. The static field itself is reduced, so this method relies on initView decoding
		// the bytes again just before each call.
		if(openHour1 >= 0x80)
		{
			openHour1 -= 0x80;
			TimeSchedule.setOpen1(true);
		}
		else
		{
			TimeSchedule.setOpen1(false);
		}
		strHour = Integer.toString(openHour1);
		strHour += ":";
		strHour += strMinute;
		// Reads back the flag just stored, through TimeSchedule's public field.
		if(TimeSchedule.isOn_open1)
		{
			period_time1.setAlpha(1.0f);		
			txt_timer1.setAlpha(1.0f);
		}
		else
		{
			period_time1.setAlpha(0.234375f);		
			txt_timer1.setAlpha(0.234375f);
		}
		txt_timer1.setText(strHour); 	
		
		//关闭1时间
		strMinute = Integer.toString(closeMinute1);
		if(strMinute.length() == 1)
		{
			strMinute = "0"+strMinute;
		}
		// Same flag and format handling as slot 1, for the first close time.
		if(closeHour1 >= 0x80)
		{
			closeHour1 -= 0x80;
			TimeSchedule.setClose1(true);
		}
		else
		{
			TimeSchedule.setClose1(false);
		}
		strHour = Integer.toString(closeHour1);
		strHour += ":";
		strHour += strMinute;
		if(TimeSchedule.isOn_close1)
		{
			period_time2.setAlpha(1.0f);		
			txt_timer2.setAlpha(1.0f);
		}
		else
		{
			period_time2.setAlpha(0.234375f);		
			txt_timer2.setAlpha(0.234375f);
		}
		txt_timer2.setText(strHour);
		
		//打开2时间
		strMinute = Integer.toString(openMinute2);
		if(strMinute.length() == 1)
		{
			strMinute = "0"+strMinute;
		}
		// Same handling for the second open time.
		if(openHour2 >= 0x80)
		{
			openHour2 -= 0x80;
			TimeSchedule.setOpen2(true);
		}
		else
		{
			TimeSchedule.setOpen2(false);
		}
		strHour = Integer.toString(openHour2);
		strHour += ":";
		strHour += strMinute;
		if(TimeSchedule.isOn_open2)
		{
			period_time3.setAlpha(1.0f);		
			txt_timer3.setAlpha(1.0f);
		}
		else
		{
			period_time3.setAlpha(0.234375f);		
			txt_timer3.setAlpha(0.234375f);
		}
		txt_timer3.setText(strHour); 	

		//关闭2时间
		strMinute = Integer.toString(closeMinute2);
		if(strMinute.length() == 1)
		{
			strMinute = "0"+strMinute;
		}
		// Same handling for the second close time.
		if(closeHour2 >= 0x80)
		{
			closeHour2 -= 0x80;
			TimeSchedule.setClose2(true);
		}
		else
		{
			TimeSchedule.setClose2(false);
		}
		strHour = Integer.toString(closeHour2);
		strHour += ":";
		strHour += strMinute;
		if(TimeSchedule.isOn_close2)
		{
			period_time4.setAlpha(1.0f);		
			txt_timer4.setAlpha(1.0f);
		}
		else
		{
			period_time4.setAlpha(0.234375f);		
			txt_timer4.setAlpha(0.234375f);
		}
		txt_timer4.setText(strHour); 
	}	
	
	/**
	* Function: 设置监听器，设备列表单独封装与响应动作一起
	*
	*/
    public void setListener()
    {
    	//返回按钮响应函数
    	mReturnButton.setOnClickListener(new OnClickListener()
    	{
    		public void onClick(View v)
    		{
    			ControlDeviceActivity.this.finish();
    		}
    	});
    	
    	//更新按钮
    	mRefreshButton.setOnClickListener(new OnClickListener()
    	{
    	    @Override
    		public void onClick(View v)
    	    {	
    	    	// Manual refresh. Refresh posts its own progress message and its result messages.
    	    	new Thread() 
    	    	{
  	    		   public void run(){   	    		  
  	    			Refresh();
  	    		   }  	    		   
  	    		}.start();
    	    }
    	});
        	
    	//温度减少处理函数
    	img_temp_sub.setOnClickListener(new OnClickListener()
    	{
    	    @Override
    		public void onClick(View v)
    	    {
    	    	// The setpoint is rebuilt as the lower limit plus the arc progress. It steps down
    	    	// by one until it equals the limit; at the limit the arc keeps its progress and is
    	    	// disabled. Example: limit 16 and progress 3 give 19, which becomes 18 with
    	    	// progress 2.
    	    	int temp = 0;
				int progress = myArcView.getProgress();
				if(controlMode == 3 ){
					temp = sl2;
				} else {
					temp = sl1;
				}
				int minTemp = temp;
				temp += progress;
				if(myArcView.isEnabled()){
					if(temp > minTemp){
						temp--;
						myArcView.setProgress(progress-1);
					} else {
						myArcView.setProgress(progress);
						myArcView.setEnabled(false);
					}
				}
				
				// The text follows the power state. The temperature command is started afterwards
				// in every case, even when nothing changed.
				if(power == 0)
				{
					disable(R.string.close);
				}
	            else
	            {
	            	enable();	
	            	txt_set_temp.setText(temp+"");
	            }
				
				// Set_Temp_Thread reads the new progress from the arc itself rather than taking
				// temp from this handler.
				new Set_Temp_Thread().start();
    	    }
    	});

    	//温度增加处理函数
    	img_temp_add.setOnClickListener(new OnClickListener()
    	{
    	    @Override
    		public void onClick(View v)
    	    {
    	    	// Mirrors the decrease handler, but here the step, the display update and the send
    	    	// only happen while the arc is enabled. Reaching the upper limit clamps the value
    	    	// and disables the arc. Example: limits 16 to 30 and progress 14 give 30, which
    	    	// stays 30.
    	    	int temp = 0, maxTemp = 0;
    	    	if(controlMode == 3 ){
    	    		maxTemp = sh2;
					temp = sl2;
				} else {
					maxTemp = sh1;
					temp = sl1;
				}
    	    	int progress = myArcView.getProgress();
				if(myArcView.isEnabled()){
	    	    	temp+= progress;
					if(temp < maxTemp){
						myArcView.setProgress(progress+1);
						temp++;
					} else {
						temp = maxTemp;
						myArcView.setProgress(progress);
						myArcView.setEnabled(false);
					}

					if(power == 0)
					{
						disable(R.string.close);
					}
		            else
		            {
		            	enable();	
		            	txt_set_temp.setText(temp+"");
		            }
					
					new Set_Temp_Thread().start();
				}
    	    }
    	});
    	// Dragging only updates the number shown, in onProgressChanged. The command is sent once,
    	// in onStopTrackingTouch, when the finger lifts.
    	myArcView.setOnSeekArcChangeListener(new OnSeekArcChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekArc seekBar) {
				
				int progress = myArcView.getProgress();
				int tt = 0;
				if(controlMode == 3 ){
					tt = sl2;
				} else {
					tt = sl1;
				}
				tt += progress;
				if(power == 0) {
					disable(R.string.close);
				} else {
					enable();	
					txt_set_temp.setText(tt+"");  
				}
				new Set_Temp_Thread().start();
			}
			
			@Override
			public void onStartTrackingTouch(SeekArc seekBar) {				
			}
			
			@Override
			public void onProgressChanged(SeekArc seekBar, int progress,
					boolean fromUser) {
				// fromUser filters out the setProgress calls made by initView and by the step
				// buttons, so only real drags change the text here.
				if(fromUser){
					int tt = 0;
					if(controlMode == 3 ){
						tt = sl2;
					} else {
						tt = sl1;
					}
					
					tt += progress;
					if(power == 0)
					{
						disable(R.string.close);
					}
		            else
		            {
		            	enable();	
		            	txt_set_temp.setText(tt+"");
		            }
				}
			}
		});
    	
    	//定时长按处理函数
    	ll_time_schedule.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// A long press opens the schedule editor. Returning true consumes the press, so no
				// click is delivered after it.
				Intent intent = new Intent();

				intent.setClass(ControlDeviceActivity.this, TimeScheduleSettingActivity.class);
				ControlDeviceActivity.this.startActivity(intent);
				return true;
			}
		});
    	
    	//开关机处理函数
    	ll_power.setOnClickListener(new OnClickListener()
    	{
    	    @Override
    		public void onClick(View v)
    	    {
    	    	//开关机
				//发送开关机指令
    	    	new Thread() 
    	    	{
  	    		   // Sends an 8-byte single-register write to register 0. The high data byte keeps
  	    		   // the lock flag and lock default, and the low data byte is the inverse of the
  	    		   // current power flag.
  	    		   public void run(){ 
  	    			  //发送查询等待信号
  	    			  myHandler.sendEmptyMessage(progress_msg);
  	    			  byte[] msg = new byte[10];
  	    			  msg[0] = (byte)0x01;
  	    			  msg[1] = (byte)0x06;
  	    			  msg[2] = (byte)0x00;
  	    			  msg[3] = (byte)0x00;
  	    			// (lock<<4)|lockState rebuilds the byte that initView split from ret[3]; for
  	    			// example, lock 1 and default 2 give 0x12.
  	    			msg[4] = (byte)(((lock)<<4)|lockState);
  	    			  if(power == 0)
    	    			{
  	    				  msg[5] = (byte)0x01;
    	    			}
  	    			  else
  	    			  {
  	    				msg[5] = (byte)0x00;
  	    			  }
  	    			  // The CRC covers the first 6 bytes and is appended low byte first. The lock,
  	    			  // speed, mode and setpoint commands use the same layout.
  	    			  msg[6] = (byte)((MyApplication.Modbus_CRC16(msg, 6))&0xFF);
  	    			  msg[7] = (byte)((MyApplication.Modbus_CRC16(msg, 6)>>8)&0xFF);
  	    			  
  	    			  //转换为字符串发送
  	    			  String message = "";
  	    			  String string_hex = "";
  	    			  // Each byte becomes two lowercase hex digits; 0x06 gives "6", which is
  	    			  // padded to "06".
  	    			  for(int i=0; i<8; i++)
  	    			  {
  	    				  string_hex = Integer.toHexString(msg[i]&0xFF);
  	    				  if(string_hex.length() == 1)
  	    				  {
  	    					  message = message + "0";
  	    				  }
  	    				  message = message + string_hex;//加上本次的十六进制字符串
  	    			  }
  	    		   	  //创建请求对象
  	  	    		  JsonObject jsonCommand = new JsonObject();
  	    			  // Passthrough request: the reply carries a hex frame in "data", and "code"
  	    			  // reports whether the request went through.
  	    			  jsonCommand.addProperty(api_id, DVRequestID.PASSTHROUGH);
  	    		   	  jsonCommand.addProperty(command, "passthrough");
  	    		   	  jsonCommand.addProperty("mac", selectDeviceMac);
  	    		   	  jsonCommand.addProperty("format", "string");
  	    		   	  System.out.println(message);
  	    		   	  jsonCommand.addProperty("data", message);
  	    			  String jsonPost_Info = jsonCommand.toString();
  	                  // Blocking call; this worker thread waits here for the reply.
  	                  String jsonReturn_Get_Info = mBlNetwork.requestDispatch(jsonPost_Info);
  	                  //解析返回
  	    		   	  JsonParser jsonParser = new JsonParser();
  					  JsonElement jsonElement = jsonParser.parse(jsonReturn_Get_Info);
  					  JsonObject jsonReturn_Info = jsonElement.getAsJsonObject();
  					  System.out.println(jsonReturn_Info.toString());
  	                  // Code 0 only means the request went through. The returned frame must still
  	                  // pass its CRC check before any local state changes.
  	                  int code = jsonReturn_Info.get("code").getAsInt();
  	                  errorCode = code;
  	                  if(code == 0)	//设置成功
  	                  {
  	                	  	System.out.println("开关机成功");
  	                	  	//得到data的值
  	                	  	String data = jsonReturn_Info.get("data").getAsString();
	   	    	            //转换成十六进制数组
	   	    	            byte[] ret = new byte[data.length()/2];
	   	    	            // Two hex characters make one byte. An odd trailing character is
	   	    	            // dropped by the integer division.
	   	    	            for(int i=0;i<data.length()/2;i++)
	   	    	            {
	   	    	            	ret[i] = (byte)(Integer.parseInt(data.substring(i*2, i*2+2), 16));
	   	    	            }
  	                	  	//MODBUS_CRC16校验
  	                	  	if(crcMatches(ret, ret.length))
  	                	  	{
  	                	  		System.out.println("开关机,校验正确");
  	                	  		// power still holds the value from before the toggle, so this test
  	                	  		// picks the same branch that set msg[5]. MyApplication.ret[4] is
  	                	  		// overwritten as a whole, which clears bit 4 until the Refresh
  	                	  		// that follows reloads it.
  	                	  		if (power == 0)
  	                	  		{
  	                	  			power = 1;
     	                	  		MyApplication.ret[4] = 1;
  	                	  			myHandler.sendEmptyMessage(power_on_msg);
  	                	  		}
  	                	  		else
  	                	  		{
  	                	  			power = 0;
     	                	  		MyApplication.ret[4] = 0;
  	                	  			myHandler.sendEmptyMessage(power_off_msg);
  	                	  		}
  	                	  		
  	                	  		// A full read again, so initView redraws every widget from device
  	                	  		// data after the power change.
  	                	  		new Thread() 
  		                	  	{
  		  	 	    		   public void run() {   	    			  
  		  	 	    			Refresh();
  		  	 	    		   }   	    		   
  		  	 	    		}.start();
  	                	  	}
  	                	  	else
  	                	  	{
  	                	  		//提示操作失败，重新点击
  	                	  		System.out.println("开关机,校验失败");
  	                	  		System.out.println("开关机失败");
  	                	  		myHandler.sendEmptyMessage(power_fail_msg);
  	                	  	}
  	                  }
  	                  else	//提示操作失败，重新点击
  	                  {
  	                  	System.out.println("开关机失败");
  	                    myHandler.sendEmptyMessage(power_fail_msg);
  	                  }	                  
  	    		   }
    	    	}.start();
    	    }
    	});
    	
    	//风速
    	ll_speed.setOnClickListener(new OnClickListener()
    	{
    	    @Override
    		public void onClick(View v)
    	    {
    	    	System.out.println("风速按下");
    	    	//打开风速界面
    	    	if(controlMode == 1){ // wind
	    	    	// In wind mode (1) the auto item is left out. Each item passes the sheet's
	    	    	// click index straight to speed() as the speed code, and speed() changes local
	    	    	// state only for codes 1 to 4.
	    	    	new ActionSheetDialog(ControlDeviceActivity.this)
	    		    .builder()
	    		    .setCancelable(true)
	    		    .setCanceledOnTouchOutside(true)
	    		    .setTitle(getString(R.string.control_device_wind_title))
	    		    .addSheetItem(getString(R.string.control_device_wind_low), SheetItemColor.Blue,
	    		        new OnSheetItemClickListener() {
	    					@Override
	    					public void onClick(int which) {
	    						speed(which);
	    					}
	    		    }).addSheetItem(getString(R.string.control_device_wind_middle), SheetItemColor.Blue,
	    		        new OnSheetItemClickListener() {
	    					@Override
	    					public void onClick(int which) {
	    						speed(which);
	    					}
	    		    }).addSheetItem(getString(R.string.control_device_wind_high), SheetItemColor.Blue,
	    		        new OnSheetItemClickListener() {
	    					@Override
	    					public void onClick(int which) {
	    						speed(which);
	    					}
    		    }).show();
    	    	} else {
    	    		new ActionSheetDialog(ControlDeviceActivity.this)
	    		    .builder()
	    		    .setCancelable(true)
	    		    .setCanceledOnTouchOutside(true)
	    		    .setTitle(getString(R.string.control_device_wind_title))
	    		    .addSheetItem(getString(R.string.control_device_wind_low), SheetItemColor.Blue,
	    		        new OnSheetItemClickListener() {
	    					@Override
	    					public void onClick(int which) {
	    						speed(which);
	    					}
	    		    }).addSheetItem(getString(R.string.control_device_wind_middle), SheetItemColor.Blue,
	    		        new OnSheetItemClickListener() {
	    					@Override
	    					public void onClick(int which) {
	    						speed(which);
	    					}
	    		    }).addSheetItem(getString(R.string.control_device_wind_high), SheetItemColor.Blue,
	    		        new OnSheetItemClickListener() {
	    					@Override
	    					public void onClick(int which) {
	    						speed(which);
	    					}
	    		    }).addSheetItem(getString(R.string.control_device_wind_auto), SheetItemColor.Blue,
	    		        new OnSheetItemClickListener() {
	    					@Override
	    					public void onClick(int which) {
	    						speed(which);
	    					}
		    		 }).show();
    	    	}
    	    }
    	});
    	
    	//模式
    	ll_mode.setOnClickListener(new OnClickListener()
    	{
    	    @Override
    		public void onClick(View v)
    	    {
    	    	// With fan speed on auto (4), only cool and heat are offered, and they send the
    	    	// fixed codes 2 and 3. Otherwise the three items pass the sheet's click index to
    	    	// mode().
    	    	if(windSpeed == 4){		// auto
	    	    	//打开模式界面
					new ActionSheetDialog(ControlDeviceActivity.this)
	    		    .builder()
	    		    .setCancelable(true)
	    		    .setCanceledOnTouchOutside(true)
	    		    .setTitle(getString(R.string.control_device_mode_title))
	    		    .addSheetItem(getString(R.string.control_device_mode_cool), SheetItemColor.Blue,
	    		        new OnSheetItemClickListener() {
	    					@Override
	    					public void onClick(int which) {
	    						mode(2);
	    					}
	    		    }).addSheetItem(getString(R.string.control_device_mode_heat), SheetItemColor.Blue,
	    		        new OnSheetItemClickListener() {
	    					@Override
	    					public void onClick(int which) {
	    						mode(3);
	    					}
     		    }).show();
    	    	} else {
    	    		new ActionSheetDialog(ControlDeviceActivity.this)
	    		    .builder()
	    		    .setCancelable(true)
	    		    .setCanceledOnTouchOutside(true)
	    		    .setTitle(getString(R.string.control_device_mode_title))
	    		    .addSheetItem(getString(R.string.control_device_mode_ventilation), SheetItemColor.Blue,
	    		        new OnSheetItemClickListener() {
	    					@Override
	    					public void onClick(int which) {
	    						mode(which);
	    					}
	    		    }).addSheetItem(getString(R.string.control_device_mode_cool), SheetItemColor.Blue,
	    		        new OnSheetItemClickListener() {
	    					@Override
	    					public void onClick(int which) {
	    						mode(which);
	    					}
	    		    }).addSheetItem(getString(R.string.control_device_mode_heat), SheetItemColor.Blue,
	    		        new OnSheetItemClickListener() {
	    					@Override
	    					public void onClick(int which) {
	    						mode(which);
	    					}
      		    }).show();
    	    	}
    	    }
    	});
    	
    	//高级设置长按处理函数
    	ll_setting.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// A long press opens the advanced settings; the values saved there show up through
				// the Refresh in onResume.
				Intent intent = new Intent();
				intent.setClass(ControlDeviceActivity.this, AdvanceSettingActivity.class);
				ControlDeviceActivity.this.startActivity(intent);
				
				return true;
			}
		});    	
    	
    	//锁定处理函数
    	ll_lock.setOnClickListener(new OnClickListener()
    	{
    	    @Override
    		public void onClick(View v)
    	    {
    	    	System.out.println("键锁按下");
    	    	// The same write to register 0 as the power command, with the lock nibble toggled
    	    	// and the current power flag kept in the low data byte.
    	    	new Thread() 
    	    	{
  	    		   public void run(){ 
  	    			  //发送查询等待信号
  	    			  myHandler.sendEmptyMessage(progress_msg);
  	    			  byte[] msg = new byte[10];
  	    			  msg[0] = (byte)0x01;
  	    			  msg[1] = (byte)0x06;
  	    			  msg[2] = (byte)0x00;
  	    			  msg[3] = (byte)0x00;
  	    			  if(lock == 0)
  	    			  {
							msg[4] = (byte) (((1) << 4) | lockState);
  	    			  }
  	    			  else
  	    			  {
							msg[4] = (byte) (((0) << 4) | lockState);
						}
  	    			  msg[5] = (byte)power;
  	    			  
  	    			  msg[6] = (byte)((MyApplication.Modbus_CRC16(msg, 6))&0xFF);
  	    			  msg[7] = (byte)((MyApplication.Modbus_CRC16(msg, 6)>>8)&0xFF);
  	    			  
  	    			  //转换为字符串发送
  	    			  String message = "";
  	    			  String string_hex = "";
  	    			  for(int i=0; i<8; i++)
  	    			  {
  	    				  string_hex = Integer.toHexString(msg[i]&0xFF);
  	    				  if(string_hex.length() == 1)
  	    				  {
  	    					  message = message + "0";
  	    				  }
  	    				  message = message + string_hex;//加上本次的十六进制字符串
  	    			  }
  	    		   	  //创建请求对象
  	  	    		  JsonObject jsonCommand = new JsonObject();
  	    			  jsonCommand.addProperty(api_id, DVRequestID.PASSTHROUGH);
  	    		   	  jsonCommand.addProperty(command, "passthrough");
  	    		   	  jsonCommand.addProperty("mac", selectDeviceMac);
  	    		   	  jsonCommand.addProperty("format", "string");
  	    		   	  System.out.println(message);
  	    		   	  jsonCommand.addProperty("data", message);
  	    			  String jsonPost_Info = jsonCommand.toString();
  	                  String jsonReturn_Get_Info = mBlNetwork.requestDispatch(jsonPost_Info);
  	                  //解析返回
  	    		   	  JsonParser jsonParser = new JsonParser();
  					  JsonElement jsonElement = jsonParser.parse(jsonReturn_Get_Info);
  					  JsonObject jsonReturn_Info = jsonElement.getAsJsonObject();
  					  System.out.println(jsonReturn_Info.toString());
  	                  int code = jsonReturn_Info.get("code").getAsInt();
  	                  errorCode = code;
  	                  if(code == 0)	//设置成功
  	                  {
  	                	  	System.out.println("键盘锁设置成功");
  	                	  	//得到data的值
  	                	  	String data = jsonReturn_Info.get("data").getAsString();
	   	    	            //转换成十六进制数组
	   	    	            byte[] ret = new byte[data.length()/2];
	   	    	            for(int i=0;i<data.length()/2;i++)
	   	    	            {
	   	    	            	ret[i] = (byte)(Integer.parseInt(data.substring(i*2, i*2+2), 16));
	   	    	            }
  	                	  	//MODBUS_CRC16校验
  	                	  	if(crcMatches(ret, ret.length))
  	                	  	{
  	                	  		System.out.println("键盘锁设置,校验正确");
  	                	  		// Flips lock to match what was sent and stores the sent byte back
  	                	  		// into MyApplication.ret[3], so the next decode agrees. No Refresh
  	                	  		// follows this command.
  	                	  		if (lock == 0)
  	                	  		{
  	                	  			lock = 1;
  	                	  			myHandler.sendEmptyMessage(remote_msg2);
  	                	  		}
  	                	  		else
  	                	  		{
  	                	  			lock = 0;
  	                	  			myHandler.sendEmptyMessage(remote_msg1);
  	                	  		}
  	                	  		MyApplication.ret[3] = msg[4];
  	                	  	}
  	                	  	else
  	                	  	{
  	                	  		//提示操作失败，重新点击
  	                	  		System.out.println("键盘锁设置,校验失败");
  	                	  		System.out.println("键盘锁设置失败");
  	                	  		myHandler.sendEmptyMessage(remote_msg3);
  	                	  	}
  	                  }
  	                  else	//提示操作失败，重新点击
  	                  {
  	                  	System.out.println("键盘锁设置失败");
  	                    myHandler.sendEmptyMessage(remote_msg3);
  	                  }	                  
  	    		   }
    	    	}.start();
    	    }
    	});    	

    	//时间同步处理函数
    	ll_time.setOnClickListener(new OnClickListener()
    	{
    	    @Override
    		public void onClick(View v)
    	    {
    	    	
    	    	System.out.println("时钟同步按下");
    	    	// Writes two registers starting at address 7 with function 0x10. The payload is 4
    	    	// bytes: hour, minute, second and weekday, followed by a CRC over the 11 bytes
    	    	// before it.
    	    	new Thread() 
    	    	{
  	    		   public void run(){ 
  	    			  //发送查询等待信号
  	    			  myHandler.sendEmptyMessage(progress_msg);
  	    			  byte[] msg = new byte[13];
  	    			  msg[0] = (byte)0x01;
  	    			  msg[1] = (byte)0x10;
  	    			  msg[2] = (byte)0x00;
  	    			  msg[3] = (byte)0x07;
  	    			  msg[4] = (byte)0x00;
  	    			  msg[5] = (byte)0x02;
  	    			  msg[6] = (byte)0x04;
  	    			  //获取当前时间，同步
  	    			  Time t=new Time(); // 获取时区时间对象
  	    			  t.setToNow(); // 获取当前系统时间
  	    			  // Only logged. Time counts months from 0, hence the +1.
  	    			  String s=t.year+"年 "+(t.month+1)+"月 "+t.monthDay+"日 "+t.hour+"h "+t.minute+"m "+t.second;
  	    			  System.out.println("msg:"+s);
  	    			  // Calendar counts Sunday as 1 through Saturday as 7. This shifts the count
  	    			  // to Monday 1 through Sunday 7, so Monday (2) becomes 1 and Sunday (1)
  	    			  // becomes 7.
  	    			  int w = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);//获取当前是星期几
  	    			  if(w >= 2) {
  	    				w -= 1;
  	    			  } else {
  	    				  w = 7;
  	    			  }
  	    			  msg[7] = (byte)(t.hour);
  	    			  msg[8] = (byte)(t.minute);
  	    			  msg[9] = (byte)(t.second);
  	    			  msg[10] = (byte)w;
  	    			  msg[11] = (byte)((MyApplication.Modbus_CRC16(msg, 11))&0xFF);
  	    			  msg[12] = (byte)((MyApplication.Modbus_CRC16(msg, 11)>>8)&0xFF);
  	    			  
  	    			  //转换为字符串发送
  	    			  String message = "";
  	    			  String string_hex = "";
  	    			  for(int i=0; i<13; i++)
  	    			  {
  	    				  string_hex = Integer.toHexString(msg[i]&0xFF);
  	    				  if(string_hex.length() == 1)
  	    				  {
  	    					  message = message + "0";
  	    				  }
  	    				  message = message + string_hex;//加上本次的十六进制字符串
  	    			  }
  	    		   	  //创建请求对象
  	  	    		  JsonObject jsonCommand = new JsonObject();
  	    			  jsonCommand.addProperty(api_id, DVRequestID.PASSTHROUGH);
  	    		   	  jsonCommand.addProperty(command, "passthrough");
  	    		   	  jsonCommand.addProperty("mac", selectDeviceMac);
  	    		   	  jsonCommand.addProperty("format", "string");
  	    		   	  System.out.println(message);
  	    		   	  jsonCommand.addProperty("data", message);
  	    			  String jsonPost_Info = jsonCommand.toString();
  	                  String jsonReturn_Get_Info = mBlNetwork.requestDispatch(jsonPost_Info);
  	                  //解析返回
  	    		   	  JsonParser jsonParser = new JsonParser();
  					  JsonElement jsonElement = jsonParser.parse(jsonReturn_Get_Info);
  					  JsonObject jsonReturn_Info = jsonElement.getAsJsonObject();
  					  System.out.println(jsonReturn_Info.toString());
  	                  int code = jsonReturn_Info.get("code").getAsInt();
  	                  errorCode = code;
  	                  if(code == 0)	//设置成功
  	                  {
  	                	  	System.out.println("时钟同步成功");
  	                	  	//得到data的值
  	                	  	String data = jsonReturn_Info.get("data").getAsString();
	   	    	            //转换成十六进制数组
	   	    	            byte[] ret = new byte[data.length()/2];
	   	    	            for(int i=0;i<data.length()/2;i++)
	   	    	            {
	   	    	            	ret[i] = (byte)(Integer.parseInt(data.substring(i*2, i*2+2), 16));
	   	    	            }
  	                	  	//MODBUS_CRC16校验
  	                	  	if(crcMatches(ret, ret.length))
  	                	  	{
  	                	  		System.out.println("时钟同步,校验正确");
  	                	  		// The statics take the values that were sent, so time_msg1 can
  	                	  		// show them before Refresh reads the device clock again.
  	                	  		hour = t.hour;
	                	          minute = t.minute;
	                	          second = t.second;
	                	          week = w;
  	                	  		myHandler.sendEmptyMessage(time_msg1);
  	                	  						    		   
  			    		   	  	Thread refresh_timer = new Thread() 
  			    		   	  	{
  			    		   		  public void run()
			    		   		  {
	  			    		   		 Refresh();
  			    		   		  }  	    		   		  
  			    		   		};
  			    		   		refresh_timer.start();
  	                	  		
  	                	  	}
  	                	  	else
  	                	  	{
  	                	  		//提示操作失败，重新点击
  	                	  		System.out.println("时钟同步,校验失败");
  	                	  		System.out.println("时钟同步失败");
  	                	  		myHandler.sendEmptyMessage(time_msg3);
  	                	  	}
  	                  }
  	                  else	//提示操作失败，重新点击
  	                  {
  	                  	System.out.println("时钟同步失败");
  	                    myHandler.sendEmptyMessage(time_msg3);
  	                  }	                    
  	    		   }

    	    	}.start();
    	    	
    	    }
    	});    	
    }
    
    /**
     * Builds the tab names from MyApplication.DeviceList and hands them to the scroll view, with
     * this activity as both context and callback; nothing is built when the list is null. The
     * selected tab is the last entry whose MAC equals the selected one. viewCount is the list size
     * capped at 3, so 5 devices give 3, and an empty list also passes 3.
     */
    private void initDeviceListBtn() {
    	//获得列表按钮名称
    	if(MyApplication.DeviceList != null) {
    		String[] names = new String[MyApplication.DeviceList.size()];
    		for (int i = 0; i < MyApplication.DeviceList.size(); i++) {
    			names[i] = MyApplication.DeviceList.get(i).getName();
    			if(MyApplication.DeviceList.get(i).getMac().equals(selectDeviceMac)) {
    				intButtonIndex = i;
    			}
    		}

    		ImageView img = new ImageView(this);  
    	    img.setImageResource(R.drawable.ic_launcher);
    	    
    	    ImageView img2 = new ImageView(this);  
    	    img2.setImageResource(R.drawable.ic_launcher);
    		
    		int viewCount = 3;
    		if(MyApplication.DeviceList.size() == 1) viewCount = 1;
    		if(MyApplication.DeviceList.size() == 2) viewCount = 2;
    		
    		ViewPager viewpager = (ViewPager) findViewById(R.id.viewpager);
    	    syncHorizontalScrollView.setSomeParam(viewpager, img, img2, names, viewCount, this, this, intButtonIndex);
    	}
    }
    
    /**
     * Called by the tab strip with the chosen position. It first posts power_on_msg, which hides
     * the spinner and sets the power-on icon. It then switches the selected device in
     * MyApplication and here, and runs Query on a worker thread, whose result redraws the screen
     * through myHandler2.
     */
    @Override
	public void callRefresh(int position) {
		myHandler.sendEmptyMessage(power_on_msg);
		
		MyApplication.selectDeviceMac = MyApplication.DeviceList.get(position).getMac();
	    MyApplication.selectDeviceName = MyApplication.DeviceList.get(position).getName();
	    
	    selectDeviceMac = MyApplication.selectDeviceMac;
	    
	    new Thread() 
        {
		   public void run()
		   {
			   Query();
		   } 
		}.start();
		
	}

    /**
     * Both handlers are assigned in onCreate. myHandler serves command results and progress;
     * myHandler2 serves read results and the error-code mapping.
     */
    Handler myHandler;
    Handler myHandler2;	//查询回调函数

	/**
	*  Function: 查询指令
	*/
	private void Query()
	{
		// Reads the device with a fixed request frame, the same one Refresh sends, and writes the
		// reply straight into MyApplication.ret. Unlike Refresh, it posts no progress_msg and
		// reports only to myHandler2.
		JsonObject jsonCommand = new JsonObject();
		jsonCommand.addProperty(api_id, DVRequestID.PASSTHROUGH);
	   	jsonCommand.addProperty(command, "passthrough");
	   	jsonCommand.addProperty("mac", selectDeviceMac);
	   	jsonCommand.addProperty("format", "string");
	   	jsonCommand.addProperty("data", "010300000016c404");
		String jsonPost_Info = jsonCommand.toString();
        String jsonReturn_Get_Info = mBlNetwork.requestDispatch(jsonPost_Info);

        //解析返回
		JsonParser jsonParser = new JsonParser();
		JsonElement jsonElement = jsonParser.parse(jsonReturn_Get_Info);
		JsonObject jsonReturn_Info = jsonElement.getAsJsonObject();
		System.out.println(jsonReturn_Info.toString());
		int code = jsonReturn_Info.get("code").getAsInt();
		String msg = jsonReturn_Info.get("msg").getAsString();
		System.out.println(code);
		System.out.println(msg);
		errorCode = code;

		if(code == 0)	//查询成功
		{
			System.out.println("设备查询成功");
			isOff = false;
			String data = jsonReturn_Info.get("data").getAsString();
			System.out.println(data);
			System.out.println(data.length());
			// Reply bytes beyond the length of MyApplication.ret are dropped, and crcMatches then
			// rejects a len larger than the array, so an oversized reply is reported as a failure.
			int len = data.length()/2;
			//转换成十六进制数组
			for(int i=0;i<len && i<MyApplication.ret.length;i++)
			{
				MyApplication.ret[i] = (byte)(Integer.parseInt(data.substring(i*2, i*2+2), 16));
			}
			System.out.println(MyApplication.ret.length);
			// The reply needs more than 48 bytes (0x2e + 2), so 49 bytes pass the length test. A
			// reply that fails here has already had its bytes copied into MyApplication.ret.
			if(len > 0x2e+2 && crcMatches(MyApplication.ret, len))	//回复须含全部寄存器
			{
				System.out.println("校验正确");
				myHandler2.sendEmptyMessage(0x0102);	//通知主线程查询成功
				isOff = false;
			}
			else
			{
				System.out.println("设备查询失败");
				myHandler2.sendEmptyMessage(0x0103);	//通知主线程查询失败
			}
		}
		else
		{
			System.out.println("设备查询失败");
			myHandler2.sendEmptyMessage(0x0104);	//通知主线程查询失败
		}
	}
    
	/**
	*  Function: 查询“用户设置参数”指令
	*/
	private void Refresh()
	{
		// Unlike Query, Refresh decodes into a local array and copies only indices 3 to 0x2e into
		// MyApplication.ret once the length and CRC checks pass, so a bad reply leaves the cached
		// bytes as they were. Bytes 0 to 2 are never written here.
		myHandler.sendEmptyMessage(progress_msg);
		//获取用户设置参数
		 JsonObject jsonCommand = new JsonObject();
		jsonCommand.addProperty(api_id, DVRequestID.PASSTHROUGH);
	   	jsonCommand.addProperty(command, "passthrough");
	   	jsonCommand.addProperty("mac", selectDeviceMac);
	   	jsonCommand.addProperty("format", "string");
	   	jsonCommand.addProperty("data", "010300000016c404");
		String jsonPost_Info = jsonCommand.toString();
        String jsonReturn_Get_Info = mBlNetwork.requestDispatch(jsonPost_Info);

        //解析返回
		JsonParser jsonParser = new JsonParser();
		JsonElement jsonElement = jsonParser.parse(jsonReturn_Get_Info);
		JsonObject jsonReturn_Info = jsonElement.getAsJsonObject();
        int code = jsonReturn_Info.get("code").getAsInt();
        errorCode = code;
        if(code == 0)	//查询成功
        {
        	System.out.println("设备查询成功");
        	isOff = false;
        	 //得到data的值
        	String data = jsonReturn_Info.get("data").getAsString();
           	System.out.println(data);
            //转换成十六进制数组
            byte[] ret = new byte[data.length()/2];
            for(int i=0;i<data.length()/2;i++)
            {
            	ret[i] = (byte)(Integer.parseInt(data.substring(i*2, i*2+2), 16));
            }
        	//MODBUS_CRC16校验，且回复长到含下面拷贝的全部字节（3..0x2e）
        	if(ret.length > 0x2e+2 && crcMatches(ret, ret.length))
        	{
        		System.out.println("校验正确");
        		//解析用户设置参数
        		try
        		{
        			for(int i=3;i<=0x2e;i++)
                      {
                      	MyApplication.ret[i] = ret[i];
                      }
        		}
        		catch(Exception e)
        		{
        			e.printStackTrace();
        		}
        		//根据用户设置参数更新界面
        		myHandler.sendEmptyMessage(refresh_msg1);
        		// The return skips the refresh_msg3 below, which every failure path reaches after
        		// it posts its myHandler2 message.
        		return;
        	}
        	else
        	{
        		System.out.println("设备查询失败");
        		//提示操作失败，重新点击
        		myHandler2.sendEmptyMessage(0x0103);	//通知主线程查询失败
        	}
        }
        else
        {
        	System.out.println("设备查询失败");
        	myHandler2.sendEmptyMessage(0x0104);	//通知主线程查询失败
        }
        myHandler.sendEmptyMessage(refresh_msg3);
	}
	
	/**
	* Function: 开关机动作界面更新，在主用户界面做开关机动作的时候禁止点击其他控件
	*/ 
	private void disable(int temp)
	{
		// setText(int) treats temp as a string resource id, so callers pass R.string values that
		// replace the setpoint number. ll_power is not disabled here, so power stays usable while
		// everything else is locked.
		txt_set_temp.setText(temp); 		
    	txt_pv1.setText("");
    	
    	ll_misc.setEnabled(false);
    	ll_speed.setEnabled(false);
    	ll_setting.setEnabled(false);
    	ll_mode.setEnabled(false);
    	ll_lock.setEnabled(false);
    	ll_time.setEnabled(false);
    	img_temp_sub.setEnabled(false);
		img_temp_add.setEnabled(false);
		myArcView.setEnabled(false);
    	ll_time_schedule.setEnabled(false);
    	txt_set_temp.setTextSize(TypedValue.COMPLEX_UNIT_PX,txt_set_temp_off_TextSize); 
	}

	/**
	* Function: 恢复开关机动作界面更新
	*/
	private void enable()
	{
    	// Reverses disable and restores the power-on text size. Callers set the setpoint text
    	// themselves.
    	ll_misc.setEnabled(true);
    	ll_speed.setEnabled(true);
    	ll_setting.setEnabled(true);
    	ll_mode.setEnabled(true);
    	ll_lock.setEnabled(true);
    	ll_time.setEnabled(true);
    	img_temp_sub.setEnabled(true);
		img_temp_add.setEnabled(true);
		myArcView.setEnabled(true);
    	ll_time_schedule.setEnabled(true);
    	txt_set_temp.setTextSize(TypedValue.COMPLEX_UNIT_PX,txt_set_temp_on_TextSize); 
	}

	/**
	* Function: 风速切换动作
	*
	* param: _windSpeed-切换风速值
	*/ 
	private void speed(final int _windSpeed)
	{
		// Writes register 1 with the current mode in the high data byte and the requested speed in
		// the low data byte, so both values are sent together.
		new Thread() 
    	{
		   public void run(){ 
			   //发送查询等待信号
			  myHandler.sendEmptyMessage(progress_msg); 			  
			  byte[] msg = new byte[10];
			  msg[0] = (byte)0x01;
			  msg[1] = (byte)0x06;
			  msg[2] = (byte)0x00;
			  msg[3] = (byte)0x01;
			  msg[4] = (byte)controlMode;
			  msg[5] = (byte)_windSpeed;			
			  msg[6] = (byte)((MyApplication.Modbus_CRC16(msg, 6))&0xFF);
			  msg[7] = (byte)((MyApplication.Modbus_CRC16(msg, 6)>>8)&0xFF);
			  
			  //转换为字符串发送
			  String message = "";
			  String string_hex = "";
			  for(int i=0; i<8; i++)
			  {
				  string_hex = Integer.toHexString(msg[i]&0xFF);
				  if(string_hex.length() == 1)
				  {
					  message = message + "0";
				  }
				  message = message + string_hex;//加上本次的十六进制字符串
			  }
		   	//创建请求对象
  	    	JsonObject jsonCommand = new JsonObject();
			jsonCommand.addProperty(api_id, DVRequestID.PASSTHROUGH);
		   	jsonCommand.addProperty(command, "passthrough");
		   	jsonCommand.addProperty("mac", selectDeviceMac);
		   	jsonCommand.addProperty("format", "string");
		   	System.out.println(message);
		   	jsonCommand.addProperty("data", message);
			String jsonPost_Info = jsonCommand.toString();
            String jsonReturn_Get_Info = mBlNetwork.requestDispatch(jsonPost_Info);
         
            //解析返回
		   	JsonParser jsonParser = new JsonParser();
			JsonElement jsonElement = jsonParser.parse(jsonReturn_Get_Info);
			JsonObject jsonReturn_Info = jsonElement.getAsJsonObject();
			System.out.println(jsonReturn_Info.toString());
            int code = jsonReturn_Info.get("code").getAsInt();
            errorCode = code;
            if(code == 0)	//设置成功
            {
            	System.out.println("风速切换成功");
            	//得到data的值
            	String data = jsonReturn_Info.get("data").getAsString();
               	//转换成十六进制数组
                byte[] ret = new byte[data.length()/2];
                for(int i=0;i<data.length()/2;i++)
                {
                	ret[i] = (byte)(Integer.parseInt(data.substring(i*2, i*2+2), 16));
                }
            	//MODBUS_CRC16校验
            	if(crcMatches(ret, ret.length))
            	{
            		System.out.println("风速切换,校验正确");
            		
            		// Only codes 1 to 4 update the statics and the cached ret[6] and post an icon
            		// message.
            		switch (_windSpeed) {
            		case 1:
            			windSpeed = 1;
            			MyApplication.ret[6] = 1;
            			myHandler.sendEmptyMessage(mini_wind_msg);
            			break;
            		case 2:
            			windSpeed = 2;
            			MyApplication.ret[6] = 2;
            			myHandler.sendEmptyMessage(middle_wind_msg);
            			break;
            		case 3:
            			windSpeed = 3;
            			MyApplication.ret[6] = 3;
            			myHandler.sendEmptyMessage(big_wind_msg);
            			break;
            		case 4:
            			windSpeed = 4;
            			MyApplication.ret[6] = 4;
            			myHandler.sendEmptyMessage(auto_wind_msg);
            			break;
            		}
            	}
            	else
            	{
            		//提示操作失败，重新点击
            		System.out.println("风速切换,校验失败");
            		System.out.println("风速切换失败");
            		myHandler.sendEmptyMessage(wind_fail_msg);
            	}
            }
            else	//提示操作失败，重新点击
            {
            	System.out.println("风速切换失败");
            	myHandler.sendEmptyMessage(wind_fail_msg);
            }
		   }
		}.start();
	}
	
	/**
	* Function: 模式切换动作
	*
	* param: _controlMode-模式切换
	*/ 
	private void mode(final int _controlMode)
	{
		// The same register-1 write as speed(), with the requested mode in the high data byte and
		// the current fan speed kept in the low data byte.
		new Thread() 
    	{
		   public void run(){ 
			   //发送查询等待信号
			  myHandler.sendEmptyMessage(progress_msg); 			  
			  byte[] msg = new byte[10];
			  msg[0] = (byte)0x01;
			  msg[1] = (byte)0x06;
			  msg[2] = (byte)0x00;
			  msg[3] = (byte)0x01;
			  msg[4] = (byte)_controlMode;
			  msg[5] = (byte)windSpeed;			
			  msg[6] = (byte)((MyApplication.Modbus_CRC16(msg, 6))&0xFF);
			  msg[7] = (byte)((MyApplication.Modbus_CRC16(msg, 6)>>8)&0xFF);			  
			  //转换为字符串发送
			  String message = "";
			  String string_hex = "";
			  for(int i=0; i<8; i++)
			  {
				  string_hex = Integer.toHexString(msg[i]&0xFF);
				  if(string_hex.length() == 1)
				  {
					  message = message + "0";
				  }
				  message = message + string_hex;//加上本次的十六进制字符串
			  }
		   	//创建请求对象
  	    	JsonObject jsonCommand = new JsonObject();
			jsonCommand.addProperty(api_id, DVRequestID.PASSTHROUGH);
		   	jsonCommand.addProperty(command, "passthrough");
		   	jsonCommand.addProperty("mac", selectDeviceMac);
		   	jsonCommand.addProperty("format", "string");
		   	System.out.println(message);
		   	jsonCommand.addProperty("data", message);
			String jsonPost_Info = jsonCommand.toString();
            String jsonReturn_Get_Info = mBlNetwork.requestDispatch(jsonPost_Info);
         
            //解析返回
		   	JsonParser jsonParser = new JsonParser();
			JsonElement jsonElement = jsonParser.parse(jsonReturn_Get_Info);
			JsonObject jsonReturn_Info = jsonElement.getAsJsonObject();
			System.out.println(jsonReturn_Info.toString());
            int code = jsonReturn_Info.get("code").getAsInt();
            errorCode = code;
            if(code == 0)	//设置成功
            {
            	System.out.println("模式设定成功");
            	//得到data的值
            	String data = jsonReturn_Info.get("data").getAsString();
               	//转换成十六进制数组
                byte[] ret = new byte[data.length()/2];
                for(int i=0;i<data.length()/2;i++)
                {
                	ret[i] = (byte)(Integer.parseInt(data.substring(i*2, i*2+2), 16));
                }
            	//MODBUS_CRC16校验
            	if(crcMatches(ret, ret.length))
            	{
            		System.out.println("模式设置,校验正确");
            		
            		// Codes 1 to 3 update controlMode and the cached ret[5]. The message posted
            		// then starts a Refresh, which redraws the arc with the limit pair of the new
            		// mode.
            		switch (_controlMode)
            		{
            		case 2:
            			controlMode = 2;
            			MyApplication.ret[5] = 2;
            			myHandler.sendEmptyMessage(mode_cool_msg);
            			break;
            		case 3:
            			controlMode = 3;
            			MyApplication.ret[5] = 3;
            			myHandler.sendEmptyMessage(mode_heat_msg);
            			break;
            		case 1:
            			controlMode = 1;
            			MyApplication.ret[5] = 1;
            			myHandler.sendEmptyMessage(mode_wind_msg);
            			break;
            		}
            	}
            	else
            	{
            		//提示操作失败，重新点击
            		System.out.println("模式设置,校验失败");
            		System.out.println("模式设置失败");
            		myHandler.sendEmptyMessage(mode_fail_msg);
            	}
            }
            else	//提示操作失败，重新点击
            {
            	System.out.println("模式设置失败");
            	myHandler.sendEmptyMessage(mode_fail_msg);
            }
		   }
		}.start();
	}
	
	
	/**
	 * Schedule icons, dimmed together with their times in disp_time_schedule.
	 */
	private ImageView period_time1;
	private ImageView period_time2;
	private ImageView period_time3;
	private ImageView period_time4;
	/**
	 * The panel whose background colour initView sets from the valve flag and the mode.
	 */
	private LinearLayout ll_max;

	/**
	 * Posts a message to myHandler that carries a bundle. obtainMessage leaves what at 0.
	 */
	private class InputCheck_TimerTask extends TimerTask 
    {
    	
    	public void run()
    	{
			Bundle bund = new Bundle();
			bund.putInt("响应状态", 123);
			Message msg = myHandler.obtainMessage();
			msg.setData(bund);
			msg.sendToTarget();
			
    	} 
    }
    
    Timer main_timer = null;
    
    /**
	* 设置温度
	*/
	private class Set_Temp_Thread extends Thread
	{
	   /**
	    * Writes register 2 with high data byte 0 and the setpoint in the low data byte. The
	    * setpoint is the lower limit plus the arc progress, and temp stays 0 when the arc is
	    * disabled. On a valid reply the sent byte becomes sv and a Refresh follows.
	    */
	   public void run() {
		  int temp=0;
		//发送查询等待信号
		  myHandler.sendEmptyMessage(progress_msg); 
		// The arc's enabled state and progress are read from this worker thread at the moment the
		// command is built.
		if(myArcView.isEnabled()){
		  int progress = myArcView.getProgress();
		  if(controlMode == 3 ){
				temp = sl2;
		  } else {
			  temp = sl1;
		  }
		   temp += progress;
		}
		  byte[] msg = new byte[10];
		  msg[0] = (byte)0x01;
		  msg[1] = (byte)0x06;
		  msg[2] = (byte)0x00;
		  msg[3] = (byte)0x02;
		  msg[4] = (byte)0x00;	
		  msg[5] = (byte)temp;			
		  msg[6] = (byte)((MyApplication.Modbus_CRC16(msg, 6))&0xFF);
		  msg[7] = (byte)((MyApplication.Modbus_CRC16(msg, 6)>>8)&0xFF);
		  
		  //转换为字符串发送
		  String message = "";
		  String string_hex = "";
		  for(int i=0; i<8; i++)
		  {
			  string_hex = Integer.toHexString(msg[i]&0xFF);
			  if(string_hex.length() == 1)
			  {
				  message = message + "0";
			  }
			  message = message + string_hex;//加上本次的十六进制字符串
		  }
	   	//创建请求对象
    	JsonObject jsonCommand = new JsonObject();
		jsonCommand.addProperty(api_id, DVRequestID.PASSTHROUGH);
	   	jsonCommand.addProperty(command, "passthrough");
	   	jsonCommand.addProperty("mac", selectDeviceMac);
	   	jsonCommand.addProperty("format", "string");
	   	System.out.println(message);
	   	jsonCommand.addProperty("data", message);
		String jsonPost_Info = jsonCommand.toString();
        String jsonReturn_Get_Info = mBlNetwork.requestDispatch(jsonPost_Info);
     
        //解析返回
	   	JsonParser jsonParser = new JsonParser();
		JsonElement jsonElement = jsonParser.parse(jsonReturn_Get_Info);
		JsonObject jsonReturn_Info = jsonElement.getAsJsonObject();
		System.out.println(jsonReturn_Info.toString());
        int code = jsonReturn_Info.get("code").getAsInt();
        errorCode = code;
        if(code == 0)	//设置成功
        {
        	System.out.println("设置温度成功");
        	//得到data的值
        	String data = jsonReturn_Info.get("data").getAsString();
           	//转换成十六进制数组
            byte[] ret = new byte[data.length()/2];
            for(int i=0;i<data.length()/2;i++)
            {
            	ret[i] = (byte)(Integer.parseInt(data.substring(i*2, i*2+2), 16));
            }
        	//MODBUS_CRC16校验
        	if(crcMatches(ret, ret.length))
        	{
        		System.out.println("设置温度响应,校验正确");
        		// sv takes the frame byte that was sent, read back as a signed byte.
        		sv = msg[5];
        		myHandler.sendEmptyMessage(sv_msg1);
        		
        		Thread refresh_timer = new Thread() 
	    		{
	    		   public void run() 
    			   {   
	    			   Refresh(); 
	    		   }		   
	    		};
	    		refresh_timer.start();
        	}
        	else
        	{
        		System.out.println("设置温度响应,校验失败");
        		System.out.println("设置温度失败");
        		myHandler.sendEmptyMessage(sv_msg3);
        	}
        }
        else	//提示操作失败，重新点击
        {
        	System.out.println("设置温度失败");
        	myHandler.sendEmptyMessage(sv_msg3);
        }
	  }
	}
	
	/**
	 * Asks the network layer for the device's state by MAC. It returns the status string, or an
	 * empty string when the reply has no status field; findView compares the result with OFFLINE.
	 */
	private String getStateDeviceByMac() {
		JsonObject jsonCommand = new JsonObject();
		jsonCommand.addProperty(api_id, DVRequestID.STATEDEVICE);
		jsonCommand.addProperty(command, "device_state");
		jsonCommand.addProperty("mac", selectDeviceMac);
		String jsonPost_Info = jsonCommand.toString();
		String jsonReturn_Get_Info = mBlNetwork.requestDispatch(jsonPost_Info);

		JsonParser jsonParser = new JsonParser();
		JsonElement jsonElement = jsonParser.parse(jsonReturn_Get_Info);
		JsonObject jsonReturn_Info = jsonElement.getAsJsonObject();
		String status = "";
		if (jsonReturn_Info.get("status") != null) {
			status = jsonReturn_Info.get("status").getAsString();
		}

		return status;
	}

	/**
	* MODBUS_CRC16校验，len为帧长度（含末尾两字节CRC）
	*/
	private static boolean crcMatches(byte[] buf, int len)
	{
		// len counts the whole frame, CRC included. A len below 2 or beyond the array returns
		// false before anything is read.
		if(len < 2 || len > buf.length)
		{
			return false;
		}
		int checkReg = MyApplication.Modbus_CRC16(buf, len-2);
		// The received CRC is stored low byte first, so a computed 0x1234 must appear as 0x34 at
		// len-2 and then 0x12 at len-1.
		int recReg = (((buf[len-1]&0xFF)<<8)|(buf[len-2]&0xFF));
		return checkReg == recReg;
	}
}
