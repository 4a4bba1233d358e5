/*
 * Base for the SDK's dialog-style pages. onCreate inflates the layout named by getLayoutName, then
 * calls initView, setViewStyle and loadData in that order, then sizes the window. Pages are
 * registered with MkActivityCollector on create and removed on finishActivity or onDestroy.
 * Permission results are forwarded to SdkPermissionHandler. Route extras travel under the
 * "page_bundle" key. One loading dialog per page is held in the dialog field.
 */
package com.mk.sdk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.mk.sdk.ui.views.LoadingProgressDialog;
import com.mk.sdk.utils.MKResourceHelper;
import com.mk.sdk.utils.SdkPermissionHandler;
import com.mk.sdk.utils.ui.MkActivityCollector;

/**
 * SDK 弹框式页面的基类：按名称加载布局、快速获取控件、页面跳转和加载框，用法同 MkBaseFragment。
 */
public abstract class MkBaseActivity2 extends Activity {

    /**
     * The same object as this, kept so subclass anonymous callbacks can pass the Activity without
     * writing the outer class name.
     */
    protected Activity mActivity;
    private View baseRootView;
    private LoadingProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        //加入集合统一管理，登录成功后一起关闭
        MkActivityCollector.addActivity(this);
        // The layout is looked up by name at runtime; a name with no resource yields id 0, and
        // inflating id 0 throws Resources.NotFoundException.
        baseRootView = getResApkLayoutView(getLayoutName());
        setContentView(baseRootView);
        // 顺序不能变：setViewStyle 用 initView 取到的控件，loadData 最后执行
        initView(baseRootView);
        setViewStyle();
        loadData();

        //设置弹出框的宽度，高度随内容
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Uses the physical pixel width of the display mode. For example, 1080 px in portrait
        // gives 1026 px (×0.95), and 2340 px in landscape gives 1638 px (×0.7).
        int displayWidth = getWindowManager().getDefaultDisplay().getMode().getPhysicalWidth();
        // Only the exact SCREEN_ORIENTATION_LANDSCAPE value takes the 0.7 branch; sensor or
        // reverse landscape settings get 0.95.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            params.width = (int) (displayWidth * 0.7);
        } else {
            params.width = (int) (displayWidth * 0.95);
        }
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    @Override
    protected void onDestroy() {
        MkActivityCollector.removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so that storage requests started from these pages reach the
        // callbacks waiting in SdkPermissionHandler.
        SdkPermissionHandler.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    public abstract String getLayoutName();

    public abstract void initView(View rootView);

    public abstract void setViewStyle();

    public abstract void loadData();

    private View getResApkLayoutView(String name) {
        return getLayoutInflater().inflate(MKResourceHelper.getResourcesByIdentifier(this, MKResourceHelper.ResourceType.LAYOUT, name), null);
    }

    /**
     * Searches only baseRootView, so it works only after onCreate has inflated it; the cast is
     * unchecked, and a wrong T fails with ClassCastException where the result is assigned.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findView4RootView2(String name) {
        return (T) baseRootView.findViewById(MKResourceHelper.getResourcesByIdentifier(this, MKResourceHelper.ResourceType.ID, name));
    }

    public int getResApkColor(String name) {
        return MKResourceHelper.getResApkColor(this, name);
    }

    public Drawable getResApkDrawable(String name) {
        return MKResourceHelper.getResApkDrawable(this, name);
    }

    public int getResApkDrawableID(String name) {
        return MKResourceHelper.getResourcesByIdentifier(this, MKResourceHelper.ResourceType.DRAWABLE, name);
    }

    /**
     * Stores the bundle under "page_bundle", the key getRouteBundle reads; passing null makes
     * getRouteBundle on the new page return null.
     */
    public void activityRoute(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(this, clazz);
        intent.putExtra("page_bundle", bundle);
        startActivity(intent);
    }

    public void activityRoute(Class<?> clazz) {
        activityRoute(clazz, null);
    }

    public Bundle getRouteBundle() {
        return getIntent().getBundleExtra("page_bundle");
    }

    /**
     * Unregisters at once instead of waiting for onDestroy, so the collector stops tracking the
     * page as soon as it starts to finish.
     */
    public void finishActivity() {
        finish();
        MkActivityCollector.removeActivity(this);
    }

    public void showLoading() {
        // Closes any earlier dialog first, so repeated calls show only one; the field then points
        // at the newest dialog.
        dismissLoading();
        dialog = new LoadingProgressDialog();
        dialog.showProgressDialog(this);
    }

    public void showLoading(String msg) {
        dismissLoading();
        dialog = new LoadingProgressDialog();
        dialog.showProgressDialog(this, msg);
    }

    /**
     * Does nothing if showLoading was never called.
     */
    public void dismissLoading() {
        if (dialog != null) {
            dialog.disProgressDialog();
        }
    }
}
