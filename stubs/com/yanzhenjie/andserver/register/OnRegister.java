// Stand-in for AndServer's OnRegister (com.yanzhenjie.andserver, not served): a component that
// adds its parts to a server's Register when the server starts.
package com.yanzhenjie.andserver.register;

import android.content.Context;

public interface OnRegister {
    void onRegister(Context context, String group, Register register);
}
