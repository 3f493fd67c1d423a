package com.example.littleGame.game;

import android.app.Activity;

import com.example.littleGame.BaseActivity;
import com.example.littleGame.MiniGameLandscape;
import com.example.littleGame.MiniGamePortrait;

import java.util.ArrayList;
import java.util.List;

/**
 * The open game screens, the one in front last.
 */
public class ActivityStack {
    private static ActivityStack instance;
    private final List<Activity> activities = new ArrayList<>();

    public static synchronized ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    /** A screen pushed again (resumed, or reused by a new intent) moves to the front. */
    public synchronized void pushActivity(Activity activity) {
        activities.remove(activity);
        activities.add(activity);
    }

    public synchronized void popActivity(Activity activity) {
        activities.remove(activity);
    }

    /** Finishes the game screen in front. */
    public synchronized void pop() {
        if (!activities.isEmpty()) {
            activities.remove(activities.size() - 1).finish();
        }
    }

    public synchronized void clearAllMinigame() {
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }

    /**
     * Portrait games open in MiniGamePortrait. A landscape game already open keeps its screen;
     * a second landscape game opened while one is open in MiniGameLandscape goes to the
     * single-task MiniGameLandscapeSub2 (its own task), unless that one is in use too.
     */
    public synchronized Class getOpenActivityClass(boolean landscape, String appId) {
        if (!landscape) {
            return MiniGamePortrait.class;
        }
        boolean landscapeOpen = false;
        boolean sub2Open = false;
        for (Activity activity : activities) {
            if (activity.getClass() == MiniGameLandscape.class || activity.getClass() == MiniGameLandscapeSub2.class) {
                if (appId.equals(((BaseActivity) activity).appId)) {
                    return activity.getClass();
                }
                landscapeOpen |= activity.getClass() == MiniGameLandscape.class;
                sub2Open |= activity.getClass() == MiniGameLandscapeSub2.class;
            }
        }
        return landscapeOpen && !sub2Open ? MiniGameLandscapeSub2.class : MiniGameLandscape.class;
    }
}
