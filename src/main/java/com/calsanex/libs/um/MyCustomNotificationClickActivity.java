/*
 * Turns a tap on a push notification into a click report. The JSON in the "body" extra is rebuilt
 * as a UMessage, the click is recorded through UTrack, and the message is passed to PushAgent's
 * notification click handler.
 */
package com.calsanex.libs.um;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

public class MyCustomNotificationClickActivity extends Activity {
    public static final String EXTRA_BODY = "body";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            String body = intent.getStringExtra(EXTRA_BODY);
            if (body != null) {
                try {
                    UMessage message = new UMessage(new JSONObject(body));
                    UTrack.getInstance().trackMsgClick(message);
                    PushAgent.getInstance(this).getNotificationClickHandler().handleMessage(this, message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Runs on every path, including a missing extra or a parse failure caught above, so the
        // activity closes right after onCreate.
        finish();
    }
}
