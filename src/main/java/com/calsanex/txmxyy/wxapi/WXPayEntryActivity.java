/*
 * Receives WeChat SDK responses and forwards pay outcomes to the game's pending pay callback.
 * onCreate and onNewIntent both pass the current intent to the API object, which calls onResp.
 * onResp reads the shared handler from GameUtil and completes it with a result string. It then
 * clears the handler so a later response cannot reach it, and closes the activity.
 */
package com.calsanex.txmxyy.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.example.littleGame.game.GameUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import wendu.dsbridge.CompletionHandler;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The API object must exist before any intent is handled, since onNewIntent reuses it.
        api = WXAPIFactory.createWXAPI(this, null);

        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent in step with the latest response.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp baseResp) {

        // Responses of any other type close the activity without touching the pay handler.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {

            CompletionHandler<String> wechatAppPayHandle = GameUtil.getWechatAppPayHandle();
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                if (wechatAppPayHandle != null) {
                    // Success is reported as "1", while cancel and error send their message text,
                    // so the caller tells them apart by value.
                    wechatAppPayHandle.complete("1");
                    GameUtil.setWechatAppPayHandle(null);
                }

                finish();
            } else if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                Toast.makeText(this, "您已取消付款!", Toast.LENGTH_SHORT).show();
                if (wechatAppPayHandle != null) {
                    wechatAppPayHandle.complete("您已取消付款");
                    GameUtil.setWechatAppPayHandle(null);
                }
                finish();
            } else {
                // Every non-OK, non-cancel code lands here with the same message.
                Toast.makeText(this, "参数错误", Toast.LENGTH_SHORT).show();
                if (wechatAppPayHandle != null) {
                    wechatAppPayHandle.complete("参数错误");
                    GameUtil.setWechatAppPayHandle(null);
                }
                finish();
            }
        } else {
            finish();
        }
    }
}
