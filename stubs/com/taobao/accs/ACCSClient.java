package com.taobao.accs;

import android.content.Context;
import android.util.Log;

/** Stand-in for the ACCS push channel client (a push service not rebuilt here): init only logs the channel tag. */
public class ACCSClient {
    public static void init(Context context, AccsClientConfig config) {
        Log.d("ACCSClient", "init tag " + config.tag);
    }
}
