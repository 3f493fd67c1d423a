// Stand-in for AndServer's Website (com.yanzhenjie.andserver, not served): static content the
// server answers GET requests with.
package com.yanzhenjie.andserver.framework.website;

import java.io.IOException;
import java.io.InputStream;

public abstract class Website {
    /** Whether this website holds the content for the request path. */
    public abstract boolean intercept(String path);

    /** The content for a path this website intercepts. */
    public abstract InputStream open(String path) throws IOException;
}
