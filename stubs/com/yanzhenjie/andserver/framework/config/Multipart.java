// Stand-in for AndServer's Multipart (com.yanzhenjie.andserver, not served): upload settings. No
// setting is used in this build; the server takes no uploads.
package com.yanzhenjie.andserver.framework.config;

public final class Multipart {
}
