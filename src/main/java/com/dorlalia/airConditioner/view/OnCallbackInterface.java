/*
 * Contract for the tab bar's click callback, receiving the clicked tab's index.
 */
package com.dorlalia.airConditioner.view;

/**
 * 设备标签被点击时回调，position 为标签序号
 */
public interface OnCallbackInterface {
	void callRefresh(int position);
}
