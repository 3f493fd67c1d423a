/*
 * Static helpers shared by the banner, interstitial, splash, native and reward-video ad classes.
 * They load a JSON config from assets into a static field and pick one of its top-level keys at
 * random as the promoted package. They then build an asset path for that package's picture and
 * draw it into an ImageView on the UI thread. Clicks go through openOtherApp, which launches the
 * promoted app if it can, or else opens a download-tips screen. Every show method goes through
 * commonCheck, and most remove an earlier view with the same id before a new ad adds its own.
 */
package com.calsanex.libs.adexternal;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.calsanex.libs.adexternal.ac.DownloadTipsAdActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class AdHelper {
    /**
     * Ad type codes; each value is also an index into adTpypeString and into the view-id table in
     * RemoveExternalAdWithType.
     */
    public interface AdTpe {
        int BannerAd = 1;
        int InterstitialAd = 2;
        int RewardVideoAd = 3;
        int SplashAd = 4;
        int NativeAd = 5;
    }


    public static String ANDROID_ID;
    public static String APP_ID;
    public static String CHANNEL;
    /**
     * File-name part for each type code, indexed by the AdTpe values; indexes 0 and 6 are empty,
     * and reward video (3) maps to "interstitial", so it uses the interstitial picture names.
     */
    static String[] adTpypeString = new String[]{"", "banner", "interstitial", "interstitial", "splash", "native", ""};
    /**
     * Parsed ad_cfg.json, filled lazily by loadAdConfig and kept for the life of the process; only
     * its keys are read in this class.
     */
    private static JSONObject AdJSONObject;

    /**
     * Returns true as soon as the asset opens, even when it is empty and nothing is drawn; returns
     * false only if opening or decoding throws. Decoding runs on the calling thread, and the
     * bitmap goes to the view through post, so setImageBitmap and the visibility change run on the
     * UI thread.
     */
    public static boolean setBackgroundWithAssets(Context context, final ImageView iv, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            if (in.available() > 0) {
                final Bitmap bitmap = BitmapFactory.decodeStream(in);
                iv.post(new Runnable() {
                    @Override
                    public void run() {
                        iv.setImageBitmap(bitmap);
                        iv.setVisibility(View.VISIBLE);
                    }
                });
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Compares the display's width and height in pixels; a square screen counts as portrait.
     */
    public static boolean isLandscapeActity(Activity ac) {
        DisplayMetrics dm = new DisplayMetrics();
        ac.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        return screenWidth > screenHeight;
    }

    /**
     * Reads the whole asset as UTF-8 and joins the lines with no separator, so line breaks are
     * dropped. On an IO error it logs and returns whatever was read before the error, possibly an
     * empty string.
     */
    public static String readAssets(Context mContext, String file) {
        InputStream is = null;
        InputStreamReader sr = null;
        BufferedReader br = null;
        StringBuffer sb = new StringBuffer();
        try {
            is = mContext.getAssets().open(file);
            sr = new InputStreamReader(is, "utf-8");
            br = new BufferedReader(sr);
            String line = "";
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            br.close();
            sr.close();
            is.close();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * While the field is still null, each call reads and parses the file again; once parsing gives
     * an object, later calls do nothing.
     */
    public static void loadAdConfig(Context context) {

        try {
            if (AdJSONObject == null) {
                String content = readAssets(context, "ad_cfg.json");
                AdJSONObject = JSONObject.parseObject(content);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The result depends only on the arguments. Example: package "a.b", type 2, landscape gives
     * adres/a.b_interstitial_horizontal.png, and type 1 gives adres/a.b_banner.png. adtypeIdx must
     * be 0 to 6, or the array lookup throws.
     */
    public static String getRandomAd(String packagename, int adtypeIdx, boolean is_landscape) {
        String oriString = is_landscape ? "horizontal" : "vertical";
        String typeString = adTpypeString[adtypeIdx];
        // banner and native pictures have no orientation variant
        if (adtypeIdx != AdTpe.BannerAd && adtypeIdx != AdTpe.NativeAd) {
            return String.format("adres/%s_%s_%s.png", packagename, typeString, oriString);
        } else {
            return String.format("adres/%s_%s.png", packagename, typeString);
        }
    }

    /**
     * Picks one top-level key uniformly: floor(random * size) falls in 0..size-1, so 0.74 with
     * three keys gives index 2. If the config never loaded, AdJSONObject is null and keySet
     * throws; with no keys, get(0) throws.
     */
    public static String getRandomPackageName(Context context) {
        loadAdConfig(context);
        Set<String> packagenames = AdJSONObject.keySet();
        List<String> keylist = new ArrayList<String>(packagenames);
        int adIdx = (int) Math.floor(Math.random() * keylist.size());
        return keylist.get(adIdx);
    }

    /**
     * Returns 2 when the package has a launch intent and was started. Returns 1 when it has none
     * and the download-tips activity was opened instead; the click events send this code as
     * navigateType. The target name reaches that activity through its static field, so the field
     * is set before startActivity.
     */
    public static int openOtherApp(Activity activity, String gotoPackgeName) {
        PackageManager packageManager = activity.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(gotoPackgeName);
        if (intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            activity.startActivity(intent);
            return 2;
        } else {
            DownloadTipsAdActivity.gotoPackgeName = gotoPackgeName;
            intent = new Intent(activity, DownloadTipsAdActivity.class);
            activity.startActivity(intent);
            return 1;
        }
    }

    /**
     * Opens the store details page; if no app handles market links, the exception is only logged.
     */
    public static void goToMarketSimple(Activity activity, String packgeName) {
        Uri uri = Uri.parse("market://details?id=" + packgeName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing for a null or finishing activity; otherwise runOnUiThread runs the action at
     * once when already on the UI thread, or posts it.
     */
    static void commonCheck(final Activity activity, final Runnable runnable) {
        if (activity == null || activity.isFinishing())
            return;
        activity.runOnUiThread(runnable);
    }

    /**
     * Detaches an ad root added earlier, so repeated show calls do not stack copies on the window.
     */
    static void removeView(View view) {
        if (view != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public static void showBannerAd(final Activity activity) {
        commonCheck(activity, new Runnable() {
            @Override
            public void run() {
                removeView(activity.findViewById(R.id.yywl_banner_parent));
                // The callbacks are empty, so banner events are not passed on to any caller.
                new BannerAd(activity, new AdListener() {

                    @Override
                    public void onAdShow() {

                    }

                    @Override
                    public void onAdFailed(String msg) {

                    }

                    @Override
                    public void onAdClick() {

                    }

                    @Override
                    public void onAdClose() {

                    }
                }).show();
            }
        });

    }

    public static void showInterstitialAd(final Activity activity) {
        commonCheck(activity, new Runnable() {
            @Override
            public void run() {
                removeView(activity.findViewById(R.id.ad_interstitial_layout));
                new InterstitialAd(activity, new AdListener() {
                    @Override
                    public void onAdClick() {

                    }

                    @Override
                    public void onAdClose() {

                    }

                    @Override
                    public void onAdFailed(String msg) {

                    }

                    @Override
                    public void onAdShow() {

                    }
                }).show();
            }
        });

    }

    public static void showSplashAd(final Activity activity, final ISplashAdListener mAdlistener) {
        commonCheck(activity, new Runnable() {
            @Override
            public void run() {
                // Unlike the other show methods, this one removes no earlier splash view first.
                new SplashAd(activity, mAdlistener).show();
            }
        });
    }

    public static void showNativeAd(final Activity activity) {
        commonCheck(activity, new Runnable() {
            @Override
            public void run() {
                removeView(activity.findViewById(R.id.yywl_native_parent));
                new LittleNativeAd(activity, new AdListener() {

                    @Override
                    public void onAdShow() {

                    }

                    @Override
                    public void onAdFailed(String msg) {

                    }

                    @Override
                    public void onAdClick() {

                    }

                    @Override
                    public void onAdClose() {

                    }
                }).show();
            }
        });
    }

    public static void showRewardVideoAd(final Activity activity, final IRewardVideoAdListener mAdlistener) {

        commonCheck(activity, new Runnable() {
            @Override
            public void run() {
                removeView(activity.findViewById(R.id.ad_video_layout));
                new RewardVideoAd(activity, mAdlistener)
                        .show();
            }
        });

    }

    /**
     * Maps a type code to the root view id to remove. Codes 0, 6 and 7 hold -1 and do nothing, and
     * a code outside 0 to 7 throws. Removing by id does not call any ad object's close or listener
     * methods.
     */
    public static void RemoveExternalAdWithType(final Activity activity, int adtype) {
        int[] removeViewId = new int[]{
                -1,
                R.id.yywl_banner_parent,
                R.id.ad_interstitial_layout,
                R.id.ad_video_layout,
                R.id.yywl_splash_parent,
                R.id.yywl_native_parent,
                -1,
                -1
        };

        final int viewid = removeViewId[adtype];
        if (viewid > -1)
            commonCheck(activity, new Runnable() {
                @Override
                public void run() {
                    removeView(activity.findViewById(viewid));
                }
            });
    }

    /**
     * Only stores the three values in the public static fields.
     */
    public static void init(String androidId, String appId, String channel) {
        ANDROID_ID = androidId;
        APP_ID = appId;
        CHANNEL = channel;
    }
}
