/*
 * Contract for handing over a list of key-to-value rows in their new order.
 */
package com.dorlalia.airConditioner.view;

import java.util.ArrayList;
import java.util.Map;

/**
 * 拖动排序结束后接收新的行顺序。
 */
public interface OnResultInterface {
    void saveResult(ArrayList<Map<String, Object>> list);
}
