/*
 * Builds and immediately shows AlertDialogs from the stored Context: a confirm dialog, a plain
 * hint, a dialog wrapping a caller-supplied view, and a single-tap item list. Each method makes a
 * fresh builder, wires the positive button or list taps to DialogInter, DialogCustomInter or
 * DialogItemInter, and shows the dialog at once. The Context must therefore be one that can
 * display a dialog, such as an Activity.
 */
package com.dorlalia.airConditioner.tools;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.dorlalia.airConditioner.R;

public class CustomDialog {
    /**
     * Replaced by a new builder on every call and only used within that call.
     */
    private AlertDialog.Builder builder;
    private Context context;
    Dialog loadingDialog;

    public CustomDialog(Context context) {
        this.context = context;
    }

    /**
     * Shows a two-button confirmation. The callback receives true only when the R.string.yes
     * button is tapped. Cancel dismisses without calling it, so the callback never receives false
     * from here.
     */
    public void createDialog(String title, String message, DialogInter dialogInter) {
        builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInter.callback(true);
            }
        });
        builder.setNegativeButton(context.getString(R.string.cancel), null);
        builder.create().show();
    }


    /**
     * One-button notice with no callback; the positive button only dismisses it.
     */
    public void createHint(String title, String message) {
        builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(context.getString(R.string.yes), null);
        builder.create().show();
    }

    /**
     * The view passed in is handed back to the callback when the positive button is tapped, so the
     * caller can read what the user entered in it. Cancel dismisses without a callback.
     */
    public void createCustomUI(String title, String message, View view,
                               DialogCustomInter dialogCustomInter) {
        builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogCustomInter.callback(view);
            }
        });
        builder.setNegativeButton(context.getString(R.string.cancel), null);
        builder.setView(view);
        builder.create().show();

    }

    /**
     * Shows a tappable list. The callback gets the zero-based index of the tapped entry, and the
     * dialog closes after the tap.
     */
    public void createItems(String title, String message, String[] items,
                            DialogItemInter dialogItemInter) {
        builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        // AlertDialog shows a message in place of the list, so the message is set only when there
        // are no items.
        if (items == null || items.length == 0) {
            builder.setMessage(message);
        }
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogItemInter.callback(which);
            }
        });
        builder.setNegativeButton(context.getString(R.string.cancel), null);
        builder.create().show();
    }

}
