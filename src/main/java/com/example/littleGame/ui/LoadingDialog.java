/*
 * Overlays a loading screen inside a given parent view while a game package downloads, then
 * unpacks it if it is a zip and launches the game. load hands the URL and target path to
 * Downloader. Its callback either shows a network error toast or passes the downloaded file name
 * to downloadComplete, which unzips into the game's folder under the app files dir before starting
 * the game. startMiniGame records history, runs the game on the UI thread and two seconds later
 * calls quit, which hides the overlay and empties the parent. The shared isQuit flag makes a quit
 * before unpacking finishes stop the game from being started.
 */
package com.example.littleGame.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.littleGame.BaseActivity;
import com.example.littleGame.game.GameManager;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.service.DataStatistics;
import com.example.littleGame.utils.Downloader;
import com.example.littleGame.utils.FileInner;
import com.example.littleGame.utils.Unzip;
import com.example.littleGame.utils.ZipUtils;
import com.calsanex.txmxyy.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import wendu.dsbridge.CompletionHandler;

public class LoadingDialog {
    private final  String TAG = "LoadingDialog";
    /**
     * Held weakly and read through get() at each use, which returns null once the activity has
     * been collected.
     */
    private WeakReference<Activity> mContextReference ;
    private ProgressBar mBar = null;
    private TextView tx = null;
    private String path;
    private String url;
    private String gameid;
    private View mView;
    private ImageView img = null;
    private AnimationDrawable animationDrawable;
    private int []images = {R.drawable.icon_effect1, R.drawable.icon_effect2};
    private int effectImageIndex = -1;
    /**
     * Set by quit and never cleared; downloadComplete checks it before each start.
     */
    private boolean isQuit = false;
    private ViewGroup parent;
    public LoadingDialog(Activity context, ViewGroup parent) {
        mContextReference = new WeakReference<>(context);
        // Inflating with a non-null parent attaches the layout to it, so the returned view is the
        // parent itself and later lookups search its whole tree.
        mView = View.inflate(context, R.layout.loading_view_diakog, parent);
        mView.setVisibility(View.VISIBLE);
        this.parent = parent;
        initView();
    }

