/*
 * Shows a full-screen splash picture for a random promoted package for five seconds, then
 * dismisses itself. The constructor attaches the layout with the skip button and tips hidden. show
 * reveals them and starts the timer only if the picture asset opens; otherwise it dismisses at
 * once. Skip, timeout and a failed load all end in onAdDismissed, which cancels the timer, tells
 * the listener and removes the root view. pkname is set at the end of show, so clicks before then
 * are ignored.
 */
package com.calsanex.libs.adexternal;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SplashAd {
    ISplashAdListener mAdlistener;
    Context context;
    boolean isLandscape = false;
    View skipView;
    TextView skipText;
    CountDownTimer countDownTimer;
    RelativeLayout rootLayout;
    ImageView adContnet;
    String pkname;
    private long lastClickTime;
    private static final int MIN_CLICK_DELAY_TIME = 1000;
    View tipsView;

    public SplashAd(Activity activity, ISplashAdListener mAdlistener) {
        activity.addContentView(rootLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.ad_splash_yywl, null),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.mAdlistener = mAdlistener;
        context = activity;
        isLandscape = AdHelper.isLandscapeActity(activity);
        skipView = activity.findViewById(R.id.ad_skip_laout_yywl);
        skipText = (TextView) activity.findViewById(R.id.ad_skip_yywl_text);
        adContnet = (ImageView) activity.findViewById(R.id.ad_splash_content);
        tipsView = activity.findViewById(R.id.ad_splash_tips_yywl);
        // Hidden until show knows the picture opened, so a failed load never shows a skip control.
        skipView.setVisibility(View.INVISIBLE);
        tipsView.setVisibility(View.INVISIBLE);
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAdDismissed();
            }
        });
        adContnet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAdClick();
            }
        });
    }

    public void show() {

        String packagename = AdHelper.getRandomPackageName(context);
        String adPicPath = AdHelper.getRandomAd(packagename, AdHelper.AdTpe.SplashAd, isLandscape);
        // FIT_XY stretches the picture to fill the view, ignoring its aspect ratio.
        adContnet.setScaleType(ImageView.ScaleType.FIT_XY);

        if (AdHelper.setBackgroundWithAssets(context, adContnet, adPicPath)) {
            mAdlistener.onAdShow(packagename);
            skipView.setVisibility(View.VISIBLE);
            tipsView.setVisibility(View.VISIBLE);
            timer();
        } else {
            onAdDismissed();
        }
        this.pkname = packagename;
    }

    /**
     * Reached from skip, timeout and a failed load; the listener hears onAdDismissed before the
     * view is removed.
     */
    void onAdDismissed() {
        if (countDownTimer != null)
            countDownTimer.cancel();
        this.mAdlistener.onAdDismissed();
        onAdClose();
    }

    void onAdClose() {
        ((ViewGroup)rootLayout.getParent()).removeView(rootLayout);
    }

    void onAdClick() {
        if (TextUtils.isEmpty(pkname))
            return;

        int navigateType = AdHelper.openOtherApp((Activity) context, pkname);
        HttpUtils.addAdClickEvent(pkname, AdHelper.AdTpe.SplashAd, navigateType);
        mAdlistener.onAdClick();
    }

    void timer() {
        // Five seconds with one-second ticks; the skip text shows whole seconds left, so 3,600 ms
        // remaining shows 3.
        countDownTimer = new CountDownTimer(5 * 1000, 1000) {
            @Override
            public void onTick(long l) {
                skipText.setText(l / 1000 + "");

            }

            @Override
            public void onFinish() {
                onAdDismissed();

            }
        };
        countDownTimer.start();
    }

}
