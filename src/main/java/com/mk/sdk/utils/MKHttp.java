/*
 * Sends form POST requests with android-async-http and turns each outcome into one call on an
 * IMKHttpCallback. A JSON object body is checked for errorCode 3002 first. That code shows a tip
 * dialog whose confirm logs the user out, and the callback is not called at all. Any other code,
 * or a missing one, goes to httpSucceed. Every other outcome, including JSON array bodies and
 * non-JSON failures, ends in httpFailed.
 */
package com.mk.sdk.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mk.sdk.MkSDK;
import com.mk.sdk.ui.views.NewTipDialog;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MKHttp {

    public static AsyncHttpClient asyncHttpPost(final String url, RequestParams params, final IMKHttpCallback httpCallback) {
        // The method name is used only for logging. getPostParamMethodName throws unless the
        // params contain "&method=" followed later by another "&". That happens here, before any
        // request is sent.
        final String methodName = MkUtil.getPostParamMethodName(params.toString());
        // A new client is created for each request, on ports 80 and 443.
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                printResponseLog(methodName, response.toString());
                try{
                    // getInt throws a JSONException when errorCode is missing or not numeric, and
                    // the catch below treats that as a normal success.
                    int ec =response.getInt("errorCode");
                    if(ec==3002){
                                NewTipDialog dialog = new NewTipDialog(MkSDK.getInstance().getContext(),false,true,true,new NewTipDialog.ICommonTipDialogCallback() {
                                    @Override
                                    public void onConfirm() {
                                        MkSDK.getInstance().mkLogout(MkSDK.getInstance().getContext());
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                                dialog.setButtonText("确定");
                                // If errorMsg is absent, getString throws before show. No dialog
                                // appears, and the catch hands the response to httpSucceed.
                                dialog.setContent(response.getString("errorMsg"));
                                dialog.show();
                    }else {
                        httpCallback.httpSucceed(response);
                    }
                }catch (JSONException ex){
                    httpCallback.httpSucceed(response);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                printResponseLog(methodName, throwable.toString());
                // Unlike the other failure overloads, this one forwards the server's parsed JSON
                // error body to the callback.
                httpCallback.httpFailed(statusCode, errorResponse);
            }

            // A JSON array or a body that is not JSON (an HTML error page) is no answer to read.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                printResponseLog(methodName, response.toString());
                httpCallback.httpFailed(statusCode, null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                printResponseLog(methodName, throwable.toString());
                httpCallback.httpFailed(statusCode, null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                printResponseLog(methodName, throwable.toString());
                httpCallback.httpFailed(statusCode, null);
            }
        });
        return client;
    }

    private static void printResponseLog(String methodName, String response) {
    }

    public interface IMKHttpCallback {
        void httpSucceed(JSONObject jsonObject);

        void httpFailed(int statusCode, JSONObject jsonObject);
    }
}
