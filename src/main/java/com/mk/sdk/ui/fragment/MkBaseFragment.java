/*
 * An abstract fragment that builds its view from resources looked up by name through
 * MKResourceHelper. onAttach stores the host as a FragmentActivity, and every lookup depends on
 * it. onCreateView inflates the layout named by getLayoutName and then calls the subclass hooks in
 * a fixed order. Shared helpers start activities with a bundle and show or hide a single loading
 * dialog.
 */
package com.mk.sdk.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.mk.sdk.ui.views.LoadingProgressDialog;
import com.mk.sdk.utils.MKResourceHelper;

/**
 * @Description 自定义的fragment 快速获取控件
 */

public abstract class MkBaseFragment extends Fragment {

    private View baseRootView;
    private FragmentActivity holdingActivity;
    private LoadingProgressDialog dialog;
    public FragmentActivity getHoldingActivity() {
        return holdingActivity;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be a FragmentActivity; any other Context throws
        // ClassCastException here.
        holdingActivity= (FragmentActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the full-size RelativeLayout params are set explicitly
        // below.
        baseRootView=getResApkLayoutView(getLayoutName());
        // initView must run before setViewStyle because the listeners are attached to the fields
        // it fills; loadData runs last and receives the host.
        initView(baseRootView);
        setViewStyle();
        baseRootView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        loadData(getHoldingActivity());
        return baseRootView;
    }


    public abstract String getLayoutName();

    public abstract void loadData(Activity activity);

    public abstract void initView(View rootView);

    public abstract void setViewStyle();


    public View getResApkLayoutView(String name) {
        return getHoldingActivity().getLayoutInflater().inflate(getResID4Layout(name), null);
    }
    public int getResID4View(String name) {
        return MKResourceHelper.getResourcesByIdentifier(getHoldingActivity(), MKResourceHelper.ResourceType.ID, name);
    }
    public int getResID4Layout(String name) {
        return MKResourceHelper.getResourcesByIdentifier(getHoldingActivity(), MKResourceHelper.ResourceType.LAYOUT, name);
    }
    public <T extends View> T findView4RootView2(String name) {
        // The cast is unchecked, so a view of the wrong type fails only where the caller assigns
        // it.
        return (T) baseRootView.findViewById(getResID4View(name));
    }

    public int getResApkColor(String name) {
        return MKResourceHelper.getResApkColor( getHoldingActivity(), name);
    }

    public Drawable getResApkDrawable(String name) {
        return MKResourceHelper.getResApkDrawable( getHoldingActivity(), name);
    }
    public void activityRoute(Class<?> clazz, Bundle bundle){
        Intent intent = new Intent(getHoldingActivity(), clazz);
        // The bundle, which may be null, travels under "page_bundle", the key target activities
        // read.
        intent.putExtra("page_bundle", bundle);
        getHoldingActivity().startActivity(intent);
    }
    public void activityRoute(Class<?> clazz){
        activityRoute(clazz, null);
    }
    public void showLoading(){
        // Each call replaces the reference, so the dialog shown before is dismissed first.
        dismissLoading();
        dialog = new LoadingProgressDialog();
        dialog.showProgressDialog(getHoldingActivity());
    }
    public void showLoading(String msg){
        // Dismisses the previous dialog before replacing it, as the message-less overload does.
        dismissLoading();
        dialog = new LoadingProgressDialog();
        dialog.showProgressDialog(getHoldingActivity(), msg);
    }
    public void dismissLoading(){
        // The reference is kept after dismissal; the null check only covers calls made before the
        // first showLoading.
        if(dialog != null){
            dialog.disProgressDialog();
        }
    }
}
