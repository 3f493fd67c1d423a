package com.example.littleGame.ui;

import android.content.Context;

/**
 * The permission tip: a FamilyDialog (message, yes and no) under the name OptionsDialog uses.
 */
public class PermissionDialog extends FamilyDialog {

    public PermissionDialog(Context context) {
        super(context);
    }
}
