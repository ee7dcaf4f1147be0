package com.dorlalia.airConditioner.view.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹出的选择框：标题、每个 addSheetItem 一项、最下面一个取消项。
 * 点击某项后关闭并回调 onClick(which)，which 从 1 开始计数。
 */
public class ActionSheetDialog {
	private final Context context;
	private Dialog dialog;
	private TextView txt_title;
	private LinearLayout ll_content;
	private final List<SheetItem> sheetItemList = new ArrayList<SheetItem>();

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	/**
	 * 建立对话框的视图，返回自身以便链式调用
	 */
	public ActionSheetDialog builder() {
		int pad = dp(14);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		txt_title = new TextView(context);
		txt_title.setGravity(Gravity.CENTER);
		txt_title.setPadding(pad, pad, pad, pad);
		txt_title.setTextColor(Color.GRAY);
		txt_title.setVisibility(View.GONE);
		root.addView(txt_title);

		ll_content = new LinearLayout(context);
		ll_content.setOrientation(LinearLayout.VERTICAL);
		root.addView(ll_content);

		//取消
		TextView txt_cancel = new TextView(context);
		txt_cancel.setText(android.R.string.cancel);
		txt_cancel.setGravity(Gravity.CENTER);
		txt_cancel.setPadding(pad, pad, pad, pad);
		txt_cancel.setTextColor(Color.BLACK);
		txt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		root.addView(txt_cancel);

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(root);
		Window window = dialog.getWindow();
		if (window != null) {
			window.setGravity(Gravity.BOTTOM);
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			window.setAttributes(lp);
		}
		return this;
	}

	public ActionSheetDialog setTitle(String title) {
		txt_title.setText(title);
		txt_title.setVisibility(View.VISIBLE);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	/**
	 * 添加一项
	 *
	 * @param strItem 文字
	 * @param color 文字颜色
	 * @param listener 点击回调，参数为该项序号（从 1 开始）
	 */
	public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color, OnSheetItemClickListener listener) {
		sheetItemList.add(new SheetItem(strItem, color, listener));
		return this;
	}

	public void show() {
		int pad = dp(14);
		for (int i = 0; i < sheetItemList.size(); i++) {
			final int index = i + 1;
			final SheetItem item = sheetItemList.get(i);
			TextView textView = new TextView(context);
			textView.setText(item.name);
			textView.setGravity(Gravity.CENTER);
			textView.setPadding(pad, pad, pad, pad);
			textView.setTextColor(Color.parseColor(item.color.getName()));
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if (item.itemClickListener != null) {
						item.itemClickListener.onClick(index);
					}
				}
			});
			ll_content.addView(textView);
		}
		dialog.show();
	}

	private int dp(int value) {
		return (int) (value * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * 某项被点击
	 */
	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	private static class SheetItem {
		String name;
		OnSheetItemClickListener itemClickListener;
		SheetItemColor color;

		SheetItem(String name, SheetItemColor color, OnSheetItemClickListener itemClickListener) {
			this.name = name;
			this.color = color;
			this.itemClickListener = itemClickListener;
		}
	}

	/**
	 * 选项文字颜色
	 */
	public enum SheetItemColor {
		Blue("#037BFF");

		private final String name;

		SheetItemColor(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}
}
