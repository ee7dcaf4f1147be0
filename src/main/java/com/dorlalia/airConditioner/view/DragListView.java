package com.dorlalia.airConditioner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 可拖动排序的 ListView：FLAG 为 true 时，按住一行拖到另一行上松开，该行移到那里；
 * FLAG 为 false 时是普通的 ListView。
 */
public class DragListView extends ListView {
    /* 移动模式开关 */
    public static boolean FLAG = false;
    /* 按下的行，没有时为 INVALID_POSITION */
    private int dragPosition = INVALID_POSITION;

    public DragListView(Context context) {
        super(context);
    }

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (FLAG && ev.getAction() == MotionEvent.ACTION_DOWN) {
            dragPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
            // 移动模式下由本控件处理整个手势，行内按钮不再收到点击
            return dragPosition != INVALID_POSITION;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!FLAG || dragPosition == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                int dropPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
                if (dropPosition != INVALID_POSITION && dropPosition != dragPosition
                        && getAdapter() instanceof DragListAdapter) {
                    ((DragListAdapter) getAdapter()).move(dragPosition, dropPosition);
                }
                dragPosition = INVALID_POSITION;
                break;
            case MotionEvent.ACTION_CANCEL:
                dragPosition = INVALID_POSITION;
                break;
        }
        return true;
    }
}
