// Stand-in for AndServer's Register (com.yanzhenjie.andserver, not served): what an OnRegister
// adds parts to.
package com.yanzhenjie.andserver.register;

import com.yanzhenjie.andserver.framework.config.Multipart;
import com.yanzhenjie.andserver.framework.website.Website;

public interface Register {
    void addAdapter(Website website);

    void setMultipart(Multipart multipart);
}
