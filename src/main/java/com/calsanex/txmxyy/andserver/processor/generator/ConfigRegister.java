/*
 * Supplies the server framework's registration step with websites and a multipart setting, taken
 * from a WebConfig chosen by channel. The constructor fills the map with a single "default" entry.
 * onRegister looks up the channel and falls back to that default. It lets the config fill a fresh
 * Delegate, then copies the delegate's websites and multipart setting onto the Register.
 */
package com.calsanex.txmxyy.andserver.processor.generator;

import android.content.Context;

import com.example.littleGame.service.myWebSite.myWebConfig;
import com.yanzhenjie.andserver.framework.config.Delegate;
import com.yanzhenjie.andserver.framework.config.WebConfig;
import com.yanzhenjie.andserver.framework.website.Website;
import com.yanzhenjie.andserver.register.OnRegister;
import com.yanzhenjie.andserver.register.Register;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>Config register.</p>
 */
public final class ConfigRegister implements OnRegister {

    private Map<String, WebConfig> mMap = new HashMap<>();

    public ConfigRegister() {
        mMap.put("default", new myWebConfig());
    }

    @Override
    public void onRegister(Context context, String channel, Register register) {
        // Any channel without its own entry resolves to the default config, which is the only one
        // stored.
        WebConfig config = mMap.get(channel);
        if (config == null) {
            config = mMap.get("default");
        }
        if (config != null) {
            Delegate delegate = Delegate.newInstance();
            config.onConfig(context, delegate);

            List<Website> websiteList = delegate.getWebsites();
            if (websiteList != null && !websiteList.isEmpty()) {
                for (Website website : websiteList) {
                    register.addAdapter(website);
                }
            }
            // The multipart setting is copied even when the delegate listed no websites.
            register.setMultipart(delegate.getMultipart());
        }
    }
}
