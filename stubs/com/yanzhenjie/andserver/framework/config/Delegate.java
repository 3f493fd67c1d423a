// Stand-in for AndServer's config Delegate (com.yanzhenjie.andserver, not served): collects what
// a WebConfig sets up.
package com.yanzhenjie.andserver.framework.config;

import com.yanzhenjie.andserver.framework.website.Website;

import java.util.ArrayList;
import java.util.List;

public class Delegate {
    private final List<Website> websites = new ArrayList<>();

    public static Delegate newInstance() {
        return new Delegate();
    }

    public void addWebsite(Website website) {
        websites.add(website);
    }

    public List<Website> getWebsites() {
        return websites;
    }

    /** No upload settings are made in this build. */
    public Multipart getMultipart() {
        return null;
    }
}
