/*
 * Shows a full-screen reward picture for a random promoted package with a ten-second countdown,
 * and calls onReward when the countdown ends. The constructor picks the landscape or portrait
 * layout, attaches it and wires the listeners. show then loads the picture, reports onAdShow and
 * starts the timer, or reports failure and removes the layout at once. Closing cancels the timer
 * before detaching the root, so onReward fires only if the countdown reaches zero first. Views are
 * looked up on the whole activity, so the first view matching each id is used.
 */
package com.calsanex.libs.adexternal;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class RewardVideoAd {
    CountDownTimer countDownTimer;
    IRewardVideoAdListener mAdlistener;

    boolean isLandscape = false;
    String pkname;
    RelativeLayout rootLayout;
    ViewGroup adlayout;
    ImageView adContnet;
    View adCloseBtn;
    Context context;
    TextView skipText;
    boolean isAllwoClose = false;

    public RewardVideoAd(Activity activity, IRewardVideoAdListener mAdlistener) {
        isLandscape = AdHelper.isLandscapeActity(activity);
        this.mAdlistener = mAdlistener;
        this.context = activity;
        activity.addContentView(rootLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(isLandscape ? R.layout.ad_video_yywl : R.layout.ad_video_yywl_vertical, null),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        adlayout = (ViewGroup) activity.findViewById(R.id.ad_interstitial_box);
        adContnet = (ImageView) activity.findViewById(R.id.ad_interstitial_content);
        adCloseBtn = activity.findViewById(R.id.ad_skip_laout_yywl);
        skipText = (TextView) activity.findViewById(R.id.ad_skip_yywl_text);
        initEvent();
    }

    void initEvent() {
        // swallow touches so the content underneath the ad does not receive them
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        adlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAdClick();
            }
        });
        adCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             onAdClose();
            }
        });
    }

    public void show() {
        String packname = AdHelper.getRandomPackageName(context);
        this.pkname = packname;
        String adPicPath = AdHelper.getRandomAd(packname, AdHelper.AdTpe.RewardVideoAd, isLandscape);
        // On a failed load the listener hears onAdFailed and then onAdClose, because onAdClose
        // always reports before it removes the view.
        if (!AdHelper.setBackgroundWithAssets(context, adContnet, adPicPath)) {
            mAdlistener.onAdFailed("");
            onAdClose();
            return;
        }
        mAdlistener.onAdShow();
        runTimer();

    }

    /**
     * The null check covers closing before show has started the timer, as happens on a failed
     * load.
     */
    void onAdClose() {
        mAdlistener.onAdClose();
        if (countDownTimer != null)
            countDownTimer.cancel();
        ((ViewGroup) rootLayout.getParent()).removeView(rootLayout);
    }

    void onAdClick() {
        if (TextUtils.isEmpty(pkname))
            return;
        int navigateType = AdHelper.openOtherApp((Activity) context, pkname);
        HttpUtils.addAdClickEvent(pkname, AdHelper.AdTpe.RewardVideoAd, navigateType);
        mAdlistener.onAdClick();
    }

    void runTimer() {
        // Ten seconds with one-second ticks; the text shows whole seconds left through integer
        // division, so 9,400 ms remaining shows 9.
        countDownTimer = new CountDownTimer(10 * 1000, 1000) {
            @Override
            public void onTick(long l) {
                skipText.setText(l / 1000 + "");

            }

            @Override
            public void onFinish() {
                skipText.setText("关闭");
                mAdlistener.onReward();
                isAllwoClose = true;

            }
        };
        countDownTimer.start();
    }


}
