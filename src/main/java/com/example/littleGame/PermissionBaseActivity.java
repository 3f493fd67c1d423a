package com.example.littleGame;

import android.content.Intent;
import android.os.Bundle;

import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.ui.AgreeMentDialog;

/**
 * The start: shows the agreement until it is confirmed, asks for the permissions, then opens
 * MainGameActivity. PermissionActivity and PermissionActivityLand differ only by orientation.
 */
public class PermissionBaseActivity extends BaseActivity {
    private AgreeMentDialog agreeMentDialog;

    protected boolean isLand() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PersistenceData data = PersistenceData.getInstance();
        if (data.isConfirmUserAgreement()) {
            startMainGame(true);
        } else if (data.isAllowAgainShowUserAgreement()) {
            agreeMentDialog = new AgreeMentDialog(this, isLand());
            agreeMentDialog.show();
        } else {
            // Refused less than a day ago: the app opens without the SDKs and without asking again.
            startMainGame(false);
        }
    }

    @Override
    public void checkAndRequestPermissions() {
        super.checkAndRequestPermissions();
        PersistenceData.getInstance().saveRequestPermissionsTime();
        startMainGame(true);
    }

    /**
     * The agreement was refused (its time is recorded by the dialog): the app leaves.
     */
    public void checkQuitApp() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Agreeing leaves the dialog showing while this screen closes.
        if (agreeMentDialog != null) {
            agreeMentDialog.dismiss();
        }
        super.onDestroy();
    }

    private void startMainGame(boolean isNeedInitSdk) {
        Intent intent = new Intent(this, MainGameActivity.class);
        intent.putExtra("isNeedInitSdk", isNeedInitSdk);
        startActivity(intent);
        finish();
    }
}
