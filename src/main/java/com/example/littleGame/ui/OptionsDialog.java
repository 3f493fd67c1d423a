/*
 * Shows an options dialog built from the opration_dialog layout. Once the user agreement has been
 * confirmed, it asks the activity for the launcher shortcut permission if that has not been
 * granted. Static helpers convert dp to pixels and check whether the launcher already holds a
 * shortcut with a given title, using a content URI picked by platform version. The host activity
 * is held weakly and reached through get() at each use.
 */
package com.example.littleGame.ui;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.core.app.ActivityCompat;

import com.example.littleGame.BaseActivity;
import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.utils.UUtils;
import com.calsanex.txmxyy.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class OptionsDialog extends Dialog {
    private static final String TAG = "OptionsDialog";
    private WeakReference<BaseActivity> mContextReference;

    private Animation animation;


    public OptionsDialog(BaseActivity context) {

		super(context, R.style.CustomDialog); 
		mContextReference = new WeakReference<BaseActivity>(context);
	}

    private onOpListener mOp;
    
	public interface onOpListener {
		public void onRestart();
		public boolean getCollect();
		public boolean setCollect();

	}


    public void setOpListener(onOpListener listener) {
        this.mOp = listener;
    }

	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.opration_dialog);
		setCanceledOnTouchOutside(false);
        // The permission check waits for the user agreement; without it the dialog opens without
        // requesting anything.
        if (PersistenceData.getInstance().isConfirmUserAgreement()) {
            checkAndRequestPermissions();
        }
    }

    /**
     * Multiplies dp by density and adds 0.5 before the cast so the result rounds to nearest: 2.4
     * dp at density 2.0 gives 4.8 + 0.5 = 5.3, hence 5 px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private DisplayMetrics getMetrics(){
        DisplayMetrics metrics = new DisplayMetrics();
        mContextReference.get().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        return metrics;
    }

    private void setClickAction(View v) {
        v.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if(event.getAction() == MotionEvent.ACTION_DOWN){

                    animation = AnimationUtils.loadAnimation(v.getContext(), R.anim.scale_down);

                    v.startAnimation(animation);
                }
                if(event.getAction() == MotionEvent.ACTION_UP){

                    animation = AnimationUtils.loadAnimation(v.getContext(), R.anim.scale_up);

                    v.startAnimation(animation);
                }
                if(event.getAction() == MotionEvent.ACTION_MOVE){

                }

                return false;
            }
        });
    }

    /**
     * Lets the activity recognise this request when the permission result comes back.
     */
    private static final int REQUEST_PERMISSIONS_CODE = 100; // 自定义的请求码
    /**
     * Holds only the permissions still missing at the time of the latest check.
     */
    private List<String> mNeedRequestPMSList = new ArrayList<>();

    private void checkAndRequestPermissions() {
        List<String> permissions = new ArrayList<>();
        permissions.add("com.android.launcher.permission.INSTALL_SHORTCUT");
        // Clearing first keeps repeated checks, such as one each time the dialog is created, from
        // adding the same permission twice.
        mNeedRequestPMSList.clear();


        for (String p: permissions) {
            if (ActivityCompat.checkSelfPermission(mContextReference.get(), p)
                    != PackageManager.PERMISSION_GRANTED) {
                mNeedRequestPMSList.add(p);
            }
        }

        // Nothing is requested when every permission is already granted; otherwise the missing
        // ones go out in one request whose result reaches the activity with code 100.
        if (mNeedRequestPMSList.size() > 0) {
            Log.e(TAG, "checkAndRequestPermissions: 1111111111111111111");
            String[] permissionsArray = new String[mNeedRequestPMSList.size()];
            mNeedRequestPMSList.toArray(permissionsArray);
            ActivityCompat.requestPermissions(mContextReference.get(),
                    permissionsArray,
                    REQUEST_PERMISSIONS_CODE);
        }

    }

    /**
     * Returns true only if the launcher's favorites provider has at least one row whose title
     * equals the trimmed title; a null context, an empty title or a failing query all give false.
     */
    public static boolean isShortCutExist(Context context, String title) {
        boolean exists = false;
        if (context == null || TextUtils.isEmpty(title)) {
            return false;
        }
        String authority = getAuthority();
        ContentResolver contentResolver = context.getContentResolver();
        if(!TextUtils.isEmpty(authority)) {
            try {
                // Only the row count matters here, so just two columns are asked for.
                Cursor cs = contentResolver.query(Uri.parse(authority), new String[]{"title", "iconResource"},
                        "title=?",
                        new String[]{title.trim()}, null);
                if (cs != null && cs.getCount() > 0)
                    exists = true;
                // The cursor is closed once its count has been read, whether or not rows matched.
                if(cs != null && !cs.isClosed()){
                    cs.close();
                    cs = null;
                }
            } catch (Exception e) {
                Log.e(TAG, "isShortCutExist:" + e.getMessage());
            }
        }
        return exists;
    }

    public static String getAuthority(){
        String authority = null;
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            authority = "com.android.launcher.settings";
        }else if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            authority = "com.android.launcher2.settings";
        } else if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            authority = "com.android.launcher3.settings";
        }
        return "content://"+authority+"/"+"favorites?notify=true";
    }

    private void permissionTipsDialog(){
        final PermissionDialog dialog = new PermissionDialog(mContextReference.get());
        dialog.setMessage("我们尝试为您创建快捷方式，如果未能成功请为我们打开“创建快捷方式权限”！");
        dialog.setYesOnClickListener("确定",new PermissionDialog.onYesOnClickListener() {
            @Override
            public void onYesClick() {
                dialog.dismiss();
                UUtils.OpenPermissionPage(mContextReference.get());
            }
        });
        dialog.setNoOnClickListener("取消",new PermissionDialog.onNoClickListener() {
            @Override
            public void onNoClick() {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public void close() {
       // Dismisses rather than cancels, so a cancel listener on the dialog is not called.
       this.dismiss();
    }
}
