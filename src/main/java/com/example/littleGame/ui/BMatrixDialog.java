/*
 * Shows a closable grid of entries that DataManager picks at random. Tapping an entry records it
 * in game history, launches it through GameManager and closes the dialog.
 */
package com.example.littleGame.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.example.littleGame.game.GameManager;
import com.example.littleGame.model.DataManager;
import com.calsanex.txmxyy.R;

import java.lang.ref.WeakReference;

/**
 * B阵弹框
 */
public class BMatrixDialog extends Dialog {

    private GridView gridView;
    private ImageView juzhen_close_btn;

    /**
     * Held weakly, so get() returns null once the context is collected, and that null is passed to
     * the adapter and GameManager.
     */
    private WeakReference<Context> mContextReference;


    public BMatrixDialog(Context context) {
        super(context, R.style.CustomDialog);
        mContextReference = new WeakReference<Context>(context);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.juzhen_dialog);
        setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        gridView = findViewById(R.id.juzhen_grid);
        juzhen_close_btn = findViewById(R.id.juzhen_close_btn);
        juzhen_close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The data is drawn when onCreate builds the view, so each new dialog gets a fresh random
        // set.
        GridViewItemAdapter adapter = new GridViewItemAdapter(DataManager.getInstance().randomJuzhenData(),
                mContextReference.get());
        adapter.setOnJuzhenItemOnClickListener(new GridViewItemAdapter.JuzhenItemOnclickListener() {
            @Override
            public void itemClick(String data) {
                // An empty entry launches nothing, but the dialog still closes.
                if (!TextUtils.isEmpty(data)) {
                    GameManager gameManager = new GameManager(mContextReference.get(), data);
                    gameManager.setGameHistory(data);
                    gameManager.runGame();
                }
                dismiss();

            }
        });
        gridView.setAdapter(adapter);
    }
}
