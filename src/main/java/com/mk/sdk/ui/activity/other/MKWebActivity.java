/*
 * Hosts a payment page in a WebView: setViewStyle reads the intent extras, configures the WebView
 * and loads the URL passed as "orderString", while a loading dialog stays up until the page
 * reports full progress. Links with an http or https scheme stay inside the WebView, and any other
 * scheme is handed to an external app. The page talks back through JsBridge. Closing the page by
 * back key or by script reports a failed payment to the SDK's pay callback. A success call from
 * the page closes the activity and schedules an order-status query five seconds later.
 */
package com.mk.sdk.ui.activity.other;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mk.sdk.MkSDK;
import com.mk.sdk.ui.activity.MkBaseActivity1;
import com.mk.sdk.utils.MkLog;
import com.mk.sdk.utils.MkUtil;
import com.mk.sdk.utils.SdkPayment;
import com.mk.sdk.utils.biz.MKBizUtils;

/**
 * 支付页面
 */
public class MKWebActivity extends MkBaseActivity1{
    private WebView _webView;

    /**
     * Dismisses the loading dialog shown in setViewStyle once progress reaches 100, so the dialog
     * covers the whole first page load.
     */
    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            if (newProgress == 100) {
                //加载完成
                dismissLoading();
            }
            super.onProgressChanged(webView, newProgress);
        }
        @Override
        public void onReceivedTitle(WebView webView, String s) {
            if (webView.getTitle().contains("data")) {
            }
            super.onReceivedTitle(webView, s);
        }
    };

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            MKBizUtils.mkPrivateLogE("url - " + url);
            if (url.toLowerCase().startsWith("https://") || url.toLowerCase().startsWith("http://")) {
                return false;
            } else {
                toLoadInnerApp(url);
                return true;
            }
        }
    };

    @Override
    public void initView(View view) {
        // setViewStyle dereferences _webView, so this lookup must have run before it.
        _webView = findView4RootView2("mk_p_wea_contentview");

    }

    @Override
    public void setViewStyle() {
        String url = getIntent().getStringExtra("orderString");
        int orderType = getIntent().getIntExtra("orderType", 0);

        boolean showBack = getIntent().getBooleanExtra("showback", false);
        String topHeight = getIntent().getStringExtra("top");
        if (showBack && !topHeight.isEmpty()) {
        }
        //支持javascript
        WebSettings settings = _webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Cap of 1024 * 1024 * 10 = 10485760 bytes (10 MiB).
        settings.setAppCacheMaxSize(1024 * 1024 * 10);
        //自适应屏幕
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        //自定义userAgent字段
        settings.setUserAgentString(_webView.getSettings().getUserAgentString() + " platform/h5native_android");
        _webView.setWebChromeClient(webChromeClient);
        _webView.setWebViewClient(webViewClient);
        // Page scripts reach the bridge methods as window.MkH5PayPageBridge.closePage() and
        // window.MkH5PayPageBridge.onPaySuccess(key).
        _webView.addJavascriptInterface(new JsBridge(this),"MkH5PayPageBridge");

        _webView.setBackgroundColor(getResApkColor("mk_transparent"));
        showLoading("支付加载中");
        // webview加载H5链接
        MkLog.d("orderString " + url);

        if (orderType == 1) {
            _webView.loadUrl(url);
        } else if (orderType == 2) {
            _webView.loadUrl(url);
        } else {
            _webView.loadUrl(url);
        }
    }

    /**
     * Queries the current user's order status 5000 ms after the call and passes the result to the
     * SDK's registered pay callback. Any exception from the query is only printed, so no result is
     * reported in that case.
     */
    private void getOrderStatusTimer() {
        MKBizUtils.mkPrivateLogE("getOrderStatusTimer");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkPayment.getInstance().getOrderStatus(MkSDK.getInstance().getCurrentUser(), MkSDK.getInstance().getSDKPayResultCallback());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 5000);//5秒
    }

    /**
     * 跳转到各种外部应用
     *
     **/
    private void toLoadInnerApp(String url) {
        // NEW_TASK starts the external app in its own task. If no app handles the URI,
        // startActivity throws and the user gets a tip instead of a crash.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            MkUtil.showTip(this, "手机没有安装对应的APP，或者APP版本过低");
        }
    }

    //关闭webpage
    private void closeWebPage() {
        // Ends the page and reports onPayFailed, so leaving without a success call from the page
        // counts as a failed payment. The callback is skipped if none is registered.
        finish();
        MkSDK.IMKSDKPayResultCallback payResultCallback = MkSDK.getInstance().getSDKPayResultCallback();
        if (payResultCallback != null) {
            payResultCallback.onPayFailed();
        }
    }

    //webview后退处理
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reacting only when the repeat count is 0 means a held back key is handled once. The back
        // key walks back through the WebView history first and closes the page only at its first
        // entry. The event is consumed either way.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (_webView.canGoBack()) {
                _webView.goBack();
            } else {
                closeWebPage();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * The Activity argument is not stored. The methods call the outer activity directly.
     */
    private class JsBridge{

        JsBridge (Activity activity){
        }

        @JavascriptInterface
        public void closePage(){
            closeWebPage();
        }

        @JavascriptInterface
        public void onPaySuccess(String key){
            // The key argument is not used. Success is not reported here; the page closes and the
            // five-second status query supplies the result to the pay callback.
            finish();
            getOrderStatusTimer();
        }
    }

    @Override
    public String getLayoutName() {
        return "mk_p_wea_view_layout";
    }

    @Override
    public void loadData() {

    }
}
