// Stand-in for AndServer's entry class (com.yanzhenjie.andserver, not served): makes the web
// server that Server holds.
package com.yanzhenjie.andserver;

import android.content.Context;

public class AndServer {
    public static Server.Builder webServer(Context context) {
        return new Server.Builder(context);
    }
}
