package app.realname.callback;

import org.json.JSONObject;

/**
 * 网络请求回调，在请求线程上调用
 */
public interface HttpCallback {

    void onSuccess(JSONObject obj);

    void onError(int errorCode, String errorMessage);

    void onFinish();
}
