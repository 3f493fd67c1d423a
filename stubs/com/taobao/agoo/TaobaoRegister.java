package com.taobao.agoo;

import android.content.Context;
import android.util.Log;

/** Stand-in for the Agoo push registration (a push service not rebuilt here): only logs the tag. */
public class TaobaoRegister {
    public static void setAccsConfigTag(Context context, String tag) {
        Log.d("TaobaoRegister", "accs tag " + tag);
    }
}
