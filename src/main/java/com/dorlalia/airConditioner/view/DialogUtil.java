package com.dorlalia.airConditioner.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlalia.airConditioner.R;

/**
 * 加载对话框
 */
public class DialogUtil {

    /**
     * 创建带转动图标和提示文字的加载对话框（不显示，由调用方 show）
     *
     * @param context 上下文
     * @param msg     提示文字
     * @return 对话框
     */
    public static Dialog createLoadingDialog(Context context, String msg) {
        View view = LayoutInflater.from(context).inflate(R.layout.main_loading_dialog, null);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.dialog_view);
        ImageView loadingImg = (ImageView) view.findViewById(R.id.img);
        TextView loadingText = (TextView) view.findViewById(R.id.tipTextView);
        Animation rotate = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
        loadingImg.startAnimation(rotate);
        loadingText.setText(msg);
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
        loadingDialog.setCancelable(false);
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        return loadingDialog;
    }
}
