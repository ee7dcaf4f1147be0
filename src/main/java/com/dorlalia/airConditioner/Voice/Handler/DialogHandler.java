/*
 * Shows and hides one loading dialog in response to messages. A Show message builds a fresh
 * cancelable dialog with the loading text and displays it, and a miss message dismisses it if it
 * is still up. The sign-up fragments post DVConstants.DialogConstans codes to it around their
 * verification-code request.
 */
package com.dorlalia.airConditioner.Voice.Handler;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import com.dorlalia.airConditioner.R;
import com.dorlalia.airConditioner.Voice.common.DVConstants;
import com.dorlalia.airConditioner.view.DialogUtil;

/**
 * 进度条
 */
public class DialogHandler extends Handler {
    /**
     * Holds only the most recently built dialog. Each Show replaces it, so miss dismisses only
     * that one.
     */
    private Dialog progressbarDialog;
    Context mContext;
    public DialogHandler(Context context){
        mContext = context;
    }
    @Override
    public void handleMessage(@NonNull Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case DVConstants.DialogConstans.Show:
                progressbarDialog = DialogUtil.createLoadingDialog(mContext, mContext.getString(R.string.loading_dialog));
                progressbarDialog.setCancelable(true);
                progressbarDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                });
                progressbarDialog.show();
                break;
            case DVConstants.DialogConstans.miss:
                // A miss that arrives before any Show finds no dialog and does nothing.
                if (progressbarDialog == null) {
                    return;
                }
                if (progressbarDialog.isShowing())
                    progressbarDialog.dismiss();
                break;
        }
    }

    public boolean isShowing(){
        return progressbarDialog != null && progressbarDialog.isShowing();
    }
}
