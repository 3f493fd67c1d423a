// Stand-in for AndServer's WebConfig (com.yanzhenjie.andserver, not served): the app's server
// settings, given to a Delegate.
package com.yanzhenjie.andserver.framework.config;

import android.content.Context;

public interface WebConfig {
    void onConfig(Context context, Delegate delegate);
}
