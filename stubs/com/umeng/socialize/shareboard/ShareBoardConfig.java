package com.umeng.socialize.shareboard;

import android.widget.PopupWindow;

/** Stand-in for the Umeng share SDK's share-board settings (a service not rebuilt here). */
public class ShareBoardConfig {
    private PopupWindow.OnDismissListener onDismissListener;

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        onDismissListener = listener;
    }

    public PopupWindow.OnDismissListener getOnDismissListener() {
        return onDismissListener;
    }
}
