/*
 * Sends JSON click events to a stats server as string POST bodies. post runs asynchronously
 * through OkHttpUtils: the response body is read as a string, logged and passed to the optional
 * callback, while failures are only logged. addAdClickEvent builds the click payload and posts it
 * with no callback.
 */
package com.calsanex.libs.adexternal;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Call;
import okhttp3.Response;

public class HttpUtils {
    private static final String URL = "https://adstats.example";
    private static final String TAG = "HttpUtils-ADEX";

    /**
     * api is appended directly to the base URL, so it must begin with "/". Exceptions thrown while
     * building the request are caught and logged, so callers never see them.
     */
    public static void post(final String api, final String content, final HttpUtilsDataCallBack callback) {
        try {
            OkHttpUtils.postString().url(URL + api).content(content).build().execute(new Callback() {
                @Override
                public Object parseNetworkResponse(Response response, int id) throws Exception {
                    // The string returned here is the object later passed to onResponse.
                    return response.body().string();

                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    Log.e(TAG, api + " onError: " + id, e);
                }

                @Override
                public void onResponse(Object response, int id) {
                    Log.d(TAG, "api: " + api + " onResponse: " + id + response.toString());
                    if (callback != null)
                        callback.onData(response);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "post: api:" + api, e);
        }
    }

    /**
     * show_type is an AdTpe code and action_type is the value from openOtherApp: 2 when the app
     * was launched, 1 when the download tips were shown.
     */
    public static void addAdClickEvent(final String to_app_id, int show_type, int action_type) {
        JSONObject params = new JSONObject();
        params.put("app_id", "5888");
        params.put("userid", "teste");
        params.put("to_appid", to_app_id);
        params.put("navigateType", action_type);
        params.put("show_type", show_type);
        String content = params.toJSONString();
        String api = "/api.php?act=add_navigate_click";
        post(api, content, null);
    }

    public interface HttpUtilsDataCallBack {
        public void onData(Object data);
    }

}