    private void initView() {
        Activity activity = mContextReference.get();

        img = mView.findViewById(R.id.loading_img);
        mBar = mView.findViewById(R.id.pb_main_download);
        mBar.setVisibility(View.VISIBLE);
        View v = mView.findViewById(R.id.jind);
        v.setVisibility(View.VISIBLE);
        View btn = mView.findViewById(R.id.btn_game_panel_quit);
        View loadingLayer = mView.findViewById(R.id.lading_view);
        if (btn != null) {
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    quit();
                }
            });
        }
        // 防止手指滑动，穿透过去点击到下面的button按钮
        if (loadingLayer != null) {
            loadingLayer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
        // Looked up in the whole activity window rather than in mView, so it finds the first view
        // with this id there.
        ImageView hand = activity.findViewById(R.id.loading_img);
        // Offsets are in pixels: the hand rises 50 px and, with REVERSE, comes back down, which
        // gives a two-second up-and-down cycle.
        TranslateAnimation handAnimation = new TranslateAnimation(0, 0, 0, -50);
        handAnimation.setDuration(1000); //设置动画持续时间
        handAnimation.setRepeatMode(Animation.REVERSE);
        handAnimation.setRepeatCount(Animation.INFINITE); //永远播放
        handAnimation.setInterpolator(new LinearInterpolator());
        hand.setAnimation(handAnimation);


        // The web view is paused only when the host is a BaseActivity; other activities are left
        // as they are.
        if (mContextReference.get() instanceof BaseActivity) {
            ((BaseActivity)mContextReference.get()).pauseWebview();
        }

    }

    public void setText(String msg) {
    }

    public void showUnziping() {
    }

    /**
     * The fields are set first because the download callbacks read gameid and url after load has
     * returned.
     */
    public void load(String url, String path, String gameid) {
        this.gameid = gameid;
        this.url = url;
        this.path = path;
        load();
    }


    private void load() {
        CompletionHandler completionHandler = new CompletionHandler() {
            @Override
            public void complete(Object o) {
                // A non-null result carries the downloaded file name; null means the download
                // failed.
                if (o != null) {
                    // instanceof is false for a cleared reference, so a result that arrives after
                    // the activity is gone is silently dropped, as is one that arrives while it is
                    // finishing.
                    if (mContextReference.get() instanceof Activity ) {
                        if(mContextReference.get() != null && mContextReference.get().isFinishing()) {
                            return;
                        }
                        DataStatistics.onPushData(mContextReference.get(), "儿歌主进程", "下载游戏包完成");
                        downloadComplete(String.valueOf(o), gameid);
                    }
                }else {
                    DataStatistics.onPushData(mContextReference.get(), "儿歌主进程", "下载游戏包失败");
                    loadFail();
                }
            }

            @Override
            public void setProgressData(Object o) {
                // The progress value is parsed from its text as a float and truncated, so "42.7"
                // sets the bar to 42.
                updateLoadProgress((int)Float.parseFloat(String.valueOf(o)));
            }

            @Override
            public void complete() {

            }
        };
        Downloader.addLoadTask(path, url, completionHandler,true);
    }


    private void updateLoadProgress(int progress){
        // The bar is only touched on the UI thread, whatever thread reports progress.
        mContextReference.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBar.setProgress(progress);
            }
        });
    }

    private void downloadComplete(String fileName, String gameid){
        GameUtil gameUtil = ((BaseActivity)mContextReference.get()).getGameUtil();
        CompletionHandler completionHandler = new CompletionHandler() {
            @Override
            public void complete(Object o) {
                // In this callback the meaning is reversed: a non-null result is an error message
                // from unpacking, and null means success.
                if(o != null){
                    DataStatistics.onPushData(mContextReference.get(), "儿歌主进程", "解压游戏包失败");
                    unZipFail(String.valueOf(o));
                }else {
                    // A quit during unpacking leaves the files in place but skips recording the
                    // download and starting the game.
                    if(isQuit) {
                        return;
                    }
                    PersistenceData.getInstance().updateQuietDownloadOkList(url);
                    // The version is stored before the start: on this (UI) thread the start runs
                    // at once, and runGame would take the old version for an update still due.
                    String version = DataManager.getInstance().getVersion(gameid);
                     PersistenceData.getInstance().setGameVersion(gameid, version);
                    startMiniGame(gameid);
                    // The caches directory resolved by GameUtil is deleted only after the game has
                    // been started.
                    FileInner.DeleteFile(gameUtil.getRealFilePath("caches"));
                }
            }

            @Override
            public void setProgressData(Object o) {

            }

            @Override
            public void complete() {

            }
        };

        // The unpack target is per game: gameid g1 gives <files dir>/games/g1/.
        String gamesPath = mContextReference.get().getFilesDir().getPath() + "/games/" + gameid + "/";
        GameManager gameManager = new GameManager(mContextReference.get(), gameid);
        // The directories are created before unpacking so the zip has a folder to extract into.
        gameManager.createDirs("games", gameid);
        // Only a name containing ".zip" after its first character is unpacked: "game.zip" gives
        // index 4 and goes to Unzip, while a name without it, or starting with it, is treated as
        // ready to run.
        if(fileName.indexOf(".zip") > 0){
            DataStatistics.onPushData(mContextReference.get(), "儿歌主进程", "解压游戏包");
            String filePath = gameManager.parseRealPath("wx://cache/"+fileName);
            // The result arrives through the handler above, not from this call.
            new Unzip(completionHandler).execute(filePath, gamesPath);
        }else {
            if(isQuit) {
                return;
            }
            String version = DataManager.getInstance().getVersion(gameid);
            PersistenceData.getInstance().setGameVersion(gameid, version);
            startMiniGame(gameid);
            FileInner.DeleteFile(gameUtil.getRealFilePath("caches"));
        }
    }

    /**
     * Unpacks a game from an already open stream on the calling thread, then starts it and saves
     * its version; on an IOException the trace is printed and the game is not started.
     */
    public void doUnzipRunGame(InputStream inputStream, String gameid){
        DataStatistics.onPushData(mContextReference.get(), "儿歌主进程", "解压游戏包");
        String gamesPath = mContextReference.get().getFilesDir().getPath() + "/games/" + gameid + "/";
        GameUtil gameUtil = ((BaseActivity)mContextReference.get()).getGameUtil();
        gameUtil.createDirs("games", gameid);
        try {
            ZipUtils.unZipByStream(inputStream, gamesPath);
            startMiniGame(gameid);
            String version = DataManager.getInstance().getVersion(gameid);
            PersistenceData.getInstance().setGameVersion(gameid, version);
        }catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void loadFail() {
        Log.e(TAG, "loadFail : ");
        String text = "请检查网络后再重试";
        // The toast is skipped while the activity is finishing; it is built on the application
        // context rather than the activity.
        if (!mContextReference.get().isFinishing()) {
            Toast.makeText(mContextReference.get().getApplicationContext(), text, Toast.LENGTH_LONG).show();
        }
    }

    private void unZipFail(String msg) {
        Log.e(TAG, "unZipFail : " + msg);
    }

    private void startMiniGame(final String gameid){
        // runGame and the timer are started on the UI thread, whichever thread calls this.
        mContextReference.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameManager gameManager = new GameManager(mContextReference.get(), gameid);
                gameManager.setGameHistory(gameid);
                gameManager.runGame();

                // The overlay is removed two seconds after the launch request, on the Timer's own
                // thread; quit then posts the view changes back to the UI thread.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        quit();
                    }
                }, 2000);
            }
        });
    }

    public void quit() {
        // Set first, even when the activity is finishing, so pending unzip callbacks still see it
        // and skip the start.
        isQuit = true;
        try {
            if (mContextReference.get() != null && !mContextReference.get().isFinishing()) {
                mContextReference.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mContextReference.get() != null) {
                            View v = mContextReference.get().findViewById(R.id.loading_layer);
                            if (v != null) {
                                v.setVisibility(View.INVISIBLE);
                            }
                        }

                        if (parent != null) {
                            // Removes every child of the parent, including the layout inflated
                            // into it by the constructor.
                            parent.removeAllViews();
                        }

                    }
                });
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideOprationBtn() {
        // Looks up oprationLayer in the whole activity and uses GONE so it also stops taking
        // layout space.
        View v = mContextReference.get().findViewById(R.id.oprationLayer);
        if (v != null) {
            v.setVisibility(View.GONE);
        }
    }

}
