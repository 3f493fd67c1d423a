/*
 * Static entry points for Umeng analytics and push setup, social sharing, third-party sign-in,
 * sign-out and one-click phone login, with results returned through dsbridge CompletionHandler
 * values: Boolean for sharing, and JSON strings with a "status" field for sign-in. Static state
 * ties the calls together. Init or stepContex stores a weak reference to the current Activity,
 * which getThirdAuth, logout and oneClickLogin read, and only Init stores the login key.
 * openShareBoard keeps one handler and one pick flag at a time, so a newer board takes over
 * reporting from an older one.
 */
package com.calsanex.libs.um;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.umeng.socialize.utils.SocializeUtils;
import com.umeng.umverify.UMVerifyHelper;
import com.umeng.umverify.listener.UMTokenResultListener;
import com.umeng.umverify.view.UMAuthUIConfig;
import com.calsanex.libs.um.utils.ReflectionCallUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import wendu.dsbridge.CompletionHandler;

public class ShareUtil {
    private static ShareAction mShareAction;
    private static WeakReference<Activity> mReference;
    private static UMShareListener mShareListener;
    private static CompletionHandler<Boolean> mHandler;
    /**
     * Set once a platform on the board is tapped: that share then reports through
     * CustomShareListener, and closing the board reports nothing.
     */
    private static boolean isPlatformPicked;
    /**
     * Set by each getThirdAuth call and completed by sendAuthData, so it has to be set before any
     * auth callback fires.
     */
    private static CompletionHandler<String> loginHandler;
    private static String LOGIN_KEY;

    public static void preInitUMSdk(Context context, String UM_KEY, String curChannel,
            String UM_SECRET) {
        UMConfigure.setLogEnabled(true);
        // Only pre-initialization happens here. initUM has to follow for the main process, because
        // preInit finishes push setup by itself only in other processes.
        PushHelper.preInit(context, UM_KEY, UM_SECRET, curChannel);
    }

    public static void initUM(final Context context, final String UM_KEY, final String curChannel,
            final String UM_SECRET) {
        //统计分析配置
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);//AUTO页面采集模式
        UMConfigure.setProcessEvent(true);

