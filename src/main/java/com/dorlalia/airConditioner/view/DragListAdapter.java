package com.dorlalia.airConditioner.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlalia.airConditioner.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * 主界面设备列表的适配器：每行显示 map 中的图标、名称、mac、设定/室内温度、状态和电源按钮。
 * 行数据按引用持有，拖动排序直接改动这份列表。
 */
public class DragListAdapter extends BaseAdapter {
    private ArrayList<Map<String, Object>> list;
    private LayoutInflater inflater;
    private OnResultInterface onResultInterface;
    private onItemPowerListener mOnItemPowerListener;

    public DragListAdapter(Context context, ArrayList<Map<String, Object>> list, OnResultInterface onResultInterface) {
        this.list = list;
        this.onResultInterface = onResultInterface;
        inflater = LayoutInflater.from(context);
    }

    /**
     * 行内电源按钮的点击回调
     */
    public interface onItemPowerListener {
        void onPowerClick(int index);
    }

    public void setOnItemPowerClickListener(onItemPowerListener listener) {
        mOnItemPowerListener = listener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.main_device_row, parent, false);
        }
        Map<String, Object> map = list.get(position);
        ((ImageView) convertView.findViewById(R.id.device_icon)).setImageResource((int) map.get("device_icon"));
        ((ImageView) convertView.findViewById(R.id.device_state)).setImageResource((int) map.get("device_state"));
        ((TextView) convertView.findViewById(R.id.device_name)).setText(String.valueOf(map.get("device_name")));
        ((TextView) convertView.findViewById(R.id.device_mac)).setText(String.valueOf(map.get("device_mac")));
        ((TextView) convertView.findViewById(R.id.set_temp)).setText(String.valueOf(map.get("set_temp")));
        ((TextView) convertView.findViewById(R.id.room_temp)).setText(String.valueOf(map.get("room_temp")));
        ImageButton power = (ImageButton) convertView.findViewById(R.id.power_on);
        power.setImageResource((int) map.get("power_on"));
        power.setOnClickListener(v -> {
            if (mOnItemPowerListener != null) {
                mOnItemPowerListener.onPowerClick(position);
            }
        });
        return convertView;
    }

    /**
     * 把 from 行移到 to 处，并把新的行顺序交给 OnResultInterface
     */
    public void move(int from, int to) {
        Map<String, Object> item = list.remove(from);
        list.add(to, item);
        notifyDataSetChanged();
        onResultInterface.saveResult(list);
    }
}
