/*
 * Sets up the Umeng push stack in two phases and passes the device token to a dsbridge callback.
 * preInit starts the ACCS client and UMConfigure's pre-initialization. In a non-main process it
 * runs init at once; in the main process init is left for the caller to run later. init completes
 * UMConfigure, installs the handlers through pushAdvancedFunction and registers with PushAgent,
 * and in the main process only it also registers the vendor channels. The channel arguments and
 * the token callback live in static fields, read only when those later steps run.
 */
package com.calsanex.libs.um;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.util.Log;

import com.taobao.accs.ACCSClient;
import com.taobao.accs.AccsClientConfig;
import com.taobao.agoo.TaobaoRegister;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.utils.UMUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.message.entity.UMessage;

import java.util.Map;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.oppo.OppoRegister;
import org.android.agoo.vivo.VivoRegister;

import wendu.dsbridge.CompletionHandler;

public class PushHelper {
    private static final String TAG = "PushHelper";

    /**
     * Read only when registration succeeds, so it may be set any time before that callback; while
     * it is null the token is dropped.
     */
    private static CompletionHandler<String> handler;

    /**
     * Channel arguments held across calls. They start empty, and registerDeviceChannel reads the
     * values current at the moment init reaches it, so setDeviceChannelArgs has to come first.
     */
    private static String PUSH_XIAOMI_ID = "";
    private static String PUSH_XIAOMI_KEY = "";
    private static String PUSH_OPPO_KEY = "";
    private static String PUSH_OPPO_SECRET = "";

    public static void setDeviceChannelArgs(String mi_id, String mi_key, String oppo_key,
            String oppo_secret) {
        PUSH_XIAOMI_ID = mi_id;
        PUSH_XIAOMI_KEY = mi_key;
        PUSH_OPPO_KEY = oppo_key;
        PUSH_OPPO_SECRET = oppo_secret;
    }

    public static void setDeviceTokenCallback(CompletionHandler<String> mhandler) {
        handler = mhandler;
    }

    public static void preInit(Context context, String UM_KEY, String UM_SECRET,
            String curChannel) {
        // ACCS setup is wrapped on its own, so a failure there is only printed and
        // UMConfigure.preInit below still runs.
        try {
            AccsClientConfig.Builder builder = new AccsClientConfig.Builder();
            // The ACCS app key is the Umeng key with a "umeng:" prefix, so key abc becomes
            // "umeng:abc". The same "default" tag is given to both the config and TaobaoRegister.
            builder.setAppKey("umeng:" + UM_KEY);
            builder.setAppSecret(UM_SECRET);
            builder.setTag("default");
            ACCSClient.init(context, builder.build());
            TaobaoRegister.setAccsConfigTag(context, "default");
        } catch (Exception e) {
            e.printStackTrace();
        }

        //参数3为“渠道”
        UMConfigure.preInit(context, UM_KEY, curChannel);
        //非主进程中直接完成初始化

        if (!isMainProcess(context)) {
            // Non-main processes finish setup here. The main process is initialized separately, by
            // ShareUtil.initUM on a background thread.
            init(context, UM_KEY, UM_SECRET, curChannel);
        }
    }

    public static void init(Context context, String UM_KEY, String UM_SECRET, String curChannel) {
        UMConfigure.init(context, UM_KEY, curChannel, UMConfigure.DEVICE_TYPE_PHONE, UM_SECRET);
        // Runs before register, so the message handler and service class are already set on
        // PushAgent when registration starts.
        pushAdvancedFunction(context);
        PushAgent pushAgent = PushAgent.getInstance(context);
        pushAgent.register(new UPushRegisterCallback() {

            // 提供失败状态的回调
            @Override
            public void onFailure(String errCode, String errDesc) {
                Log.e(TAG, "注册失败 code:" + errCode + ", desc:" + errDesc);
            }

            /**
             * 注册成功时调用此方法
             * @param deviceToken 该设备申请到的token
             */
            @Override
            public void onSuccess(String deviceToken) {
                // The token reaches the bridge only if a callback was stored; a failure is only
                // logged and never reaches the handler.
                if (handler != null) {
                    handler.complete(deviceToken);
                }
            }
        });

        if (isMainProcess(context)) {
            // Vendor channel registration happens only in the main process, using the arguments
            // stored by setDeviceChannelArgs.
            registerDeviceChannel(context);
        }
    }

    private static void registerDeviceChannel(Context context) {
        // HuaWeiRegister needs an Application, so the application context is cast; the Vivo
        // registration takes no stored arguments.
        HuaWeiRegister.register((Application) context.getApplicationContext());
        OppoRegister.register(context, PUSH_OPPO_KEY, PUSH_OPPO_SECRET);
        VivoRegister.register(context);
    }

    public static boolean isMainProcess(Context context) {
        return UMUtils.isMainProgress(context);
    }

    /**
     * Sets PushAgent's display and check options, then installs a message handler whose two deal
     * callbacks only log, while getNotification keeps the default notification.
     */
    public static void pushAdvancedFunction(Context context) {
        PushAgent.getInstance(context).setDisplayNotificationNumber(0);
        PushAgent.getInstance(context).setPushCheck(true);

        PushAgent.getInstance(context).setResourcePackageName("com.calsanex.libs.um");
        PushAgent.getInstance(context).setSmartEnable(true);

        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            /**
             * 自定义消息的回调方法
             */
            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                Log.d(TAG, "dealWithNotificationMessage: ");
            }

            @Override
            public void dealWithNotificationMessage(Context context, UMessage msg) {
                Log.d(TAG, "dealWithNotificationMessage: ");
            }

            @Override
            public Notification getNotification(Context context, UMessage msg) {
                return super.getNotification(context, msg);
            }
        };

        // getNotification returns super's result, so notification building is unchanged; the two
        // deal methods do not call super.
        PushAgent.getInstance(context).setMessageHandler(messageHandler);

        /**
         * 通知点击的回调处理（未设置到PushAgent）
         * */
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {

            /**
             *自定义消息的点击处理
             */
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                for (Map.Entry<String, String> entry : msg.extra.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                }
            }

            @Override
            public void openActivity(Context context, UMessage msg) {
                Log.d(TAG, "openActivity: ");
            }

            @Override
            public void launchApp(Context context, UMessage msg) {
                Log.d(TAG, "launchApp: ");
                for (Map.Entry<String, String> entry : msg.extra.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                }
            }

            @Override
            public void dismissNotification(Context context, UMessage msg) {
                Log.d(TAG, "dismissNotification: ");
            }
        };

        //使用自定义的服务类处理推送消息
        PushAgent.getInstance(context).setPushIntentServiceClass(MyCustomMessageService.class);
    }
}
