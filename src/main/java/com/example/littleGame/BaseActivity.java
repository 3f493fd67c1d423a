/*
 * Base activity shared by the game screens. On creation it keeps the screen on, hands itself to
 * the SDKWrapper singleton and initialises ShareUtil. It starts the SDKs only once PersistenceData
 * records that the user agreement was confirmed. Every activity except StartGameActivity and
 * MainGameActivity is pushed onto ActivityStack, and each lifecycle callback is forwarded to
 * SDKWrapper. Most login, payment and share calls required by SDKInterface are passed to
 * ReflectionCallUtil together with the caller's CompletionHandler. Subclasses set appId and call
 * initGameUtil with their DWebView before openShareBoard or getSceneName, which dereference
 * mGameUtil. Photo-picking and permission results reach stored callbacks, and several empty
 * methods are hooks for subclasses.
 */
package com.example.littleGame;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.example.littleGame.game.ActivityStack;
import com.example.littleGame.game.GameConst;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.PayInfo;
import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.service.SDKInterface;
import com.example.littleGame.ui.ShowDialog;
import com.example.littleGame.utils.EventCommon;
import com.example.littleGame.utils.HttpUtils;
import com.example.littleGame.utils.UUtils;
import com.calsanex.libs.um.ShareUtil;
import com.calsanex.txmxyy.R;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.javascript.LoggerSelf;
import org.cocos2dx.javascript.SDKWrapper;
import org.cocos2dx.javascript.utils.DeviceInfoCollect;
import org.cocos2dx.javascript.utils.ReflectionCallUtil;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;

public class BaseActivity extends Activity implements SDKInterface, EventCommon.HandleMsgListener {

    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult, so only this
     * activity's own request records a timestamp.
     */
    private static final int REQUEST_PERMISSIONS_CODE = 100;
    public GameUtil mGameUtil;
    /**
     * Subclasses assign this before initGameUtil, because GameUtil is built from the value at that
     * moment; shareTask also receives it.
     */
    public String appId = "";
    public String userId = "";
    private Animation animation;
    private ProgressDialog dialog;
    /**
     * Holds the permissions found ungranted by the latest checkAndRequestPermissions call; it is
     * cleared at the start of each call.
     */
    private List<String> mNeedRequestPMSList = new ArrayList<>();
    /**
     * Holds the last intent delivered through onNewIntent; onActivityResult falls back to it when
     * a result arrives without an intent.
     */
    private Intent mIntent;
    /**
     * One-shot callback: initSdks completes it with "true" and then clears it.
     */
    private CompletionHandler<String> permissionsCallbck;
    /**
     * Set by PhotoPicker and completed on a background thread with either a JPEG data URI or an
     * empty string.
     */
    CompletionHandler<String> photoPickerCallBack;
    /**
     * Time of the last back press that showed the exit toast. Starting at 0 makes the first press
     * always exceed the 2000 ms window.
     */
    private long exitTime = 0;


    @Override
    public void pauseWebview() {

    }

    @Override
    public void resumeWebview() {
    }

    /**
     * Returns false here; subclasses may override it.
     */
    public  Boolean tryUseNoAdTicket(){
        return  false;
    };


    @Override
    public void backToGameActivity() {
    }

    /**
     * GameUtil captures appId at construction, so appId must be set before this call.
     */
    public void initGameUtil(DWebView webView) {
        mGameUtil = new GameUtil(appId, webView, this);
    }

