package com.chuanglan.shanyan_sdk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chuanglan.shanyan_sdk.listener.ActionListener;
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the carrier one-key sign-in service (not the real library). The device's number is
 * the system property mk.device.phone (default 13800138000; empty = no number). init and
 * getPhoneInfo answer 1022 when there is a number (1023 otherwise). openLoginAuth shows a plain
 * dialog on the activity given to init: the masked number, the login button and the config's
 * custom view. The button hands out a new token (1000, {"token": ...}) that phoneForToken maps back
 * to the number, as the carrier's server would; back answers 1011.
 */
public class OneKeyLoginManager {

    private static final String TAG = "OneKeyLoginManager";
    private static final OneKeyLoginManager instance = new OneKeyLoginManager();
    /** Tokens handed out so far, each mapped to the device number it stands for. */
    private static final Map<String, String> tokens = Collections.synchronizedMap(new HashMap<String, String>());

    private boolean debug;
    /** The activity given to init; the auth dialog is shown on it. */
    private Context context;
    private ShanYanUIConfig portraitConfig;
    private ShanYanUIConfig landscapeConfig;
    private Dialog dialog;

    public static OneKeyLoginManager getInstance() {
        return instance;
    }

    /** The device number a token was issued for, or null for a token this service never issued. */
    public static String phoneForToken(String token) {
        return tokens.get(token);
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * This answers at once on the calling thread and only logs appId, whereas the real service
     * answers later, after contacting its server.
     */
    public void init(Context context, String appId, InitListener listener) {
        this.context = context;
        log("init appId=" + appId);
        if (devicePhone().isEmpty()) {
            listener.getInitStatus(1023, "未检测到本机号码");
        } else {
            listener.getInitStatus(1022, "初始化成功");
        }
    }

    public void getPhoneInfo(GetPhoneInfoListener listener) {
        if (devicePhone().isEmpty()) {
            listener.getPhoneInfoStatus(1023, "未检测到本机号码");
        } else {
            listener.getPhoneInfoStatus(1022, "预取号成功");
        }
    }

    public void setAuthThemeConfig(ShanYanUIConfig portrait, ShanYanUIConfig landscape) {
        portraitConfig = portrait;
        landscapeConfig = landscape;
    }

    /** finishOnLogin: close the dialog by itself after the login button. */
    public void openLoginAuth(final boolean finishOnLogin, OpenLoginAuthListener openListener, final OneKeyLoginListener loginListener) {
        final String phone = devicePhone();
        if (phone.isEmpty()) {
            openListener.getOpenLoginAuthStatus(1023, "未检测到本机号码");
            return;
        }
        finishAuthActivity();
        boolean landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        final ShanYanUIConfig config = landscape ? landscapeConfig : portraitConfig;
        float dp = context.getResources().getDisplayMetrics().density;

        RelativeLayout root = new RelativeLayout(context);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding((int) (16 * dp), 0, (int) (16 * dp), (int) (16 * dp));

        TextView number = new TextView(context);
        number.setText(mask(phone));
        number.setTextSize(23);
        number.setTextColor(Color.BLACK);
        number.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams numberParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        numberParams.topMargin = (int) (15 * dp);
        root.addView(number, numberParams);

        // The button sits 60 dp down and is 45 dp high: the SDK's custom view has a 105 dp top margin.
        Button login = new Button(context);
        login.setText(config.getLogBtnText());
        RelativeLayout.LayoutParams loginParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (45 * dp));
        loginParams.topMargin = (int) (60 * dp);
        root.addView(login, loginParams);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String token = UUID.randomUUID().toString();
                tokens.put(token, phone);
                log("token issued for " + mask(phone));
                if (finishOnLogin) {
                    finishAuthActivity();
                }
                loginListener.getOneKeyLoginStatus(1000, "{\"token\":\"" + token + "\"}");
            }
        });

        final View customView = config.getCustomView();
        if (customView != null) {
            // The same config may be opened again: take the view out of the last dialog first.
            if (customView.getParent() != null) {
                ((ViewGroup) customView.getParent()).removeView(customView);
            }
            root.addView(customView);
            customView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (config.isCustomViewCloses()) {
                        finishAuthActivity();
                    }
                    config.getCustomInterface().onClick(context, v);
                }
            });
        }

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                loginListener.getOneKeyLoginStatus(1011, "用户点击返回");
            }
        });
        dialog.show();
        openListener.getOpenLoginAuthStatus(1000, "拉起授权页成功");
    }

    /** The real page shows a spinner on its button while logging in; the plain dialog has none. */
    public void setLoadingVisibility(boolean visible) {
    }

    /** The plain dialog reports no page actions. */
    public void setActionListener(ActionListener listener) {
    }

    /**
     * This dismisses the plain dialog, whereas the real call closes the service's own auth
     * activity.
     */
    public void finishAuthActivity() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private static String devicePhone() {
        return System.getProperty("mk.device.phone", "13800138000");
    }

    /** 13800138000 → 138****8000 */
    private static String mask(String phone) {
        if (phone.length() < 7) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    private void log(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }
}
