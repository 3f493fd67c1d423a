package com.example.littleGame;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.ui.AgreeMentDialog;

/**
 * The start: shows the agreement until it is confirmed, asks for the permissions, then opens
 * MainGameActivity once they are answered. PermissionActivity and PermissionActivityLand differ
 * only by orientation.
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
        // With both permissions granted nothing is asked; otherwise the answer opens the main game.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            startMainGame(true);
        }
    }

    /** Allowed or denied, the app goes on to the main game. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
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