    public GameUtil getGameUtil() {
        return mGameUtil;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Registers this activity with SDKWrapper before any lifecycle call is forwarded to it.
        SDKWrapper.getInstance().setGLSurfaceView(this);
        dialog = new ProgressDialog(this);
        ShareUtil.Init(this, "qJIlcSmHry9aoi7oj3vv5VVVtiUAh/yt36dJb1vzUnp3iX4LdFpNowX+SPfgAG/zlhzdPvZGPlfxf08mlt+4jePlUx/5zUnT+COEshSFNIshCocq6Y56pbFN+jKv1BeJRY+lBcKBX5nhF/KhY/fEdI2TwKHJDsSIXpGnORO6Mj6MlVdAmPDk5wYJA0zGsVLBkMplawmsdEjpChYq//XJ/DvYxWZxhz7TFb44Y9hWeGVtx5AQMZRFPcKJC+HpfkoaXHMjEFtVCfcD8UB1026n8sNfTxbr4Ax4bogQddr5GbK5zTuzBHyUog==");
        // Until the agreement is confirmed, onCreate does not call initSdks, so SDKWrapper.init is
        // not reached from here.
        if(PersistenceData.getInstance().isConfirmUserAgreement()){
            initSdks();
            LoggerSelf.LogStep("init_ks_sdk");
        }
      
        // Start and main game screens stay off the stack, although onDestroy calls popActivity for
        // every activity.
        if (!(this instanceof StartGameActivity) && !(this instanceof MainGameActivity)){
            /*
            将游戏Activity push到Activity栈中
             */
            ActivityStack.getInstance().pushActivity(this);
        }
    }

