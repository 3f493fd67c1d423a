/*
 * Shows one banner picture for a randomly chosen promoted package over the activity's content and
 * handles its click and close buttons. The constructor inflates and attaches the layout at once,
 * so the view is on screen before show picks the package and loads the picture. show must run
 * before a click does anything, because onAdClick ignores clicks while pkname is empty. Closing or
 * destory detaches the root view, and the activity is held only weakly.
 */
package com.calsanex.libs.adexternal;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;

public class BannerAd {

    /**
     * Weak so a banner object that lingers does not keep the activity alive; get() returns null
     * once the activity has been collected.
     */
    WeakReference<Activity> mWeakReference;
    View box;
    ImageView adContnet;
    Button mbtn;
    AdListener mAdlistener;
    String pkname;
    boolean isLandscape;
    RelativeLayout rootLayout;
    public BannerAd(Activity activity, AdListener mAdlistener) {
        mWeakReference = new WeakReference<>(activity);
        this.mAdlistener = mAdlistener;
        isLandscape = AdHelper.isLandscapeActity(activity);
        // Inflated with no parent, then attached through addContentView to fill the window.
        View root = LayoutInflater.from(activity).inflate(R.layout.ad_banner_yywl,
                null);
        activity.addContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        box = root.findViewById(R.id.ad_banner_box);
        adContnet = (ImageView) root.findViewById(R.id.ad_banner_content);
        mbtn = (Button) root.findViewById(R.id.ad_banner_close);
        rootLayout = (RelativeLayout) root;
        box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAdClick();
            }
        });
        mbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAdClose();
            }
        });
    }

    /**
     * Reports onAdShow as soon as the asset opens; the bitmap itself is set later, on the UI
     * thread.
     */
    public void show() {
        String packagename = AdHelper.getRandomPackageName(mWeakReference.get());
        this.pkname = packagename;
        String adPicPath = AdHelper.getRandomAd(packagename, AdHelper.AdTpe.BannerAd, isLandscape);
        if (AdHelper.setBackgroundWithAssets(mWeakReference.get(), adContnet, adPicPath)) {
            mAdlistener.onAdShow();
            return;
        }

        mAdlistener.onAdFailed("");
    }

    public void destory() {
        ((ViewGroup)rootLayout.getParent()).removeView(rootLayout);
    }


    void onAdClose() {
        ((ViewGroup)rootLayout.getParent()).removeView(rootLayout);
    }

    /**
     * Launches the promoted app or offers its download, then sends the click with the code
     * openOtherApp returned.
     */
    void onAdClick() {
        if (TextUtils.isEmpty(pkname))
            return;
        int navigateType = AdHelper.openOtherApp(mWeakReference.get(), pkname);
        HttpUtils.addAdClickEvent(pkname, AdHelper.AdTpe.BannerAd, navigateType);
        mAdlistener.onAdClick();
    }

}
