package com.example.littleGame;

/**
 * The start in portrait (see PermissionBaseActivity).
 */
public class PermissionActivity extends PermissionBaseActivity {
}
