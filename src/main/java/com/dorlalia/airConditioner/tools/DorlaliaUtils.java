/*
 * Provides helpers for the air-conditioner screens. They load saved device and history lists
 * through FileManager, merge probe results into a list by MAC, and map state strings, fan speeds,
 * weekdays and error codes to drawables and text. They also build hex command frames with a
 * checksum from MyApplication.Modbus_CRC16 and the clock from Ike, and draw a 24-hour schedule
 * bar. The only per-instance state is the Context used for resources and the time of the last
 * accepted click.
 */
package com.dorlalia.airConditioner.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;

import com.dorlalia.airConditioner.DVconstant.DVConstants;
import com.dorlalia.airConditioner.DeviceInfo;
import com.dorlalia.airConditioner.R;
import com.dorlalia.airConditioner.data.FileManager;
import com.dorlalia.airConditioner.modbus.MyApplication;
import com.dorlalia.airConditioner.openSdkPackaging.openSdkPackaging;

import java.io.IOException;
import java.util.ArrayList;

public class DorlaliaUtils {
    Context mContext;
    /**
     * Per instance, so each DorlaliaUtils keeps its own click throttle.
     */
    private long lastClickTime = 0;
    public DorlaliaUtils(Context context) {
        mContext=context;
    }

    /**
     * Reads the list stored under DVConstants.DEVICE_KEY. On an IOException or a null result it
     * returns a new empty list, so callers never get null; only IOException is caught.
     */
    public ArrayList<DeviceInfo> getDeviceList() {
        ArrayList<DeviceInfo> list = new ArrayList<>();
        try {
            list = (ArrayList<DeviceInfo>) FileManager.readObjectFromFile(DVConstants.DEVICE_KEY);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null == list ? new ArrayList<>() : list;
    }

    /**
     * Same as getDeviceList, but for the list stored under DVConstants.HISTORY_KEY.
     */
    public ArrayList<DeviceInfo> getHistoryList() {
        ArrayList<DeviceInfo> list = new ArrayList<>();
        try {
            list = (ArrayList<DeviceInfo>) FileManager.readObjectFromFile(DVConstants.HISTORY_KEY);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null == list ? new ArrayList<>() : list;
    }


    /**
     * Maps "NOT_INIT" to 0, "LOCAL" to 1, "REMOTE" to 2 and any other string to 3. For example,
     * "OFFLINE" gives 3. StrState must not be null, because equals is called on it.
     */
    public int getState(String StrState) {
        return StrState.equals("NOT_INIT") ? 0 : StrState.equals("LOCAL") ? 1 : StrState.equals("REMOTE") ? 2 : 3;
    }

    /**
     * State 3, or any unmatched state, keeps the offline drawable set as the default.
     */
    public int getStateDrawable(String StrState) {
        int image = R.drawable.s_off_line;
        int state = getState(StrState);
        switch (state) {
            case 0:
                image = R.drawable.s_init;
                break;
            case 1:
                image = R.drawable.s_local;
                break;
            case 2:
                image = R.drawable.s_remote;
                break;
        }
        return image;
    }

    /**
     * Codes -1 to -7 each have their own message. Every other value, including 0 and positive
     * codes, falls back to the generic query-failure text.
     */
    public String SwitchErrorCode(int ErrorCode) {
        String strMessage = "";
        switch (ErrorCode) {
            case -1:
                strMessage = mContext.getString(R.string.probe_list_code_error_1);
                break;
            case -2:
                strMessage = mContext.getString(R.string.probe_list_code_error_2);
                break;
            case -3:
                strMessage = mContext.getString(R.string.probe_list_code_error_3);
                break;
            case -4:
                strMessage = mContext.getString(R.string.probe_list_code_error_4);
                break;
            case -5:
                strMessage = mContext.getString(R.string.probe_list_code_error_5);
                break;
            case -6:
                strMessage = mContext.getString(R.string.probe_list_code_error_6);
                break;
            case -7:
                strMessage = mContext.getString(R.string.probe_list_code_error_7);
                break;

            default:
                strMessage = mContext.getString(R.string.control_device_query_fail);
                break;
        }
        return strMessage;
    }

    /**
     * Returns null if the package lookup throws, so callers must handle a missing version.
     */
    public synchronized String getVersionName() {
        try {
            PackageManager packageManager = mContext.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static final int DELAY = 1000;

    /**
     * Returns true only if more than DELAY ms have passed since the last accepted click. Rejected
     * clicks do not move the timer. For example, with clicks at t=5000, 5500 and 6100 ms, the
     * first is accepted, the second is rejected, and the third is accepted because 6100-5000 >
     * 1000.
     */
    public boolean isNotFastClick() {
        boolean flag = false;
        long curClickTime = System.currentTimeMillis();
        if ((curClickTime - lastClickTime) > DELAY) {
            flag = true;
            lastClickTime = curClickTime;
        }
        return flag;
    }

    /**
     * Removes, in place, every entry of allProbeList whose key also appears in allProbeListQIAN,
     * so the caller's list is changed. For example, keys [A,B,C] against [B] leave [A,C]. Returns
     * null rather than an empty list when every entry matched.
     */
    public ArrayList<DeviceInfo> FindingNewDevices(ArrayList<DeviceInfo> allProbeList, ArrayList<DeviceInfo> allProbeListQIAN) {
        for (int i = 0; i < allProbeList.size(); i++) {
            for (int j = 0; j < allProbeListQIAN.size(); j++) {
                if (allProbeList.get(i).getKey().equals(allProbeListQIAN.get(j).getKey())) {
                    allProbeList.remove(i);
                    // the next element moved into index i, so check it again
                    i--;
                    break;
                }
            }
        }
        return allProbeList.isEmpty() ? null : allProbeList;
    }

    /**
     * Uses Monday = 1 … Sunday = 7, the same numbering as Ike.getWeek. Values outside 1–7 fall
     * back to Monday.
     */
    public String getWeek(int rtc_week) {
        String strWeek = "";
        switch (rtc_week) {
            case 1:
                strWeek = mContext.getString(R.string.week_mon);
                break;
            case 2:
                strWeek = mContext.getString(R.string.week_tue);
                break;
            case 3:
                strWeek = mContext.getString(R.string.week_wed);
                break;
            case 4:
                strWeek = mContext.getString(R.string.week_thu);
                break;
            case 5:
                strWeek = mContext.getString(R.string.week_fri);
                break;
            case 6:
                strWeek = mContext.getString(R.string.week_sat);
                break;
            case 7:
                strWeek = mContext.getString(R.string.week_sun);
                break;
            default:
                strWeek = mContext.getString(R.string.week_mon);
                break;
        }
        return strWeek;
    }

    /**
     * Builds an 8-byte frame: address 0x01, function code, register address with a fixed 0x00 high
     * byte, two data bytes, then the checksum of the first six bytes (length 10 minus 4), low byte
     * first. Each int is cut to its low 8 bits, so registers above 255 cannot be addressed. The
     * result is 16 lowercase hex characters, each byte zero-padded, e.g. 0x06 gives "06".
     */
    public String CreatData(int FunctionCode, int RegisterAdd, int HighByte, int LowByte) {
        String strSendData = "";
        byte[] bSendData = new byte[10];
        bSendData[0] = (byte) 0x01;
        bSendData[1] = (byte) FunctionCode;
        bSendData[2] = (byte) 0x00;
        bSendData[3] = (byte) RegisterAdd;
        bSendData[4] = (byte) HighByte;
        bSendData[5] = (byte) LowByte;
        bSendData[6] = (byte) (MyApplication.Modbus_CRC16(bSendData, bSendData.length - 4) & 0xff);
        bSendData[7] = (byte) (MyApplication.Modbus_CRC16(bSendData, bSendData.length - 4) >> 8 & 0xff);
        for (int i = 0; i < 8; i++) {
            String tem = Integer.toHexString(bSendData[i] & 0xff);
            if (tem.length() == 1)
                strSendData += "0";
            strSendData += tem;
        }
        return strSendData;
    }

    /**
     * Builds a 13-byte frame: address 0x01, function 0x10, start register 0x0008, count 2, byte
     * count 4, then hour, minute, second and weekday from Ike. The checksum covers the first 11
     * bytes and is stored low byte first. Output is 26 hex characters.
     */
    public String CreatTimeData() {
        String strSendData = "";
        Ike ike = new Ike();
        byte[] bSendData = new byte[13];
        bSendData[0] = (byte) 0x01;
        bSendData[1] = (byte) 0x10;
        bSendData[2] = (byte) 0x00;
        bSendData[3] = (byte) 0x08;
        bSendData[4] = (byte) 0x00;
        bSendData[5] = (byte) 0x02;
        bSendData[6] = (byte) 0x04;
        bSendData[7] = (byte) ike.getHour();
        bSendData[8] = (byte) ike.getMinute();
        bSendData[9] = (byte) ike.getSecond();
        bSendData[10] = (byte) ike.getWeek();
        bSendData[11] = (byte) (MyApplication.Modbus_CRC16(bSendData, bSendData.length - 2) & 0xff);
        bSendData[12] = (byte) (MyApplication.Modbus_CRC16(bSendData, bSendData.length - 2) >> 8 & 0xff);

        for (int i = 0; i < 13; i++) {
            String tem = Integer.toHexString(bSendData[i] & 0xff);
            if (tem.length() == 1)
                strSendData += "0";
            strSendData += tem;
        }
        return strSendData;
    }

    /**
     * Draws a 24-hour bar on a transparent bitmap the size of R.drawable.time_schedule; the
     * resource is decoded only for its size and is not drawn. Each even j is one hour, j/2 from 0
     * to 23, drawn as a cell of width w/47 in the top half, and odd j are left as gaps. When loop
     * is not 0, cont must hold at least five bytes.
     */
    public Bitmap disp_time_schedule(Context context, int loop, byte[] cont, int mode) {
        Bitmap image = BitmapFactory.decodeResource(context.getResources(), R.drawable.time_schedule);
        Bitmap bmp = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        int j;
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.TRANSPARENT);
        Paint paint = new Paint();
        if (mode == 2) {
            paint.setColor(context.getResources().getColor(R.color.color_blue));
        } else {
            paint.setColor(Color.rgb(255, 0x8e, 0));
        }

        int w = image.getWidth(), h = image.getHeight();
        float fh = (float) h / 2, fw = (float) w / 47;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(0);

        paint.setStyle(Paint.Style.FILL);

        // With loop 0 every cell is a grey outline. Otherwise hours in [cont[1],cont[2]) or
        // [cont[3],cont[4]) are yellow and the rest use the mode colour; for example cont[1]=8 and
        // cont[2]=12 highlight hours 8–11.
        for (j = 0; j < (48 - 1); j++) {
            if (j % 2 == 1) continue;
            RectF rect = new RectF(fw * j, 0, fw * (j + 1), fh);
            if (loop == 0) {
                paint.setColor(Color.rgb(0x99, 0x99, 0x99));
                paint.setStyle(Paint.Style.STROKE);
            } else {
                if (j / 2 >= cont[1] && j / 2 < cont[2]) {
                    paint.setColor(Color.rgb(255, 0xf5, 0x19));
                } else if (j / 2 >= cont[3] && j / 2 < cont[4]) {
                    paint.setColor(Color.rgb(255, 0xf5, 0x19));
                } else {
                    if (mode == 2) {
                        paint.setColor(context.getResources().getColor(R.color.color_blue));
                    } else {
                        paint.setColor(Color.rgb(255, 0x8e, 0));
                    }
                }
                paint.setStyle(Paint.Style.FILL);
            }
            canvas.drawRect(rect, paint);
        }
        // Labels and dots keep the colour of the last cell drawn, hour 23.
        paint.setStyle(Paint.Style.FILL);
        float radius = (float) h / 8;
        paint.setTextSize((float) h / 2);
        // j%6==0 labels hours 0, 3, 6 … 21 at the bottom edge. From hour 12 the two-digit labels
        // shift half a cell left. The other hours get a dot at three quarters of the height.
        for (j = 0; j < (48 - 1); j++) {
            if (j % 2 == 1) continue;
            if ((j % 6) == 0) {
                if (j < 20) {
                    canvas.drawText(Integer.toString(j / 2), fw * j, h, paint);
                } else {
                    canvas.drawText(Integer.toString(j / 2), fw * (j - (float) 0.5), h, paint);
                }
            } else {
                canvas.drawCircle(fw * (j + (float) 0.5), (float) 3 * h / 4, radius, paint);
            }
        }
        return bmp;
    }

    /**
     * Matches the configured locale's country code exactly, case-sensitive, against the entries of
     * R.array.EU.
     */
    public boolean isEUcountry() {
        Resources resources = mContext.getResources();
        String[] temp = resources.getStringArray(R.array.EU);
        ArrayList<String> array = new ArrayList<>();
        for (String tem : temp) {
            array.add(tem);
        }
        return array.contains(resources.getConfiguration().locale.getCountry());

    }

    /**
     * Merges the result of openSdkPackaging.probeList into List by MAC and returns the same,
     * modified List. Probed devices with an unseen MAC are appended. For a MAC already present,
     * key, name, password, lock, id and subdevice are copied over only when bln is true. An empty
     * List simply takes every probed entry without de-duplication.
     */
    public ArrayList<DeviceInfo> probeListAndAmass(ArrayList<DeviceInfo> List, boolean bln) {
        ArrayList<DeviceInfo> list = openSdkPackaging.probeList();


        if (List.size() == 0) {
            List.addAll(list);
        } else {
            for (DeviceInfo info:list) {
                boolean isFind=true;
                for (DeviceInfo info2:List) {
                    if(info.getMac().equals(info2.getMac())){
                        isFind=false;
                        if(bln){
                            info2.setKey(info.getKey());
                            info2.setName(info.getName());
                            info2.setPassword(info.getPassword());
                            info2.setLock(info.getLock());
                            info2.setId(info.getId());
                            info2.setSubdevice(info.getSubdevice());
                        }
                    }
                }
                if(isFind){
                    List.add(info);
                }
            }
        }
        Log.e("List","List="+List.size());
        return List;
    }
    /**
     * Expects at least 12 characters. "AABBCCDDEEFF" becomes "AA:BB:CC:DD:EE:FF", characters
     * beyond the twelfth are dropped, and a shorter string throws StringIndexOutOfBoundsException.
     */
    public String AddColon(String mac){

        CharSequence mac0 = mac.subSequence(0,2);
        CharSequence mac1 = mac.subSequence(2,4);
        CharSequence mac2 = mac.subSequence(4,6);
        CharSequence mac3 = mac.subSequence(6,8);
        CharSequence mac4 = mac.subSequence(8,10);
        CharSequence mac5 = mac.subSequence(10,12);
         mac=mac0+":"+mac1+":"+mac2+":"+mac3+":"+mac4+":"+mac5;
        Log.e("bleConfigCallbackInfo","mac2="+mac);
        return mac;
    }

    /**
     * Speeds 1–3 map to low, middle and high; any other value, including 0, shows the auto icon.
     */
    public int switchSpeedImg(int speed) {
        int img = R.drawable.wind_auto;
        switch (speed) {
            case 1:
                img = R.drawable.wind_low;
                break;
            case 2:
                img = R.drawable.wind_middle;
                break;
            case 3:
                img = R.drawable.wind_high;
                break;
        }
        return img;
    }


}
