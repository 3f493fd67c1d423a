/*
 * Builds and shows a modal AlertDialog with a message and two buttons, and reports the choice
 * through OnBottomClickListener. The dialog can't be cancelled by back or an outside touch, so
 * closing it takes one of the two buttons.
 */
package com.example.littleGame.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A question with a yes and a no button.
 */
public class ShowDialog {

    /**
     * positive runs for the first button, negative for the second, both on the UI thread.
     */
    public interface OnBottomClickListener {
        void positive();

        void negative();
    }

    /** Shown on the UI thread, since the bridge calls from its own. */
    public void show(final Context context, final String message, final OnBottomClickListener listener) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // listener is only read when a button is clicked, so it must be
                                // non-null by then.
                                listener.positive();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.negative();
                            }
                        })
                        .show();
            }
        };
        // A context that is not an Activity has no runOnUiThread, so the dialog is built on the
        // caller's thread, which then must be the UI thread.
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(show);
        } else {
            show.run();
        }
    }
}
