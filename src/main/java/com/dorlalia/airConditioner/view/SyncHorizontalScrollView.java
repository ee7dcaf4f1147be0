/*
 * A horizontally scrolling row of buttons, one per name, sized so that viewCount of them fill the
 * width. setSomeParam must be called first: it stores the pager, hint images and callback, places
 * the images beside this view, builds the tabs and selects the initial one. Until then mTabs is
 * null, and the size and hint hooks do nothing. A tab click runs select, which recolours the tabs,
 * moves the pager if it has an adapter and centres the tab, and then fires callRefresh.
 * updateHints runs after each layout and scroll and shows each side's image only while tabs lie
 * beyond that edge.
 */
package com.dorlalia.airConditioner.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * 设备标签栏：每个设备一个标签，一屏显示 viewCount 个，可左右滑动；
 * 两侧图片提示左边或右边还有标签；点击标签选中它并回调 callRefresh。
 */
public class SyncHorizontalScrollView extends HorizontalScrollView {

	private static final int COLOR_SELECTED = Color.rgb(0, 128, 255);	//选中标签：蓝底白字
	private static final int COLOR_NORMAL = Color.rgb(224, 224, 224);	//其他标签：灰底黑字

	private LinearLayout mTabs;
	private ImageView mLeftImage, mRightImage;
	private ViewPager mViewPager;
	private OnCallbackInterface mCallback;
	/**
	 * Kept at 1 or more by setSomeParam, so the width divisions by it never divide by zero.
	 */
	private int mViewCount = 1;
	private int mSelected;

	public SyncHorizontalScrollView(Context context) {
		super(context);
	}

	public SyncHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 建立标签栏
	 *
	 * @param viewPager 与标签同步的页面，可无适配器
	 * @param leftImage 左侧还有标签时显示
	 * @param rightImage 右侧还有标签时显示
	 * @param names 各标签的文字
	 * @param viewCount 一屏显示的标签数
	 * @param activity 所在界面，用来取屏幕宽度
	 * @param callback 点击标签的回调
	 * @param selected 初始选中的标签
	 */
	public void setSomeParam(ViewPager viewPager, ImageView leftImage, ImageView rightImage, String[] names,
			int viewCount, Activity activity, OnCallbackInterface callback, int selected) {
		mViewPager = viewPager;
		mLeftImage = leftImage;
		mRightImage = rightImage;
		mCallback = callback;
		mViewCount = Math.max(1, viewCount);
		mSelected = selected;

		//两侧提示图片放在本控件左右
		if (getParent() instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup) getParent();
			int size = (int) (16 * getResources().getDisplayMetrics().density);
			parent.addView(leftImage, parent.indexOfChild(this), new LinearLayout.LayoutParams(size, ViewGroup.LayoutParams.MATCH_PARENT));
			parent.addView(rightImage, parent.indexOfChild(this) + 1, new LinearLayout.LayoutParams(size, ViewGroup.LayoutParams.MATCH_PARENT));
			leftImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
			rightImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}

		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// First estimate from the screen width, for example 1080 / 3 = 360 px per tab;
		// onSizeChanged later resets it from this view's own width.
		int tabWidth = dm.widthPixels / mViewCount;

		// Clears earlier tabs so a repeated call rebuilds the row instead of appending to it.
		removeAllViews();
		mTabs = new LinearLayout(getContext());
		mTabs.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < names.length; i++) {
			final int position = i;
			Button tab = new Button(getContext());
			tab.setText(names[i]);
			tab.setSingleLine(true);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Selecting first means the callback runs with the highlight and pager already
					// moved.
					select(position);
					if (mCallback != null) {
						mCallback.callRefresh(position);
					}
				}
			});
			mTabs.addView(tab, new LinearLayout.LayoutParams(tabWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		addView(mTabs);
		select(selected);
		updateHints();
	}

	/* 标记选中的标签并把它滚到可见处 */
	private void select(int position) {
		mSelected = position;
		for (int i = 0; i < mTabs.getChildCount(); i++) {
			Button tab = (Button) mTabs.getChildAt(i);
			tab.setSelected(i == position);
			tab.setBackgroundColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
			tab.setTextColor(i == position ? Color.WHITE : Color.BLACK);
		}
		if (mViewPager != null && mViewPager.getAdapter() != null) {
			mViewPager.setCurrentItem(position);
		}
		// Posted so that it runs after layout has given the tabs their positions. It reads
		// mSelected when it runs, so the latest selection wins. It scrolls to left - (viewWidth -
		// tabWidth) / 2: a tab at 720, 360 wide, in a 1080 view gives 360, centring it.
		post(new Runnable() {
			@Override
			public void run() {
				View tab = mTabs.getChildAt(mSelected);
				if (tab != null) {
					smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
				}
			}
		});
	}

	@Override
	protected void onSizeChanged(final int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		//按实际宽度均分 viewCount 个标签
		if (mTabs != null && w > 0) {
			// Posted so the width change and requestLayout run after the current layout pass; a
			// width of 900 with viewCount 3 gives 300 px tabs.
			post(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < mTabs.getChildCount(); i++) {
						mTabs.getChildAt(i).getLayoutParams().width = w / mViewCount;
					}
					mTabs.requestLayout();
				}
			});
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		updateHints();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		updateHints();
	}

	/* 左边有未显示的标签时显示左图，右边同理 */
	private void updateHints() {
		if (mTabs == null || mLeftImage == null || mRightImage == null) {
			return;
		}
		// With content 1800, width 1080 and scrollX 0, only the right image shows; at scrollX 720,
		// 1800 is not below 1800, so it hides. INVISIBLE keeps the images' space, so the row does
		// not shift.
		int contentWidth = mTabs.getWidth();
		mLeftImage.setVisibility(getScrollX() > 0 ? View.VISIBLE : View.INVISIBLE);
		mRightImage.setVisibility(getScrollX() + getWidth() < contentWidth ? View.VISIBLE : View.INVISIBLE);
	}
}
