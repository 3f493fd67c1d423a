// Stand-in for AndServer's web server (com.yanzhenjie.andserver, not served), on the served
// NanoHTTPD. On each startup it asks its OnRegister for the websites to serve and answers GET
// requests from them. Port 0 takes a free port, which the server then keeps for later startups.
// The listener is told on the main thread.
package com.yanzhenjie.andserver;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yanzhenjie.andserver.framework.config.Multipart;
import com.yanzhenjie.andserver.framework.website.Website;
import com.yanzhenjie.andserver.register.OnRegister;
import com.yanzhenjie.andserver.register.Register;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import fi.iki.elonen.NanoHTTPD;

public class Server implements Register {
    public interface ServerListener {
        void onStarted();

        void onStopped();

        void onException(Exception e);
    }

    public static class Builder {
        private final Context context;
        private InetAddress inetAddress = InetAddress.getLoopbackAddress();
        private int port;
        private OnRegister register;
        private ServerListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder inetAddress(InetAddress inetAddress) {
            this.inetAddress = inetAddress;
            return this;
        }

        public Builder port(int port) {
            this.port = port;
            return this;
        }

        /** The component that adds the websites (the app's generated ConfigRegister). */
        public Builder register(OnRegister register) {
            this.register = register;
            return this;
        }

        public Builder listener(ServerListener listener) {
            this.listener = listener;
            return this;
        }

        public Server build() {
            return new Server(this);
        }
    }

    private final Builder builder;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Website> websites = new ArrayList<>();
    private int port;
    private NanoHTTPD httpd;

    private Server(Builder builder) {
        this.builder = builder;
        this.port = builder.port;
    }

    @Override
    public void addAdapter(Website website) {
        websites.add(website);
    }

    /**
     * The Multipart is dropped in this stub, so no upload limits or upload folder take effect;
     * AndServer keeps it to set size limits and the temporary folder for uploaded files.
     */
    @Override
    public void setMultipart(Multipart multipart) {
    }

    public boolean isRunning() {
        return httpd != null;
    }

    public int getPort() {
        return port;
    }

    public void startup() {
        if (isRunning()) {
            return;
        }
        websites.clear();
        if (builder.register != null) {
            builder.register.onRegister(builder.context, "default", this);
        }
        final List<Website> served = new ArrayList<>(websites);
        NanoHTTPD server = new NanoHTTPD(builder.inetAddress.getHostAddress(), port) {
            @Override
            public Response serve(IHTTPSession session) {
                String path = session.getUri();
                for (Website website : served) {
                    if (website.intercept(path)) {
                        try {
                            String mime = getMimeTypeForFile(path.endsWith("/") ? "index.html" : path);
                            return newChunkedResponse(Response.Status.OK, mime, website.open(path));
                        } catch (IOException e) {
                            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString());
                        }
                    }
                }
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found: " + path);
            }
        };
        try {
            server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        } catch (final IOException e) {
            notifyListener(e);
            return;
        }
        httpd = server;
        port = server.getListeningPort();
        notifyListener(null);
    }

    public void shutdown() {
        if (!isRunning()) {
            return;
        }
        httpd.stop();
        httpd = null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (builder.listener != null) {
                    builder.listener.onStopped();
                }
            }
        });
    }

    /** Tells the listener on the main thread: started when e is null, else the exception. */
    private void notifyListener(final Exception e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (builder.listener == null) {
                    return;
                }
                if (e == null) {
                    builder.listener.onStarted();
                } else {
                    builder.listener.onException(e);
                }
            }
        });
    }
}