        // Main-process push init runs on a new thread, so initUM returns before registration ends;
        // the token arrives later through the handler stored by regsterUMPush.
        if (PushHelper.isMainProcess(context)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PushHelper.init(context, UM_KEY, UM_SECRET, curChannel);
                }
            }).start();
        }
    }

    public static void registerDeviceChannel(Context context, String mi_id, String mi_key,
            String oppo_key, String oppo_secret) {
        // Only stores the arguments for PushHelper.registerDeviceChannel; calling it before initUM
        // makes them visible to the init thread when it starts.
        PushHelper.setDeviceChannelArgs(mi_id, mi_key, oppo_key, oppo_secret);
    }

    public static void regsterUMPush(final Context context,
            final CompletionHandler<String> handler) {
        // Nothing is registered here: the handler is only stored, and it is completed with the
        // device token once PushAgent registration succeeds.
        PushHelper.setDeviceTokenCallback(handler);
    }

    /**
     * 初始化方法
     * @param activity
     */
    public static void Init(Activity activity, String loginKey) {
        // mReference is the Activity used by sign-in, logout and one-click login. Because the
        // reference is weak, it does not keep the Activity alive, and stepContex replaces it.
        mReference = new WeakReference<Activity>(activity);
        LOGIN_KEY = loginKey;
    }

    /**
     * 保存当前页面的Activity
     * @param activity
     */
    public static void stepContex(Activity activity) {
        mReference = new WeakReference<Activity>(activity);
    }

    /**
     * 打开分享面板
     */
    public static void openShareBoard(final Activity activity, final String title,
            final String text, final String imageUrl, final String weburl_,
            CompletionHandler<Boolean> handler) {
        // Builds the share link with the app's package added. An empty URL falls back to the
        // default page; "page?x=1" becomes "page?x=1&package=<pkg>"; "page" becomes
        // "page?package=<pkg>". A "?" at index 0 is not counted, so such a URL takes the last
        // form.
        final String weburl =
                TextUtils.isEmpty(weburl_) ? "http://www.share.example/?package=" + activity.getPackageName() :
                        weburl_.indexOf("?") > 0 ? weburl_ + "&package=" + activity.getPackageName() :
                                weburl_ + "?package=" + activity.getPackageName();
        mHandler = handler;
        // Reset for each board, so a pick on an earlier board does not suppress this board's
        // dismiss report.
        isPlatformPicked = false;
        // Static, so every platform picked on this board shares one listener, and it reports to
        // whichever mHandler is current when the share finishes.
        mShareListener = new CustomShareListener(activity);
        mShareAction = new ShareAction(activity)
                .setDisplayList(
                        SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        isPlatformPicked = true;
                        // Each tap builds a fresh web share from the captured title, text and
                        // thumbnail URL and starts it as a new ShareAction, separate from the
                        // board's own.
                        UMWeb web = new UMWeb(weburl);
                        web.setTitle(title);//标题
                        web.setDescription(text);//描述
                        web.setThumb(new UMImage(activity, imageUrl));  //缩略图
                        new ShareAction(activity).withMedia(web)
                                .setPlatform(share_media)
                                .setCallback(mShareListener)
                                .share();
                    }
                });
        ShareBoardConfig config = new ShareBoardConfig();
        // Closing the board with no platform picked reports false through mHandler. The board
        // closes as a platform is picked too, and that share's result comes later.
        config.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mHandler != null && !isPlatformPicked) {
                    mHandler.complete(false);
                }
            }
        });
        // Opening is posted to the decor view, so the board is shown on the UI thread after the
        // work already queued there.
        activity.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                mShareAction.open(config);
            }
        });
    }

    /**
     * 分享回调
     */
    private static class CustomShareListener implements UMShareListener {

        private WeakReference<Activity> mActivity;

        private CustomShareListener(Activity activity) {
            mActivity = new WeakReference<Activity>(activity);
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Result rules: WEIXIN_FAVORITE only shows a toast; the platforms listed below report
            // nothing; any other platform shows a toast and completes mHandler with true.
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                if (!mActivity.get().isFinishing()) {
                    Toast.makeText(mActivity.get(), platform + " 收藏成功啦", Toast.LENGTH_SHORT)
                            .show();
                }
            } else {
                if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS
                        && platform != SHARE_MEDIA.EMAIL
                        && platform != SHARE_MEDIA.FLICKR
                        && platform != SHARE_MEDIA.FOURSQUARE
                        && platform != SHARE_MEDIA.TUMBLR
                        && platform != SHARE_MEDIA.POCKET
                        && platform != SHARE_MEDIA.PINTEREST
                        && platform != SHARE_MEDIA.INSTAGRAM
                        && platform != SHARE_MEDIA.GOOGLEPLUS
                        && platform != SHARE_MEDIA.YNOTE
                        && platform != SHARE_MEDIA.EVERNOTE) {
                    if (!mActivity.get().isFinishing()) {
                        Toast.makeText(mActivity.get(), platform + " 分享成功啦", Toast.LENGTH_SHORT)
                                .show();
                    }
                    if (mHandler != null) {
                        mHandler.complete(true);
                    }
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // The same platform list is excluded here, so a failure on one of them reports
            // nothing; any other platform shows a toast and completes false.
            if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS
                    && platform != SHARE_MEDIA.EMAIL
                    && platform != SHARE_MEDIA.FLICKR
                    && platform != SHARE_MEDIA.FOURSQUARE
                    && platform != SHARE_MEDIA.TUMBLR
                    && platform != SHARE_MEDIA.POCKET
                    && platform != SHARE_MEDIA.PINTEREST
                    && platform != SHARE_MEDIA.INSTAGRAM
                    && platform != SHARE_MEDIA.GOOGLEPLUS
                    && platform != SHARE_MEDIA.YNOTE
                    && platform != SHARE_MEDIA.EVERNOTE) {
                if (!mActivity.get().isFinishing()) {
                    Toast.makeText(mActivity.get(), platform + " 分享失败啦", Toast.LENGTH_SHORT)
                            .show();
                }
                if (mHandler != null) {
                    mHandler.complete(false);
                }
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            // A cancel completes false for every platform, with no toast and no platform filter.
            if (mHandler != null) {
                mHandler.complete(false);
            }
        }
    }

    /**
     * Adds a status to the auth result and sends it as JSON. A map {"uid":"1"} goes out with
     * "status":"success" added; null becomes {"status":"fail"}. A non-null map is changed in
     * place.
     */
    private static void sendAuthData(Map<String, String> data) {
        if (data == null) {
            data = new HashMap<>();
            data.put("status", "fail");
        } else {
            data.put("status", "success");
        }
        loginHandler.complete(JSON.toJSONString(data));
    }

    /**
     * Sign-in listener shared by every getThirdAuth call. It shows the dialog created there, and
     * each outcome closes that dialog and completes loginHandler.
     */
    private static UMAuthListener authListener = new UMAuthListener() {
        /**
         * @desc 授权开始的回调
         * @param platform 平台名称
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {
            SocializeUtils.safeShowDialog(dialog);
        }

        /**
         * @desc 授权成功的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         * @param data 用户资料返回
         */
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            SocializeUtils.safeCloseDialog(dialog);
            sendAuthData(data);
            // Registration event label: WEIXIN, QQ and SINA each get their own name, and any other
            // platform is logged as "other".
            ReflectionCallUtil.onEventRegister(
                    platform == SHARE_MEDIA.WEIXIN ? "微信" :
                            (platform == SHARE_MEDIA.QQ ? "QQ" :
                                    (platform == SHARE_MEDIA.SINA ? "微博" : "other")), true);
        }

        /**
         * @desc 授权失败的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            SocializeUtils.safeCloseDialog(dialog);
            sendAuthData(null);
            if (platform == SHARE_MEDIA.WEIXIN) {

            } else if (platform == SHARE_MEDIA.QQ) {

            } else if (platform == SHARE_MEDIA.SINA) {

            }
        }

        /**
         * @desc 授权取消的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         */
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            SocializeUtils.safeCloseDialog(dialog);
            sendAuthData(null);
            if (platform == SHARE_MEDIA.WEIXIN) {

            } else if (platform == SHARE_MEDIA.QQ) {

            } else if (platform == SHARE_MEDIA.SINA) {

            }
        }
    };
    /**
     * Created anew by each getThirdAuth before the platform request, because authListener shows
     * and closes it.
     */
    private static ProgressDialog dialog;

    public static void getThirdAuth(int snsType, CompletionHandler<String> handler) {
        loginHandler = handler;
        try {
            // Dialog creation and the platform lookup sit inside the try, so a missing Activity or
            // an out-of-range snsType ends in a fail result rather than an exception.
            dialog = new ProgressDialog(mReference.get());
            // snsType picks the platform by index: 1 is WEIXIN, 2 is QQ and 3 is SINA. 0 gives
            // null, and 4 or a negative index throws and is reported as fail.
            SHARE_MEDIA media = new SHARE_MEDIA[] {
                    null, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA
            }[snsType];
            UMShareAPI.get(mReference.get()).getPlatformInfo(mReference.get(), media, authListener);
        } catch (Exception e) {
            sendAuthData(null);
        }
    }

    /**
     * Deauthorization results of logout: they are no sign-in, so no login handler hears them.
     */
    private static UMAuthListener logoutListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
        }
    };

    /**
     * 登出方法
     */
    public static void logout() {
        // Removes authorization for QQ, then WEIXIN, whichever platform was used to sign in; SINA
        // authorization is left in place.
        UMShareAPI.get(mReference.get())
                .deleteOauth(mReference.get(), SHARE_MEDIA.QQ, logoutListener);
        UMShareAPI.get(mReference.get())
                .deleteOauth(mReference.get(), SHARE_MEDIA.WEIXIN, logoutListener);
    }

    /**
     * Held statically because the token listener reads it; it is assigned before any token request
     * is made.
     */
    private static UMVerifyHelper umVerifyHelper;

    public static void oneClickLogin(CompletionHandler<String> handler) {
        UMTokenResultListener mTokenListener = new UMTokenResultListener() {
            @Override
            public void onTokenSuccess(String s) {
                // Every success callback hides the loading view, but only code "600000" sends a
                // result and closes the login page; any other code completes no handler.
                umVerifyHelper.hideLoginLoading();

                JSONObject jsonObject = JSONObject.parseObject(s);
                String code = jsonObject.get("code").toString();
                if (code.equals("600000")) {
                    String token = jsonObject.get("token").toString();

                    Map<String, String> data = new HashMap<>();
                    data.put("status", "success");
                    data.put("token", token);
                    // verifyId is read with the Activity held in mReference when the callback
                    // runs, not the one current when login began.
                    data.put("verifyId", umVerifyHelper.getVerifyId(mReference.get()));

                    handler.complete(JSON.toJSONString(data));

                    umVerifyHelper.quitLoginPage();

                    ReflectionCallUtil.onEventRegister("oneclick", true);
                }
            }

            @Override
            public void onTokenFailed(String s) {
                // A failure reports only a status, carrying nothing from the string s.
                Map<String, String> data = new HashMap<>();
                data.put("status", "fail");

                handler.complete(JSON.toJSONString(data));
            }
        };

        // The helper is created with this call's listener before any configuration, so the
        // callbacks above complete this call's handler.
        umVerifyHelper = UMVerifyHelper.getInstance(mReference.get(), mTokenListener);

        DisplayMetrics dm = new DisplayMetrics();
        mReference.get().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int orientation = mReference.get().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏时按屏幕纵向密度调整各控件的纵向偏移
            UMAuthUIConfig.Builder builder = new UMAuthUIConfig.Builder();

            // Only in landscape, the offsets step by one unit each. With ydpi 400, height is
            // floor(54.68) = 54, which gives slogan 54, number field 108, privacy 162 and login
            // button 216.
            int height = (int) Math.floor(dm.ydpi * 0.1367f);
            builder.setSloganOffsetY(1 * height);
            builder.setNumFieldOffsetY(2 * height);
            builder.setPrivacyOffsetY(3 * height);
            builder.setLogBtnOffsetY(4 * height);
            umVerifyHelper.setAuthUIConfig(builder.create());
        }
        // Uses the key stored by Init; if only stepContex has run, LOGIN_KEY is still null.
        umVerifyHelper.setAuthSDKInfo(LOGIN_KEY);
        //检测当前环境是否支持一键登录
        umVerifyHelper.checkEnvAvailable(UMVerifyHelper.SERVICE_TYPE_LOGIN);
        // The token request that follows comes after the UI config, key and logging are set, and
        // its outcome arrives through mTokenListener.
        umVerifyHelper.setLoggerEnable(true);
        //获取Token
        umVerifyHelper.getLoginToken(mReference.get(), 5000);
    }
}
