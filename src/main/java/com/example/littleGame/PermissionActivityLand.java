package com.example.littleGame;

/**
 * The start in landscape, the manifest's LAUNCHER (see PermissionBaseActivity).
 */
public class PermissionActivityLand extends PermissionBaseActivity {
    @Override
    protected boolean isLand() {
        return true;
    }
}
