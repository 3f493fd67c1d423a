package com.example.littleGame.service.myWebSite;

import android.content.Context;

import com.calsanex.txmxyy.andserver.processor.generator.ConfigRegister;
import com.yanzhenjie.andserver.AndServer;
import com.yanzhenjie.andserver.Server;

import java.net.InetAddress;

/**
 * The local web server of an H5 game screen: serves, on loopback, the websites that
 * ConfigRegister's config (myWebConfig) adds for the context's game. The first start takes a free
 * port and later starts keep it; the listener is told on the main thread.
 */
public class myAndServer {

    public interface myAndServerListerner {
        void onStarted();

        void onStopped();

        void onException(Exception e);
    }

    private Context mContext;
    private myAndServerListerner mListerner;
    private Server mServer;

    public void setContext(Context context) {
        mContext = context;
    }

    public void setListerner(myAndServerListerner listerner) {
        mListerner = listerner;
    }

    public void initServer() {
        mServer = AndServer.webServer(mContext)
                .inetAddress(InetAddress.getLoopbackAddress())
                .port(0)
                .register(new ConfigRegister())
                .listener(new Server.ServerListener() {
                    @Override
                    public void onStarted() {
                        if (mListerner != null) {
                            mListerner.onStarted();
                        }
                    }

                    @Override
                    public void onStopped() {
                        if (mListerner != null) {
                            mListerner.onStopped();
                        }
                    }

                    @Override
                    public void onException(Exception e) {
                        if (mListerner != null) {
                            mListerner.onException(e);
                        }
                    }
                })
                .build();
    }

    public void StartServer() {
        if (mServer != null) {
            mServer.startup();
        }
    }

    public void StopServer() {
        if (mServer != null) {
            mServer.shutdown();
        }
    }

    public Integer GetCurPort() {
        return mServer == null ? 0 : mServer.getPort();
    }
}
