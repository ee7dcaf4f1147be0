/*
 * Lets the user view and edit two on/off timer pairs and a repeat mode for the selected device,
 * exchanging them as Modbus frames through the BLNetwork passthrough call. onCreate unpacks the
 * cached reply in MyApplication.ret into static hour and minute fields, and initView shows them
 * while moving each hour's enable bit into TimeSchedule. Time pickers and toggles then edit those
 * fields and TimeSchedule, and Refresh re-reads the device into the same cache. Synchronize, run
 * from the return button or the back key, writes everything back and closes the screen only when
 * the device's reply passes its CRC check.
 */
package com.dorlalia.airConditioner;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import cn.com.broadlink.blnetwork.BLNetwork;

import com.dorlalia.airConditioner.DVconstant.DVRequestID;
import com.dorlalia.airConditioner.modbus.MyApplication;
import com.dorlalia.airConditioner.modbus.TimeSchedule;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class TimeScheduleSettingActivity extends Activity {
    private ImageButton mReturnButton;
    private ImageButton mRefreshButton;

    /**
     * Key names for the JSON request and reply used with requestDispatch: api_id and command are
     * set on each request, and code is read back from the reply.
     */
    private String api_id = "api_id";
    private String command = "command";
    private String CODE = "code";
    private String MSG = "msg";
    /**
     * Last passthrough reply decoded to bytes, ending with its two CRC bytes; after a good read in
     * Refresh it also becomes MyApplication.ret.
     */
    private byte[] ret;

    private Spinner spinner;
    static String selectDeviceMac;
    private BLNetwork mBlNetwork;

    private Context context = TimeScheduleSettingActivity.this;
    private String[] loop_mode;
    /**
     * loop is the repeat mode and doubles as the spinner index: 0 is a single run, and 1 to 3 pick
     * the day sets in loop_mode.
     */
    private byte loop, svh, svl;
    /**
     * Static, so the values outlive this instance and are shared with any other; after initView
     * they hold plain hours 0..23 and minutes, while the enable flags live in TimeSchedule.
     */
    private static int openHour1, closeHour1, openHour2, closeHour2,
                        openMinute1, closeMinute1, openMinute2, closeMinute2;
    private static final String COLON = ":";
    private TextView txt_timer1, txt_timer2, txt_timer3, txt_timer4;
    TextView txt_sv3, txt_timer;
    int set_temp, txt_no;
    String set_temps;

    AlertDialog.Builder builder;
    ToggleButton mTogBtn_open1, mTogBtn_close1, mTogBtn_open2, mTogBtn_close2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the activity is recreated with a saved state, the whole process is killed instead
        // of restoring this screen.
        if (savedInstanceState != null) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.time_schedule_setting6);

        mBlNetwork = MyApplication.mBlNetwork;
        selectDeviceMac = MyApplication.selectDeviceMac;

        // Reply bytes start with address, function and byte count, then two bytes per register, so
        // register n's high byte is at 3+2n. Byte 22 is the low byte of register 9, and bytes 23
        // to 30 are registers 10 to 13, each an hour byte then a minute byte. Hours are masked to
        // 0..255 so bit 7 survives as 128; minutes are taken as signed bytes.
        loop = (byte)(MyApplication.ret[22]&0x000000FF);
        openHour1 = MyApplication.ret[23]&0x000000FF;
        openMinute1 = MyApplication.ret[24];
        closeHour1 = MyApplication.ret[25]&0x000000FF;
        closeMinute1 = MyApplication.ret[26];
        openHour2 = MyApplication.ret[27]&0x000000FF;
        openMinute2 = MyApplication.ret[28];
        closeHour2 = MyApplication.ret[29]&0x000000FF;
        closeMinute2 = MyApplication.ret[30];

        findView();

        try {
            // Index 0 is the localized one-time entry and the others are day strings, so the
            // spinner position equals the loop byte sent in Synchronize.
            loop_mode = new String[]{getString(R.string.run_one_time), "12345", "123456", "1234567"};

            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.simple_spinner_item, loop_mode);
            if (!adapter.isEmpty()) {
                adapter.setDropDownViewResource(R.layout.simple_spinner_item2);
                spinner.setAdapter(adapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Listeners are attached before initView, so its setChecked calls can fire the toggle
            // listeners, which store the same value initView has just put into TimeSchedule.
            setListener();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // initView strips bit 7 from the static hour fields in place. After it runs, the hours are
        // plain 0..23 and the enable state lives only in TimeSchedule, so it runs once here and not
        // on every resume.
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed to Synchronize, so the key itself never closes the activity;
        // it closes only when the write succeeds or the user cancels the retry dialog.
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK :
                Synchronize();
                return true;
            default:break;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void findView() {
        mReturnButton = (ImageButton)findViewById(R.id.btn_return);
        mRefreshButton = (ImageButton)findViewById(R.id.btn_refresh);
        spinner = (Spinner) findViewById(R.id.spinner1);
        txt_timer1 = (TextView) findViewById(R.id.txt_timer1);
        txt_timer2 = (TextView) findViewById(R.id.txt_timer2);
        txt_timer3 = (TextView) findViewById(R.id.txt_timer3);
        txt_timer4 = (TextView) findViewById(R.id.txt_timer4);
        mTogBtn_open1 = (ToggleButton)findViewById(R.id.mTogBtn1);
        mTogBtn_close1 = (ToggleButton)findViewById(R.id.mTogBtn2);
        mTogBtn_open2 = (ToggleButton)findViewById(R.id.mTogBtn3);
        mTogBtn_close2 = (ToggleButton)findViewById(R.id.mTogBtn4);
    }

    /**
     * Formats the four times for display from the static fields: minutes get a leading zero (5
     * becomes "05"), and an hour of 128 or more is reduced by 128 with its timer marked enabled,
     * so a stored 0x87 (135) shows as 7 with the toggle on. Called from onCreate and after a good
     * Refresh, each time right after a fresh unpack from MyApplication.ret.
     */
    private void initView() {
        try {
            // Any exception is printed and the rest of the view still fills in.
            spinner.setSelection(loop);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String openMin1;
        String closeMin1;
        String openMin2;
        String closeMin2;
        String TIME1;
        String TIME2;
        String TIME3;
        String TIME4;

        openMin1 = Integer.toString(openMinute1);
        if(openMin1.length() == 1){
            openMin1 = '0' + openMin1;
        }

        // Bit 7 of the hour byte marks the timer as enabled
        if (openHour1 >= 128) {
            openHour1 = openHour1 - 128;
            TimeSchedule.setOpen1(true);
        } else {
            TimeSchedule.setOpen1(false);
        }

        TIME1 = Integer.toString(openHour1) + COLON + openMin1;


        closeMin1 = Integer.toString(closeMinute1);
        if(closeMin1.length() == 1){
            closeMin1 = '0' + closeMin1;
        }

        if (closeHour1 >= 128) {
            closeHour1 = closeHour1 - 128;
            TimeSchedule.setClose1(true);
        } else {
            TimeSchedule.setClose1(false);
        }

        TIME2 = Integer.toString(closeHour1) + COLON + closeMin1;


        openMin2 = Integer.toString(openMinute2);
        if(openMin2.length() == 1){
            openMin2 = '0' + openMin2;
        }

        if (openHour2 >= 128) {
            openHour2 = openHour2 - 128;
            TimeSchedule.setOpen2(true);
        } else {
            TimeSchedule.setOpen2(false);
        }

        TIME3 = Integer.toString(openHour2) + COLON + openMin2;


        closeMin2 = Integer.toString(closeMinute2);
        if(closeMin2.length() == 1){
            closeMin2 = '0' + closeMin2;
        }

        if (closeHour2 >= 128) {
            closeHour2 = closeHour2 - 128;
            TimeSchedule.setClose2(true);
        } else {
            TimeSchedule.setClose2(false);
        }

        TIME4 = Integer.toString(closeHour2) + COLON + closeMin2;


        txt_timer1.setText(TIME1);
        txt_timer2.setText(TIME2);
        txt_timer3.setText(TIME3);
        txt_timer4.setText(TIME4);

        mTogBtn_open1.setChecked(TimeSchedule.isOn_open1);
        mTogBtn_close1.setChecked(TimeSchedule.isOn_close1);
        mTogBtn_open2.setChecked(TimeSchedule.isOn_open2);
        mTogBtn_close2.setChecked(TimeSchedule.isOn_close2);

        System.out.println("time refresh");
    }

    /**
     * Reads registers 0 to 21 from the device synchronously through requestDispatch and checks the
     * reply's CRC; on a match it replaces the shared cache and redraws from it. A nonzero code or
     * a CRC mismatch only shows a query-failed dialog and leaves the fields as they were.
     */
    private void Refresh(){
        JsonObject json = new JsonObject();
        json.addProperty(api_id, DVRequestID.PASSTHROUGH);
        json.addProperty(command, "passthrough");
        json.addProperty("mac",selectDeviceMac);
        json.addProperty("format","string");
        // Modbus read request (function 0x03) for 0x16 registers from address 0
        json.addProperty("data", "010300000016c404");

        String Data = json.toString();
        String StringResult = mBlNetwork.requestDispatch(Data);

        JsonObject returnjson = new JsonParser().parse(StringResult).getAsJsonObject();
        int code = returnjson.get(CODE).getAsInt();
        if(code == 0){
            System.out.println("设备查询成功");

            String recdata = returnjson.get("data").getAsString();
            // Each pair of hex characters becomes one byte, so "0103" gives 0x01, 0x03; an odd
            // trailing character is dropped by the integer division.
            ret = new byte[recdata.length() / 2];
            for (int i = 0; i < recdata.length() / 2; i++) {
                ret[i] = (byte) Integer.parseInt(recdata.substring(i * 2, i * 2 + 2), 16);
            }

            // The CRC covers every byte but the last two, which the reply carries low byte first;
            // the final byte is the high byte, hence the shift when comparing.
            int crc16 = MyApplication.Modbus_CRC16(ret, ret.length-2);

            int crcHigh = (ret[ret.length-1]&0x000000FF);
            int crcLow = (ret[ret.length-2]&0x000000FF);

            if(crc16 == (crcHigh << 8 | crcLow)){
                System.out.println("校验正确");
                MyApplication.ret = ret; // 新读到的回复存入共用缓存，下面从中解包

                // Same unpack as in onCreate; it must come before initView, because initView
                // removes bit 7 from these fields.
                loop = (byte)(MyApplication.ret[22]&0x000000FF);
                openHour1 = MyApplication.ret[23]&0x000000FF;
                openMinute1 = MyApplication.ret[24];
                closeHour1 = MyApplication.ret[25]&0x000000FF;
                closeMinute1 = MyApplication.ret[26];
                openHour2 = MyApplication.ret[27]&0x000000FF;
                openMinute2 = MyApplication.ret[28];
                closeHour2 = MyApplication.ret[29]&0x000000FF;
                closeMinute2 = MyApplication.ret[30];

                initView();

            }else{
                System.out.println("设备查询失败");
                AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(R.string.control_device_query_fail);
                builder.setPositiveButton(getString(R.string.yes), null);
                builder.create().show();
            }
        }else{
            System.out.println("设备查询失败");
            AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(R.string.control_device_query_fail);
            builder.setPositiveButton(getString(R.string.yes), null);
            builder.create().show();
        }

    }

    /**
     * Builds a Modbus write-multiple-registers frame (function 0x10) for slave 1, starting at
     * register 9 and covering five registers (10 data bytes): the loop mode, then open1, close1,
     * open2 and close2, each as an hour byte and a minute byte. It sends the frame through
     * requestDispatch. When the reply code is 0 and its CRC matches, it copies the sent bytes into
     * MyApplication.ret and finishes; otherwise it offers retry or cancel.
     */
    private void Synchronize() {
        // Becomes the low byte of the starting register address, 0x0009, which matches ret[22] as
        // register 9 in the read reply.
        int workmode = 9;

        byte[] sendbuf = new byte[19];

        sendbuf[0] = (byte)0x01;
        sendbuf[1] = (byte)0x10;
        sendbuf[2] = (byte)0x00;
        sendbuf[3] = (byte)workmode;
        sendbuf[4] = (byte)0x00;
        sendbuf[5] = (byte)0x05;
        // Byte count 0x0A = 5 registers × 2 bytes.
        sendbuf[6] = (byte)0x0A;
        sendbuf[7] = (byte)0x00;
        // Register 9: high byte zero, low byte the spinner position, which is the loop mode index.
        sendbuf[8] = (byte)spinner.getSelectedItemId();

        // Enabled timers carry bit 7 in the hour byte
        if(TimeSchedule.isOn_open1 == true){
            sendbuf[9] = (byte)((openHour1|0x80));
            sendbuf[10] = (byte)openMinute1;
        }else{
            sendbuf[9] = (byte)((openHour1|0x00)&0x1F);
            sendbuf[10] = (byte)openMinute1;
        }
        if(TimeSchedule.isOn_close1 == true){
            sendbuf[11] = (byte)((closeHour1|0x80));
            sendbuf[12] = (byte)closeMinute1;
        }else{
            sendbuf[11] = (byte)((closeHour1|0x00)&0x1F);
            sendbuf[12] = (byte)closeMinute1;
        }
        if(TimeSchedule.isOn_open2 == true){
            sendbuf[13] = (byte)((openHour2|0x80));
            sendbuf[14] = (byte)openMinute2;
        }else{
            sendbuf[13] = (byte)((openHour2|0x00)&0x1F);
            sendbuf[14] = (byte)openMinute2;
        }
        if(TimeSchedule.isOn_close2 == true){
            sendbuf[15] = (byte)((closeHour2|0x80));
            sendbuf[16] = (byte)closeMinute2;
        }else{
            sendbuf[15] = (byte)((closeHour2|0x00)&0x1F);
            sendbuf[16] = (byte)closeMinute2;
        }

        // CRC over bytes 0..16, appended low byte first and then high byte, the same order Refresh
        // expects when checking a reply.
        sendbuf[17] = (byte)(MyApplication.Modbus_CRC16(sendbuf, 17)&0x000000FF);
        sendbuf[18] = (byte)((MyApplication.Modbus_CRC16(sendbuf, 17)>>8)&0x000000FF);

        String str = "";
        // Each byte is written as two lowercase hex digits, padding single digits, so 0x0A becomes
        // "0a" and the whole frame is 38 characters.
        for (int i = 0; i < 19; i++) {
            int sTemp = sendbuf[i];

            String s = Integer.toHexString(sTemp&0x000000FF);
            if(s.length() == 1){
                str += "0"; }
            str += s;
        }
        System.out.println(str);

        JsonObject json = new JsonObject();
        json.addProperty(api_id, DVRequestID.PASSTHROUGH);
        json.addProperty(command, "passthrough");
        json.addProperty("mac", selectDeviceMac);
        json.addProperty("format","string");
        json.addProperty("data", str);

        String Data = json.toString();
        String StringResult = mBlNetwork.requestDispatch(Data);

        JsonObject returnjson = new JsonParser().parse(StringResult).getAsJsonObject();

        System.out.println(returnjson.toString());

        int code = returnjson.get(CODE).getAsInt();
        if(code == 0){
            System.out.println("参数写入成功");

            // The reply is decoded and CRC-checked the same way as in Refresh, but it is not
            // stored as the cache.
            String recdata = returnjson.get("data").getAsString();
            ret = new byte[recdata.length() / 2];
            for (int i = 0; i < recdata.length() / 2; i++) {
                ret[i] = (byte) Integer.parseInt(recdata.substring(i * 2, i * 2 + 2), 16);
            }

            int crc16 = MyApplication.Modbus_CRC16(ret, ret.length-2);

            int crcHigh = (ret[ret.length-1]&0x000000FF);
            int crcLow = (ret[ret.length-2]&0x000000FF);

            if(crc16 == (crcHigh << 8 | crcLow)){
                System.out.println("校验正确");

                // The cache is patched with exactly the sent bytes, enable bits included, so the
                // next onCreate unpacks the new schedule without another read.
                loop = sendbuf[8];
                MyApplication.ret[22] = loop;
                MyApplication.ret[23] = sendbuf[9];
                MyApplication.ret[24] = sendbuf[10];
                MyApplication.ret[25] = sendbuf[11];
                MyApplication.ret[26] = sendbuf[12];
                MyApplication.ret[27] = sendbuf[13];
                MyApplication.ret[28] = sendbuf[14];
                MyApplication.ret[29] = sendbuf[15];
                MyApplication.ret[30] = sendbuf[16];

                finish();
                return;
            }
            else {
                System.out.println("参数写入失败");
            }
        }
        // Reached on a nonzero code or a CRC mismatch.
        System.out.println("参数写入失败");

        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(getResources().getString(R.string.advance_setting_retry_title));
        // Retry only dismisses the dialog; the user stays here, and a new return or back press
        // calls Synchronize again. Cancel closes the screen without touching the cache.
        builder.setPositiveButton(getResources().getString(R.string.advance_setting_retry), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.advance_setting_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.create().show();
    }

    private void setListener() {
        mReturnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Synchronize();
            }
        });
        mRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Refresh();
            }
        });

        // The picker opens at the current value in 24-hour mode. Its result replaces the static
        // hour and minute as plain values, and the enable state stays with the toggle in
        // TimeSchedule. txt_timer is looked up again on each click and is shared by all four
        // pickers.
        txt_timer1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txt_timer =  (TextView) findViewById(R.id.txt_timer1);
                new TimePickerDialog(TimeScheduleSettingActivity.this,
                        new TimePickerDialog.OnTimeSetListener(){

                            @Override
                            public void onTimeSet(TimePicker tp, int hourOfDay, int minute) {
                                openHour1 = hourOfDay;
                                openMinute1 = minute;

                                String strMinute = Integer.toString(openMinute1);
                                if(strMinute.length() == 1){
                                    strMinute = '0' + strMinute; }
                                String timeText = Integer.toString(openHour1) + COLON + strMinute;


                                txt_timer.setText(timeText);
                            }
                        },openHour1, openMinute1, true).show();
            }
        });

        // Same pattern for the first close time.
        txt_timer2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txt_timer =  (TextView) findViewById(R.id.txt_timer2);
                new TimePickerDialog(TimeScheduleSettingActivity.this,
                        new TimePickerDialog.OnTimeSetListener(){

                            @Override
                            public void onTimeSet(TimePicker tp, int hourOfDay, int minute) {
                                closeHour1 = hourOfDay;
                                closeMinute1 = minute;

                                String strMinute = Integer.toString(closeMinute1);
                                if(strMinute.length() == 1){
                                    strMinute = '0' + strMinute; }
                                String timeText = Integer.toString(closeHour1) + COLON + strMinute;

                                txt_timer.setText(timeText);
                            }
                        },closeHour1, closeMinute1, true).show();
            }
        });

        // Same pattern for the second open time.
        txt_timer3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txt_timer =  (TextView) findViewById(R.id.txt_timer3);
                new TimePickerDialog(TimeScheduleSettingActivity.this,
                        new TimePickerDialog.OnTimeSetListener(){

                            @Override
                            public void onTimeSet(TimePicker tp, int hourOfDay, int minute) {
                                openHour2 = hourOfDay;
                                openMinute2 = minute;

                                String strMinute = Integer.toString(openMinute2);
                                if(strMinute.length() == 1){
                                    strMinute = '0' + strMinute; }
                                String timeText = Integer.toString(openHour2) + COLON + strMinute;

                                txt_timer.setText(timeText);
                            }
                        },openHour2, openMinute2, true).show();
            }
        });

        // Same pattern for the second close time.
        txt_timer4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txt_timer =  (TextView) findViewById(R.id.txt_timer4);
                new TimePickerDialog(TimeScheduleSettingActivity.this,
                        new TimePickerDialog.OnTimeSetListener(){

                            @Override
                            public void onTimeSet(TimePicker tp, int hourOfDay, int minute) {
                                closeHour2 = hourOfDay;
                                closeMinute2 = minute;

                                String strMinute = Integer.toString(closeMinute2);
                                if(strMinute.length() == 1){
                                    strMinute = '0' + strMinute; }
                                String timeText = Integer.toString(closeHour2) + COLON + strMinute;

                                txt_timer.setText(timeText);
                            }
                        },closeHour2, closeMinute2, true).show();
            }
        });

        // Each toggle writes straight into TimeSchedule, which Synchronize reads to decide whether
        // the matching hour byte carries 0x80.
        mTogBtn_open1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    TimeSchedule.setOpen1(true);
                }else{
                    TimeSchedule.setOpen1(false);
                }
            }
        });

        mTogBtn_close1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    TimeSchedule.setClose1(true);
                }else{
                    TimeSchedule.setClose1(false);
                }
            }
        });

        mTogBtn_open2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    TimeSchedule.setOpen2(true);
                }else{
                    TimeSchedule.setOpen2(false);
                }
            }
        });

        mTogBtn_close2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    TimeSchedule.setClose2(true);
                }else{
                    TimeSchedule.setClose2(false);
                }
            }
        });

    }
}
