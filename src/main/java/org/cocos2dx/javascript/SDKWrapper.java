package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * The screens' link to the SDKs. The channel SDKs this build has start through AllAppTask and
 * ReflectionCallUtil once the agreement is confirmed; none of them needs the activity's lifecycle,
 * so the lifecycle calls below are plain.
 */
public class SDKWrapper {
    private static SDKWrapper instance;

    public static synchronized SDKWrapper getInstance() {
        if (instance == null) {
            instance = new SDKWrapper();
        }
        return instance;
    }

    /** The screen in front, which an SDK showing views over it would take. */
    public void setGLSurfaceView(Activity activity) {
    }

    public void init(Context context) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRestart() {
    }

    public void onStop() {
    }

    public void onBackPressed() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onStart() {
    }
}
