/*
 * Runs SDK startup. It sends the init request, and on success applies server switches for one-key
 * login, grayscale mode and a forced update. When no update is required, it fills in the package
 * id, stores contact fields locally, reports the install on first run, schedules a delayed
 * order-status check and then reports success. When an update is required, only the update/exit
 * dialog is shown, and initCallback receives neither success nor failure. On failure it hides the
 * loading dialog and passes the error message on. The handler is a lazily created shared instance.
 */
package com.mk.sdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.mk.sdk.MkSDK;
import com.mk.sdk.manager.api.MKUsersManager;
import com.mk.sdk.manager.api.callback.MKCallback;
import com.mk.sdk.models.biz.output.MKUser;
import com.mk.sdk.models.respone.MKInitResponeModel;
import com.mk.sdk.ui.views.LoadingProgressDialog;
import com.mk.sdk.utils.biz.MKBizUtils;
import com.mk.sdk.utils.onekey.OneKeyLoginHelper;
import com.u2tzjtne.globalgray.GlobalGray;

/**
 * 初始化Sdk
 */
public class SdkInitHandler {

    private static SdkInitHandler instance;


    /**
     * Created on the first call and returned to every later caller.
     */
    public static SdkInitHandler getInstance() {
        if (instance == null) {
            instance = new SdkInitHandler();
        }
        return instance;
    }


    /**
     * 初始化
     *
     * @param activity
     * @param initCallback
     */
    public void sdkInit(Activity activity, MkSDK.IMKSDKInitCallback initCallback) {
        // Both callbacks first dismiss the shared loading dialog.
        MKUsersManager.init(new MKCallback.IMKInitCallback() {
            @Override
            public void initSuccess(MKInitResponeModel initResponeModel) {
                LoadingProgressDialog.getInstance().disProgressDialog();


                // 是否开启一键登陆
                if (initResponeModel.getShanYanLogin().equals("1")) {
                    OneKeyLoginHelper.getInstance().initSDK(activity, initResponeModel.getShanYanAppid());
                    OneKeyLoginHelper.getInstance().setDebug(true);
                    OneKeyLoginHelper.getInstance().getPhoneInfo();
                }

                // 是否变灰
                if (initResponeModel.getGreyOut() == 2) {
                    GlobalGray.enable(true);
                }

                // 版本是否最新
                if (initResponeModel.getVersionModel().getVersionStatus() == 1) {
                    // "退出" exits the app; "更新" opens the download URL in whatever app handles
                    // ACTION_VIEW for it.
                    new AlertDialog.Builder(activity).setTitle("")
                            .setMessage("您当前的版本不是最新版本，需要更新到最新版本才能登录游戏")
                            .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    exit(activity);
                                }
                            }).setPositiveButton("更新", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 描述: 提供一个安装应用程序途径-浏览器方式
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);// 浏览
                            intent.setData(Uri.parse(initResponeModel.getVersionModel().getDownloadUrl()));// 通过解析指定地址字符串返回一个Uri对象
                            activity.startActivity(intent);// 假如我们指定的是一个下载程序地址
                        }
                    }).create().show();
                } else {
                    MKBizUtils.mkManagerLogE("initResponeModel ＝ " + initResponeModel.toString());
                    // A package id of zero or less is replaced by the "MKspkgId" value read from
                    // the APK, or by "0" if that value is empty.
                    if (Integer.parseInt(MkSDK.getInstance().getSpkgId()) <= 0) {
                        String spkgId = MKBizUtils.getChannelFromApk(activity, "MKspkgId");
                        MKBizUtils.mkManagerLogE("spkgId ＝ " + spkgId);
                        if(!spkgId.isEmpty()) {
                            MkSDK.getInstance().setSpkgId(spkgId);
                        }else {
                            MkSDK.getInstance().setSpkgId("0");
                        }
                    }

                    // These server values are saved through UsLocalSaveHelper for other screens to
                    // read later.
                    UsLocalSaveHelper.getInstance().setQqGroup(initResponeModel.getQqGroup());
                    UsLocalSaveHelper.getInstance().setQqPlayerGroup(initResponeModel.getQqPlayerGroup());
                    UsLocalSaveHelper.getInstance().setServiceMobile(initResponeModel.getServiceMobile());
                    UsLocalSaveHelper.getInstance().setWeChatAccounts(initResponeModel.getWCAccounts());
                    UsLocalSaveHelper.getInstance().setQqGroupKey(initResponeModel.getQqGroupKey());

                    // Defaults to true when the key is absent. Only a successful install report
                    // clears it, so a launch without a confirmed report counts as a first run
                    // again.
                    boolean isFirstRun = (boolean) MKSharedPreferencesUtils.getParam(activity, "isFirstRun", true);
                    if (isFirstRun) {
                        MKBizUtils.mkPrivateLogE("第一次运行");
                        install(activity);
                    } else {
                        MKBizUtils.mkPrivateLogE("不是第一次运行");
                    }

                    countTimer();
                    // The order-status check runs once, ten seconds from now.
                    getOrderStatusTimer();

                    // Success is reported only after the local values are stored and the timers
                    // are scheduled.
                    initCallback.initSuccess();

                }
            }

            /**
             * 请求失败
             * @param err_msg
             */
            @Override
            public void managerFail(String err_msg) {
                LoadingProgressDialog.getInstance().disProgressDialog();
                initCallback.initFail(err_msg);

            }
        });

    }


    private void exit(Activity activity) {
        MkUtil.exitApp(activity);
    }

    private void countTimer() {
        MKBizUtils.mkPrivateLogE("countTimer");
        // A Handler with no arguments uses the calling thread's Looper, so this must run on a
        // thread that has one.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable(){
            public void run() {
            }
        }, 180*1000);
    }

    /**
     * Posts a single order-status query after 10 seconds. It does not repeat, and exceptions
     * thrown while it runs are printed and swallowed.
     */
    public void getOrderStatusTimer() {
        MKBizUtils.mkPrivateLogE("getOrderStatusTimer");
        Handler handler = new Handler();
        handler.postDelayed(new Runnable(){
            public void run() {
                //execute the task
                try {
                    // The current user and pay callback are read when the task runs, not when it
                    // is scheduled.
                    getOrderStatus(MkSDK.getInstance().getCurrentUser(), MkSDK.getInstance().getSDKPayResultCallback());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 10*1000);
    }

    /**
     * 上传安装
     * @param activity
     */
    private void install(Activity activity) {

        // On success the first-run flag is cleared, so later launches skip the report.
        MKUsersManager.install(new MKCallback.IMKInstallCallback() {
            @Override
            public void installSuccess() {
                MKSharedPreferencesUtils.setParam(activity, "isFirstRun", false);
                MKBizUtils.mkManagerLogE("install上报成功");
            }

            /**
             * 请求失败
             * @param err_msg
             */
            @Override
            public void managerFail(String err_msg) {
                // On failure the report is retried every 3 seconds, with no limit, until
                // installSuccess is reached.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MKBizUtils.mkManagerLogE("install上报失败重新上报");
                        install(activity);
                    }
                }, 3000);
            }
        });
    }

    /**
     * Delegates to SdkPayment with the user and callback given.
     */
    private void getOrderStatus(MKUser user, MkSDK.IMKSDKPayResultCallback payResultCallback) {
        SdkPayment.getInstance().getOrderStatus(user, payResultCallback);
    }
}
