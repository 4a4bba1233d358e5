/*
 * Runs the payment flow as a singleton. pay checks the real-name rule held by UsLocalSaveHelper,
 * then chains MKPayManager.getPayWay into createOrder and opens MKWebActivity with the returned
 * pay info. The shared LoadingProgressDialog stays up from order creation until success, a
 * real-name prompt or payFailed. Every failure goes through payFailed to the global pay callback
 * in MkSDK. getOrderStatus is a separate path that checks the saved order ids with the server.
 */
package com.mk.sdk.utils;

import android.app.Activity;
import android.content.Intent;

import com.mk.sdk.MkSDK;
import com.mk.sdk.manager.api.MKPayManager;
import com.mk.sdk.manager.api.callback.MKCallback;
import com.mk.sdk.models.biz.MKOrderIdStatusModel;
import com.mk.sdk.models.biz.MKPayTypeMenu;
import com.mk.sdk.models.biz.MKPayWay;
import com.mk.sdk.models.biz.output.MKOrder;
import com.mk.sdk.models.biz.output.MKUser;
import com.mk.sdk.ui.activity.other.MKWebActivity;
import com.mk.sdk.ui.views.LoadingProgressDialog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 支付流程: 实名检查 → getPayWay → createOrder → 支付页 (MKWebActivity);
 * 以及查询本地保存的订单, 已支付的回调 CP 并删除.
 */
public class SdkPayment {

    private static SdkPayment instance;

    public static SdkPayment getInstance() {
        if (instance == null) {
            instance = new SdkPayment();
        }
        return instance;
    }

    /**
     * A successful real-name dialog calls pay again from the start, so the rule is checked again
     * with the updated state.
     */
    public void pay(final Activity activity, final MKOrder order) {
        // 支付需要实名 (orderAuthType 1) 而用户未实名: 先实名
        if (UsLocalSaveHelper.getInstance().getOrderAuthType() == 1 && !UsLocalSaveHelper.getInstance().isRealNameState()) {
            showRealNameDialog(activity, order);
            return;
        }
        LoadingProgressDialog.getInstance().showProgressDialog(activity, "订单创建中...");
        MKPayManager.getPayWay(new MKCallback.IMKGetPayWayCallback() {
            @Override
            public void getPayWaySuccess(MKPayWay payWay) {
                // The order is created only after getPayWay succeeds, using the pay way it
                // returned.
                MKPayManager.createOrder(order, payWay, MKPayTypeMenu.PayTypeByUnknow, new MKCallback.IMKCreateOrderCallback() {
                    @Override
                    public void createOrderSuccess(String payInfo) {
                        LoadingProgressDialog.getInstance().disProgressDialog();
                        Intent intent = new Intent(activity, MKWebActivity.class);
                        // The pay info goes to MKWebActivity unchanged as the "orderString" extra.
                        intent.putExtra("orderString", payInfo);
                        intent.putExtra("orderType", 1);
                        activity.startActivity(intent);
                    }

                    @Override
                    public void noRealNameTip(int status, String errorMsg) {
                        LoadingProgressDialog.getInstance().disProgressDialog();
                        MkUtil.showTip(activity, errorMsg);
                        showRealNameDialog(activity, order);
                    }

                    @Override
                    public void managerFail(String msg) {
                        // Both failure paths end in payFailed, which closes the dialog and reports
                        // onPayFailed once.
                        payFailed(activity, msg);
                    }
                });
            }

            @Override
            public void managerFail(String msg) {
                payFailed(activity, msg);
            }
        });
    }

    /**
     * 向服务器查询本地保存的订单: 已支付 (status 1) 的回调 onPaySuccess 并删除, 未支付的保留; 没有用户时不查询
     */
    public void getOrderStatus(MKUser user, final MkSDK.IMKSDKPayResultCallback payResultCallback) {
        if (user == null) {
            return;
        }
        List<MKOrderIdStatusModel> orders = MKPayManager.getOrderStatusArray();
        // Joins the ids with commas: ids "A" and "B" become "A,B". With no saved orders, an empty
        // string is sent.
        StringBuilder orderIds = new StringBuilder();
        for (MKOrderIdStatusModel order : orders) {
            if (orderIds.length() > 0) {
                orderIds.append(',');
            }
            orderIds.append(order.getOrderId());
        }
        MKPayManager.getOrderStatus(orderIds.toString(), new MKCallback.IMKgetOrderStatus() {
            @Override
            public void getOrderStatusSuccess(JSONArray jsonArray) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.optJSONObject(i);
                    // Each paid entry deletes its saved id and fires onPaySuccess, so two paid
                    // orders give two callbacks; unpaid ones stay saved for the next query.
                    if (item.optInt("status") == 1) {
                        MKPayManager.deleteOrderStatus(item.optString("orderId"));
                        if (payResultCallback != null) {
                            payResultCallback.onPaySuccess();
                        }
                    }
                }
            }

            @Override
            public void managerFail(String msg) {
                // A failure is only logged; the saved ids remain for a later query.
                MkLog.e("getOrderStatus: " + msg);
            }
        });
    }

    // 实名成功后继续支付, 取消则支付失败
    private void showRealNameDialog(final Activity activity, final MKOrder order) {
        new RealNameDialog(activity, new RealNameDialog.IRealNameDialogOnClickListener() {
            @Override
            public void onSuccess(String msg, JSONObject object) {
                MkUtil.showTip(activity, msg);
                pay(activity, order);
            }

            @Override
            public void onCancel() {
                payFailed(activity, null);
            }
        }).show();
    }

    /**
     * msg is null when the real-name dialog is cancelled; the callback is read from MkSDK, not
     * taken from any caller.
     */
    private void payFailed(Activity activity, String msg) {
        LoadingProgressDialog.getInstance().disProgressDialog();
        MkUtil.showTip(activity, msg);
        MkSDK.IMKSDKPayResultCallback payResultCallback = MkSDK.getInstance().getSDKPayResultCallback();
        if (payResultCallback != null) {
            payResultCallback.onPayFailed();
        }
    }
}