    public void initUI(){

        // The layout must already be set and must contain btn_game_panel_quit; otherwise exitImage
        // is null and the next line throws.
        ImageView exitImage = findViewById(R.id.btn_game_panel_quit);

        exitImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In quick-debug mode every mini game is cleared at once; otherwise only the top
                // activity is popped.
                if (GameUtil.IS_QUICK_DEBUG){
                    ActivityStack.getInstance().clearAllMinigame();
                } else {
                    ActivityStack.getInstance().pop();
                }
            }
        });

        setClickAction(exitImage);
    }
    /**
     * Opens the file on the calling thread, so a missing path is caught here and the icon stays
     * unchanged. Decoding, closing the stream and showing the view all happen on the UI thread.
     */
    public void setIcon(final ImageView coollectIcon, String iconPath){
        try{
            final InputStream inputStream = new FileInputStream(iconPath);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    coollectIcon.setImageBitmap(bitmap);
                    coollectIcon.setVisibility(View.VISIBLE);
                }
            });
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Plays scale_down on press and scale_up on release. It returns false so the touch is not
     * consumed and the view's click listener still fires.
     */
    public void setClickAction(View view){
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    animation = AnimationUtils.loadAnimation(v.getContext(), R.anim.scale_down);
                    v.startAnimation(animation);
                }

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    animation = AnimationUtils.loadAnimation(v.getContext(), R.anim.scale_up);
                    v.startAnimation(animation);
                }
                return false;
            }
        });
    }
    /**
     * 创建对话框
     *
     */
    private void createDialog(String message, ShowDialog.OnBottomClickListener listener){
        ShowDialog showDialog = new ShowDialog();
        showDialog.show(BaseActivity.this, message, listener);
    }
    @Override
    public void miLogin(CompletionHandler<String> handler) {
        ReflectionCallUtil.miLogin(this, handler);
    }

    @Override
    public void miAutoLogin(CompletionHandler<String> handler) {
        // Auto login goes through the same ReflectionCallUtil.miLogin call as miLogin.
        ReflectionCallUtil.miLogin(this, handler);
    }

    @Override
    public void xiaomiPay(String productCode, CompletionHandler<String> handler) {
        ReflectionCallUtil.xiaomiPay(this, productCode, handler);
    }

    @Override
    public void huaweiPay(String productName, String productDesc, CompletionHandler<String> handler) {
        ReflectionCallUtil.huaweiPay(productName, productDesc, handler);
    }
    @Override
    public void huaweiLogin(CompletionHandler<String> handler) {
        ReflectionCallUtil.huaweiLogin(handler);
    }
    @Override
    public void huaweiAutoLogin(CompletionHandler<String> handler) {
        ReflectionCallUtil.huaweiAutoLogin(handler);
    }
    @Override
    public void huaweiLogout(CompletionHandler<String> handler) {
        ReflectionCallUtil.huaweiLogout(handler);
    }

    @Override
    public void checkMissOrders(CompletionHandler<String> handler) {
        ReflectionCallUtil.checkMissOrders(handler);
    }

    @Override
    public void notifyOrderOver(String outer_trade_no, CompletionHandler<String> handler) {
        // Passes the order number to ReflectionCallUtil.retCheckPaySign.
        ReflectionCallUtil.retCheckPaySign(outer_trade_no, handler);
    }

    @Override
    public void oneClickLogin(CompletionHandler<String> handler) {
        ReflectionCallUtil.oneClickLogin(this, handler);
    }

    public void getThirdAuth(int auth, CompletionHandler<String> handler) {
        ReflectionCallUtil.getThirdAuth(this, auth, handler);
    }

    @Override
    public void logout(CompletionHandler<String> handler) {
        // Runs in this order: the ReflectionCallUtil logout, huaweiLogout and miLogin, both given
        // the same handler, and finally clearing the stored auto-login flag.
        ReflectionCallUtil.logout(this);
        huaweiLogout(handler);
        miLogin(handler);
        PersistenceData.getInstance().setMiAutoLoginEnble(false);
    }

    public void openShareBoard(String title, String content, String imagePath, String webUrl,CompletionHandler<Boolean> handler) {
        GameUtil.checkIsNeedInitUM(getApplicationContext());
        String[] shareTitles = GameConst.SHARE_TITLES;
        String[] shareContent = GameConst.SHARE_CONTENTS;
        // Math.random() is below 1, so index is 0 or 1 and only the first two titles and contents
        // are ever picked; for example 0.73 × 2 = 1.46 gives 1.
        int index = (int) (Math.random()*2);
        // A missing title and a missing content take the same index, so a generated pair always
        // comes from matching entries.
        title = title ==null ? shareTitles[index] : title;
        content = content == null ? shareContent[index] : content;
        // A null image path falls back to the GameUtil icon, which needs initGameUtil to have run.
        imagePath =  imagePath == null? mGameUtil.getIconPath() : imagePath;
        ReflectionCallUtil.openShareBoard(this, title, content, imagePath, webUrl,new CompletionHandler<Boolean>() {
            @Override
            public void complete(Boolean isShareSuccess) {

                // On success the shareTask hook runs with appId before the caller's handler is
                // told.
                if(isShareSuccess){
                    shareTask(appId);
                }
                // Each of the three callbacks is forwarded only when the caller supplied a
                // handler.
                if (handler != null ){
                    handler.complete(isShareSuccess);
                }
            }
            @Override
            public void complete() {
                if (handler != null ){
                    handler.complete();
                }
            }
            @Override
            public void setProgressData(Boolean isShareSuccess) {
                if (handler != null ){
                    handler.setProgressData(isShareSuccess);
                }
            }
        });

    }

    public void openShareBoard(String title, String content, String imagePath,CompletionHandler<Boolean> handler) {
        // Shares with an empty web URL.
        openShareBoard(title, content, imagePath,"",handler);
    }

    @Override
    public void alipay(final String payInfo, final CompletionHandler<String> handler) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    public void wechatPay(PayInfo payInfo, CompletionHandler<String> handler) {
        // Completes with "0" when UUtils reports the app is not installed. Otherwise it completes
        // with "1" right after the payment call is started, so "1" means the payment was launched,
        // not that it finished.
        if (!UUtils.checkWechatIsInstall(this)) {
            handler.complete("0");
        }else{
            ReflectionCallUtil.wechatPay(this, payInfo.getAppId(), payInfo.getUserName(), payInfo.getOrder_info());
            handler.complete("1");
        }
    }

    @Override
    public void wechatAppPay(String orderInfo, CompletionHandler<String> handler) {
        // The handler is stored in GameUtil before the payment starts, so the result is delivered
        // later through GameUtil rather than here.
        GameUtil.setWechatAppPayHandle(handler);
        ReflectionCallUtil.wechatAppPay(this, orderInfo);
    }
    public void setRequestPermissionsCallbck(CompletionHandler<String> permissionsCallbck) {
        this.permissionsCallbck = permissionsCallbck;
    }

    public void initSdks() {
        // Clearing the callback after use means a second initSdks call does not complete it again.
        if(this.permissionsCallbck != null){
            this.permissionsCallbck.complete("true");
            this.permissionsCallbck = null;
        }
        SDKWrapper.getInstance().init(this);
    }
    /**
     * 检测所需要的系统权限 包括读取设备信息和写入存储空间
     * 请求权限结果在OnRequestPermissionsResult中回调
     */
    public void checkAndRequestPermissions() {
        // 所需要申请的权限数组
        List<String> permissionsList = new ArrayList<>();
        permissionsList.add(Manifest.permission.READ_PHONE_STATE);
        permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Clearing the list keeps permissions from an earlier check out of this request.
        mNeedRequestPMSList.clear();


        for (String permission : permissionsList) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                mNeedRequestPMSList.add(permission);//添加还未授予的权限到mNeedRequestPMSList中
            }
        }

        //申请权限
        if (mNeedRequestPMSList.size() != 0) {
            //有权限没有通过，需要申请
            String[] needRequestArr =  new String[mNeedRequestPMSList.size()];
            mNeedRequestPMSList.toArray(needRequestArr);
            // When both permissions are already granted, no request is made and
            // onRequestPermissionsResult is not called.
            ActivityCompat.requestPermissions(this, needRequestArr, REQUEST_PERMISSIONS_CODE);
        }

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        //接收权限申请请求结果，在此接收
        if (requestCode == REQUEST_PERMISSIONS_CODE) {
            String TAG = "PERMISSIONS";
            Log.e(TAG, "permissions: " + permissions.toString());
            Log.e(TAG, "grantResults: " + grantResults.toString());
            // Records the request time in PersistenceData only for this activity's request code.
            PersistenceData.getInstance().saveRequestPermissionsTime();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // DeviceInfoCollect receives every request code, not just this activity's.
        DeviceInfoCollect.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    protected void onResume() {
        // HttpUtils is told before super.onResume, and onPause mirrors this order.
        HttpUtils.onResume(mGameUtil);
        super.onResume();
        SDKWrapper.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        HttpUtils.onPause(mGameUtil);
        super.onPause();
        SDKWrapper.getInstance().onPause();
    }

    @Override
    protected void onDestroy() {
        // mGameUtil stays null when a subclass never called initGameUtil.
        if(mGameUtil != null){
            mGameUtil.destory();
        }

        SDKWrapper.getInstance().onDestroy();
        // The activity is removed from ActivityStack before super.onDestroy.
        ActivityStack.getInstance().popActivity(this);
        super.onDestroy();

    }

    protected void OnReset(){}

    /**
     * Replaces any earlier callback and opens the gallery picker with request code 8738, which
     * onActivityResult matches.
     */
    public void PhotoPicker(CompletionHandler<String> callback){
        photoPickerCallBack = callback;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 8738);
    }

    private Intent getCurIntent(){
        return mIntent;
    }

    @Override
    public void onNewIntent(Intent intent) {
        mIntent = intent;
        super.onNewIntent(intent);
    }
    @Override
    public void handleMsg(Message msg) {
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        // A result without an intent is replaced by the last onNewIntent intent, and that intent
        // goes to super, to SDKWrapper and to the photo branch.
        Intent curIntent = intent;
        if(curIntent == null){
            curIntent = getCurIntent();
        }
        super.onActivityResult(requestCode, resultCode, curIntent);
        SDKWrapper.getInstance().onActivityResult(requestCode, resultCode, curIntent);
        switch (requestCode){
            case 21284:

                break;
            case 20481:
                // Request code 20481 triggers the initTitleLayer hook.
                initTitleLayer();
                break;
            case 8738:
                if(photoPickerCallBack != null){
                    final Intent innerIntent = curIntent;
                    // Decoding runs on a new thread, so the callback is completed from that
                    // thread, not the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                BitmapFactory.Options opts = new BitmapFactory.Options();
                                // Each side is divided by 4, so a 4000×3000 photo decodes to
                                // 1000×750, which is 1/16 of the pixels.
                                opts.inSampleSize   = 4;  //图片的长宽都是原来的1/n
                                InputStream picked = getContentResolver().openInputStream(innerIntent.getData());
                                Bitmap image = BitmapFactory.decodeStream(picked,null,opts);
                                picked.close();
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                image.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                                // JPEG quality 50, with a data-URI prefix so the result is a
                                // complete image URI string.
                                String base64 = "data:image/jpeg;base64," + Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                                baos.close();
                                photoPickerCallBack.complete(base64);
                            } catch (Exception e) {
                                // Any failure, such as an intent with no data or a failed decode,
                                // completes the callback with an empty string.
                                photoPickerCallBack.complete("");
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }

                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKWrapper.getInstance().onRestart();
    }

    public void collectTask(String  appId){

    }

    public void shareTask(String appId){

    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKWrapper.getInstance().onStop();
    }

    @Override
    public void onBackPressed() {
        // The first press shows the toast and records the time, and a second press within 2000 ms
        // exits. For example, presses at 10000 and 11500 differ by 1500 and exit, while a press at
        // 13000 after 10000 differs by 3000 and shows the toast again.
        if(System.currentTimeMillis() - exitTime > 2000){
            // The toast is skipped while finishing, but the time is still updated.
            if(!this.isFinishing()){
                Toast.makeText(getApplicationContext(),"再按一次退出程序", Toast.LENGTH_SHORT).show();
            }
            exitTime = System.currentTimeMillis();
        }else{
            SDKWrapper.getInstance().onBackPressed();
            // Exiting forwards the press to SDKWrapper and pops the top of ActivityStack instead
            // of calling super.
            ActivityStack.getInstance().pop();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SDKWrapper.getInstance().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Activity因为内存重启时恢复状态
     */
    @Override
    protected void onRestoreInstanceState(Bundle outState) {
        SDKWrapper.getInstance().onRestoreInstanceState(outState);
        super.onRestoreInstanceState(outState);
    }

    /**
     * Activity因为内存重启时保存状态
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // SDKWrapper saves its state before the framework does, and onRestoreInstanceState
        // restores in the same order.
        SDKWrapper.getInstance().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        // SDKWrapper hears of onStart before super runs, but onStop and onRestart call super
        // first.
        SDKWrapper.getInstance().onStart();
        super.onStart();
    }

    public void initTitleLayer(){

    }

    @Override
    public void showBannerAd(int adType){
    }
    public void openParentCentert(){
        // The reference is captured because inside the Runnable, this refers to the Runnable.
        BaseActivity curObj = this;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intentReg = new Intent(curObj, StartGameActivity.class);
                // Marks the start screen as opened for the parent view, and REORDER_TO_FRONT
                // brings an existing StartGameActivity forward instead of creating a new one.
                intentReg.putExtra("type","forParent");
                intentReg.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                curObj.startActivity(intentReg);
            }
        });
    }
    public void openUnionMall() {
        Intent intent = new Intent(BaseActivity.this, CommonMallActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        this.startActivity(intent);
    }

    public String getSceneName(){
        // StartGameActivity returns a fixed name; every other activity returns its GameUtil appId
        // and therefore needs initGameUtil first.
        if (this instanceof  StartGameActivity){
            return "erge";
        }else {
            return this.getGameUtil().getAppId();
        }

    }

    @Override
    public void openCommonMall() {

    }
}
