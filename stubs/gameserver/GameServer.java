// Stand-in for the game server (https://game-api.example and its CDN), which can't be had: a small
// HTTP server on 127.0.0.1 that answers the endpoints HttpUtils posts to, from the request and the
// game list data file <root>/gamelist.json, and serves the files under root at /files/<path>.
// Point the app at it with System.setProperty("game.api.base", server.getBaseUrl()).
package gameserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The data file gamelist.json is a JSON object: "game_list" (the games, each with game_name,
 * real_name, pic_url, version, game_category), "tj_game_names" (recommended names, comma list),
 * "test_icons" (the matrix game names) and "ad_config" (settings added to each login answer).
 * The game list's packages lie at erge/<game_name>/<version>/<version>.zip or .jet under root.
 */
public class GameServer {

    private final File root;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;

    public GameServer(File root) {
        this.root = root;
    }

    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Each request as "<path?query> <body>", in order. */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String target = exchange.getRequestURI().getRawPath();
            String query = exchange.getRequestURI().getRawQuery();
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            requests.add(target + (query == null ? "" : "?" + query) + " " + body);
            if (target.startsWith("/files/")) {
                File file = new File(root, target.substring("/files/".length()));
                if (file.isFile()) {
                    send(exchange, 200, Files.readAllBytes(file.toPath()));
                } else {
                    send(exchange, 404, new byte[0]);
                }
                return;
            }
            String act = query != null && query.startsWith("act=") ? query.substring(4) : "";
            JSONObject answer = answer(act, body.isEmpty() ? new JSONObject() : JSON.parseObject(body));
            send(exchange, 200, answer.toJSONString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject answer(String act, JSONObject request) throws IOException {
        JSONObject answer = new JSONObject();
        JSONObject data = new JSONObject();
        JSONObject dataFile = readData();
        switch (act) {
            case "yykj_login_android": {
                String userid = request.getString("userid");
                if (userid == null || userid.isEmpty()) {
                    return error("no userid");
                }
                JSONObject adConfig = dataFile.getJSONObject("ad_config");
                if (adConfig != null) {
                    data.putAll(adConfig);
                }
                data.put("userid", userid);
                data.put("openid", request.getString("openid"));
                answer.put("data", data);
                break;
            }
            case "get_all_yy_game_data":
                if (request.getString("app_id") == null) {
                    return error("no app_id");
                }
                data.put("cdn_domain", getBaseUrl() + "/files/");
                data.put("game_list", dataFile.getJSONArray("game_list") == null ? new ArrayList<>() : dataFile.getJSONArray("game_list"));
                data.put("tj_game_names", dataFile.getString("tj_game_names") == null ? "" : dataFile.getString("tj_game_names"));
                answer.put("data", data);
                break;
            case "get_test_icons":
                if (request.getString("app_id") == null) {
                    return error("no app_id");
                }
                answer.put("data", dataFile.getJSONArray("test_icons") == null ? new ArrayList<>() : dataFile.getJSONArray("test_icons"));
                break;
            case "add_log":
            case "add_userkey_log":
            case "add_navigate_click":
                answer.put("data", data);
                break;
            default:
                return error("unknown act " + act);
        }
        answer.put("errcode", 0);
        answer.put("msg", "ok");
        return answer;
    }

    private JSONObject readData() throws IOException {
        File file = new File(root, "gamelist.json");
        if (!file.isFile()) {
            return new JSONObject();
        }
        return JSON.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    private static JSONObject error(String msg) {
        JSONObject answer = new JSONObject();
        answer.put("errcode", 1);
        answer.put("msg", msg);
        return answer;
    }

    private static void send(HttpExchange exchange, int code, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bos.write(buffer, 0, n);
        }
        return bos.toByteArray();
    }
}
