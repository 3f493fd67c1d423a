/*
 * Shows a consent dialog that back presses and outside taps cannot close, with two panels. On the
 * first panel, next needs both checkboxes ticked, then saves agreement. When SdkManager needs
 * permissions, next swaps to the second panel, whose confirm button dismisses; otherwise it asks
 * the host activity for permissions at once. Links open ProtocolWebViewActivity. Quit records a
 * rejection time before the host decides whether to exit.
 */
package com.example.littleGame.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.littleGame.PermissionActivity;
import com.example.littleGame.PermissionActivityLand;
import com.example.littleGame.PermissionBaseActivity;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.PersistenceData;
import com.calsanex.txmxyy.R;

import org.cocos2dx.javascript.ProtocolWebViewActivity;
import org.cocos2dx.javascript.service.SdkManager;

/**
 * 同意协议Dialog
 */
public class AgreeMentDialog extends Dialog {
    private Button next;
    private Button confirm;
    private TextView text_pri;
    private TextView text_user;
    private TextView text_quit;
    private RelativeLayout layout_next;
    private RelativeLayout layout_xieyi;
    private CheckBox text_user_check;
    private CheckBox text_private_check;
    private Context mContext;
    /**
     * Chooses the landscape layout in onCreate, so it must be set through the constructor before
     * the dialog is first shown.
     */
    boolean isLand = false;


    public AgreeMentDialog(Context context) {
        super(context, R.style.CustomDialog);
        mContext = context;
    }

    public AgreeMentDialog(Context context, boolean isLand) {
        super(context, R.style.CustomDialog);
        this.isLand = isLand;
        mContext = context;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is consumed; repeats get default handling. Since outside taps
        // are also disabled, only the buttons close the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(isLand){
            setContentView(R.layout.dialog_agreement_land);
        }
        else{
            setContentView(R.layout.dialog_agreement);
        }
        setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        layout_xieyi = findViewById(R.id.xieyi_shuoming);
        layout_next = findViewById(R.id.xieyi_next);
        text_pri = findViewById(R.id.text_private);
        text_user = findViewById(R.id.text_user);
        text_quit = findViewById(R.id.text_quit);
        next = findViewById(R.id.confirm_button);
        confirm = findViewById(R.id.confirm2_button);
        text_user_check = findViewById(R.id.text_user_check);
        text_private_check = findViewById(R.id.text_private_check);

        // In the online version the boxes are hidden and ticked below, so next passes its check
        // without user input. Otherwise both start unticked.
        if (GameUtil.isOnlineVersion()) {
            text_user_check.setVisibility(View.INVISIBLE);
            text_private_check.setVisibility(View.INVISIBLE);
        }

        if (text_user_check != null) {
            text_user_check.setChecked(GameUtil.isOnlineVersion());
        }
        if (text_private_check != null) {
            text_private_check.setChecked(GameUtil.isOnlineVersion());
        }
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both boxes must be ticked; if either is clear, the toast shows and nothing is
                // saved.
                if(!text_user_check.isChecked() || !text_private_check.isChecked()){
                    Toast.makeText(mContext, "请阅读并同意《用户协议》、《隐私政策》!", Toast.LENGTH_SHORT).show();
                    return;
                }
                PersistenceData.getInstance().saveUserAgreementStaus();
                // When permissions are needed, the consent panel is hidden and the next panel
                // shown, and permission requests wait for confirm.
                if(SdkManager.getInstance().isNeedGetPermissions()) {
                    layout_xieyi.setVisibility(View.INVISIBLE);
                    layout_next.setVisibility(View.VISIBLE);
                }else {
                    // isConfirmUserAgreement reads the state just saved. Only PermissionActivity
                    // and PermissionActivityLand hosts get a request; other contexts get nothing.
                    if (PersistenceData.getInstance().isConfirmUserAgreement() && mContext instanceof Activity) {
                        if (mContext instanceof PermissionActivity) {
                            ((PermissionActivity) mContext).checkAndRequestPermissions();
                        } else if (mContext instanceof PermissionActivityLand) {
                            ((PermissionActivityLand) mContext).checkAndRequestPermissions();
                        }
                    }
                }
            }
        });

        text_pri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    Intent intent = new Intent(mContext, ProtocolWebViewActivity.class);
                    // Type 2 goes with text_pri and type 1 with text_user. startActivity failures
                    // are swallowed, so the tap just does nothing.
                    intent.putExtra("protocolType", 2);
                    mContext.startActivity(intent);
                }catch(Exception e){

                }

            }
        });

        text_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    Intent intent = new Intent(mContext, ProtocolWebViewActivity.class);
                    intent.putExtra("protocolType", 1);
                    mContext.startActivity(intent);
                }catch(Exception e){

                }

            }
        });

        text_quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Dismisses before recording the rejection, then leaves quitting to checkQuitApp
                // when the host is a PermissionBaseActivity.
                PersistenceData.getInstance().saveRejectUserAgreementTime();
                if (mContext instanceof PermissionBaseActivity) {
                    ((PermissionBaseActivity) mContext).checkQuitApp();
                }
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog first, then makes the same host dispatch as the next button.
                dismiss();
                if (PersistenceData.getInstance().isConfirmUserAgreement() && mContext instanceof Activity) {
                    if (mContext instanceof PermissionActivity) {
                        ((PermissionActivity) mContext).checkAndRequestPermissions();
                    } else if (mContext instanceof PermissionActivityLand) {
                        ((PermissionActivityLand) mContext).checkAndRequestPermissions();
                    }
                }
            }
        });
    }

}
