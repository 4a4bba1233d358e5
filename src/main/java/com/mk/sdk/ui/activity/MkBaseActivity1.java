package com.mk.sdk.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.mk.sdk.ui.views.LoadingProgressDialog;
import com.mk.sdk.utils.MKResourceHelper;
import com.mk.sdk.utils.SdkPermissionHandler;
import com.mk.sdk.utils.ui.MkActivityCollector;

/**
 * SDK 网页页面（支付、网页用户中心）的基类：按名称加载布局，窗口铺满屏幕。
 */
public abstract class MkBaseActivity1 extends Activity {

    protected Activity mActivity;
    private View baseRootView;
    private LoadingProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        MkActivityCollector.addActivity(this);
        baseRootView = getLayoutInflater().inflate(MKResourceHelper.getResourcesByIdentifier(this, MKResourceHelper.ResourceType.LAYOUT, getLayoutName()), null);
        setContentView(baseRootView);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        initView(baseRootView);
        setViewStyle();
        loadData();
    }

    @Override
    protected void onDestroy() {
        MkActivityCollector.removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SdkPermissionHandler.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    public abstract String getLayoutName();

    public abstract void initView(View rootView);

    public abstract void setViewStyle();

    public abstract void loadData();

    @SuppressWarnings("unchecked")
    public <T extends View> T findView4RootView2(String name) {
        return (T) baseRootView.findViewById(MKResourceHelper.getResourcesByIdentifier(this, MKResourceHelper.ResourceType.ID, name));
    }

    public int getResApkColor(String name) {
        return MKResourceHelper.getResApkColor(this, name);
    }

    public void showLoading(String msg) {
        dialog = new LoadingProgressDialog();
        dialog.showProgressDialog(this, msg);
    }

    public void dismissLoading() {
        if (dialog != null) {
            dialog.disProgressDialog();
        }
    }
}
