/*
 * Builds the two dialog-style layouts of the ShanYan one-key login auth page from resources looked
 * up by name at run time. Both public builders inflate the same custom layout and load the same
 * drawables and colors through MKResourceHelper. They chain identical settings except for the
 * dialog size and the login button size. Each builder stores its activity in a static field, and
 * the one shared click handler for the custom layout later opens MkLoginSelectActivity from
 * whichever activity was stored last, so a builder must run before that handler can fire.
 */
package com.mk.sdk.utils.onekey;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;
import com.mk.sdk.MkSDK;
import com.mk.sdk.ui.activity.users.MkLoginSelectActivity;
import com.mk.sdk.utils.MKResourceHelper;
import com.mk.sdk.utils.PixValue;

public class OneKeyConfigUtils {

    /**
     * Written by each builder call and read only by customInterface's onClick; it stays null until
     * a builder has run, and a later call replaces the activity that any earlier config's click
     * handler will start from.
     */
    private static Activity mActivity;
    /**
     * Passed to setPrivacyCustomToastText by both builders, so changing it here changes the
     * privacy prompt of both layouts.
     */
    private static String privacy_toast="请同意协议";

    /**
     * Returns the larger dialog layout: a 420 by 300 dialog and a 280 by 45 login button, with
     * every other setting matching getDialogPortraitUiConfig. Each call inflates a fresh custom
     * view and re-reads every resource, so two configs never share a view.
     */
    public static ShanYanUIConfig getDialogUiConfig(Activity activity) {
        // Stored first so the shared click handler has an activity to start from once this config
        // is shown.
        mActivity=activity;

        // Drawables are resolved by resource name, and whatever MKResourceHelper returns for a
        // name goes into the builder unchecked.
        Drawable authbg = MKResourceHelper.getResApkDrawable(activity,"mk_p_common_1_bg");
        Drawable login_btn_enable_xml = MKResourceHelper.getResApkDrawable(activity,"mk_p_edit_color_blue");
        Drawable pri_check_false = MKResourceHelper.getResApkDrawable(activity,"mk_p_check_n");
        Drawable pri_check_true = MKResourceHelper.getResApkDrawable(activity,"mk_p_check_p");

        LayoutInflater mLayoutInflater = LayoutInflater.from(activity);
        // Inflated without a parent, so the root's layout attributes from XML are not applied and
        // the params are set on the next lines; the cast requires the layout's root element to be
        // a RelativeLayout, otherwise a ClassCastException is thrown.
        RelativeLayout customView = (RelativeLayout) mLayoutInflater.inflate(getLayoutID(activity,"mk_p_onekey_cus_layout"), null);
        RelativeLayout.LayoutParams mRelativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Full width, content height, and pushed down from the top of its container by 105 dip,
        // which PixValue.dip converts to pixels.
        mRelativeParams.setMargins(0, PixValue.dip.valueOf(105), 0, 0);
        customView.setLayoutParams(mRelativeParams);
        // A dim amount of 0.6 darkens what lies behind the dialog. Only the return-button width,
        // height and right offset go through PixValue; the logo, number, button, checkbox and text
        // sizes are passed as plain numbers without conversion. The agreement link appends the
        // sub-game id read at the moment this method runs, so a later change to that id is not
        // seen by an already built config.
        return new ShanYanUIConfig.Builder()
                .setDialogTheme(true, 420, 300, 0, 0, false)
                .setAuthBGImgPath(authbg)
                .setDialogDimAmount(0.6f)
                // 自定义导航栏
                .setNavReturnImgHidden(true)
                .setPrivacyFullScreen(true) //隐私协议弹窗是否居中全屏显示
                .setNavColor(Color.parseColor("#00000000"))
                .setNavText("")
                .setNavTextColor(0xff080808)
                .setNavReturnImgPath(null)
                .setNavReturnBtnWidth(PixValue.dip.valueOf(25))
                .setNavReturnBtnHeight(PixValue.dip.valueOf(25))
                .setNavReturnBtnOffsetRightX(PixValue.dip.valueOf(25))
                .setLogoImgPath(null)

                //Logo
                .setLogoWidth(108)
                .setLogoHeight(45)
                .setLogoOffsetY(25)
                .setLogoHidden(true)

                //号码栏
                .setNumberColor(getCusTextColor(activity,"mk_one_key_other_type"))
                .setNumFieldOffsetY(0)//运营商号码下移的距离
                .setNumberSize(23)//运营商号码大小

                //一键登录
                .setLogBtnText("本机号码一键登录")
                .setLogBtnTextColor(getCusTextColor(activity,"mk_one_key_login_btn"))
                .setLogBtnImgPath(login_btn_enable_xml)
                .setLogBtnOffsetY(60)
                .setLogBtnTextSize(18)
                .setLogBtnWidth(280)
                .setLogBtnHeight(45)

                //协议风格
                .setAppPrivacyColor(getCusTextColor(activity,"mk_one_key_agree_rule"),getCusTextColor(activity,"mk_login_pri_login_btn"))//设置隐私条款名称颜色
                .setPrivacyOffsetBottomY(26) //设置隐私条款相对于屏幕下边缘y偏移

                //协议选框
                .setUncheckedImgPath(pri_check_false)
                .setCheckBoxWH(15, 15)
                .setCheckedImgPath(pri_check_true)
                .setPrivacyState(true)//隐私条款，默认是否勾选
                .setcheckBoxOffsetXY(0, 3)//复选框偏移量
                .setCheckBoxMargin(10, 0, 8, 10)//自定义checkbox的margin
                .setPrivacyCustomToastText(privacy_toast)

                //Slogan
                .setSloganTextColor(getResApkColor(activity,"mk_one_key_slogan"))//设置slogan 文字颜色
                .setSloganOffsetY(35)
                .setSloganTextSize(10)

                // 自定义布局
                .addCustomView(customView, true, false, customInterface)

                //协议字体配置
                .setPrivacyText("同意", "和", "、", "、", "并授权本游戏获取手机号码")
                .setPrivacyTextSize(9)

                //协议内容
                .setAppPrivacyOne("用户注册协议及隐私政策","https://sdk.gamesdk.example/web/agree/"+ MkSDK.getInstance().getSubGameId())
                .setPrivacyOffsetBottomY(26)
                .build();
    }

    /**
     * Smaller variant of getDialogUiConfig: a 340 by 260 dialog and a 273 by 42 login button, with
     * everything else identical, so a change meant for both layouts has to be made in both chains.
     */
    public static ShanYanUIConfig getDialogPortraitUiConfig(Activity activity) {
        // Overwrites the activity stored by any earlier builder call; OneKeyLoginHelper calls this
        // method before getDialogUiConfig with the same activity.
        mActivity=activity;

        Drawable authbg = MKResourceHelper.getResApkDrawable(activity,"mk_p_common_1_bg");
        Drawable login_btn_enable_xml = MKResourceHelper.getResApkDrawable(activity,"mk_p_edit_color_blue");
        Drawable pri_check_false = MKResourceHelper.getResApkDrawable(activity,"mk_p_check_n");
        Drawable pri_check_true = MKResourceHelper.getResApkDrawable(activity,"mk_p_check_p");

        LayoutInflater mLayoutInflater = LayoutInflater.from(activity);
        RelativeLayout customView = (RelativeLayout) mLayoutInflater.inflate(getLayoutID(activity,"mk_p_onekey_cus_layout"), null);
        RelativeLayout.LayoutParams mRelativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mRelativeParams.setMargins(0, PixValue.dip.valueOf(105), 0, 0);
        customView.setLayoutParams(mRelativeParams);

        return new ShanYanUIConfig.Builder()
                .setDialogTheme(true, 340, 260, 0, 0, false)
                .setAuthBGImgPath(authbg)
                .setDialogDimAmount(0.6f)
                // 自定义导航栏
                .setNavReturnImgHidden(true)
                .setPrivacyFullScreen(true) //隐私协议弹窗是否居中全屏显示
                .setNavColor(Color.parseColor("#00000000"))
                .setNavText("")
                .setNavTextColor(0xff080808)
                .setNavReturnImgPath(null)
                .setNavReturnBtnWidth(PixValue.dip.valueOf(25))
                .setNavReturnBtnHeight(PixValue.dip.valueOf(25))
                .setNavReturnBtnOffsetRightX(PixValue.dip.valueOf(25))
                .setLogoImgPath(null)

                //Logo
                .setLogoWidth(108)
                .setLogoHeight(45)
                .setLogoOffsetY(25)
                .setLogoHidden(true)

                //号码栏
                .setNumberColor(getCusTextColor(activity,"mk_one_key_other_type"))
                .setNumFieldOffsetY(0)//运营商号码下移的距离
                .setNumberSize(23)//运营商号码大小

                //一键登录
                .setLogBtnText("本机号码一键登录")
                .setLogBtnTextColor(getCusTextColor(activity,"mk_one_key_login_btn"))
                .setLogBtnImgPath(login_btn_enable_xml)
                .setLogBtnOffsetY(60)
                .setLogBtnTextSize(18)
                .setLogBtnWidth(273)
                .setLogBtnHeight(42)

                //协议风格
                .setAppPrivacyColor(getCusTextColor(activity,"mk_one_key_agree_rule"),getCusTextColor(activity,"mk_login_pri_login_btn"))//设置隐私条款名称颜色
                .setPrivacyOffsetBottomY(26) //设置隐私条款相对于屏幕下边缘y偏移

                //协议选框
                .setUncheckedImgPath(pri_check_false)
                .setCheckBoxWH(15, 15)
                .setCheckedImgPath(pri_check_true)
                .setPrivacyState(true)//隐私条款，默认是否勾选
                .setcheckBoxOffsetXY(0, 3)//复选框偏移量
                .setCheckBoxMargin(10, 0, 8, 10)//自定义checkbox的margin
                .setPrivacyCustomToastText(privacy_toast)

                //Slogan
                .setSloganTextColor(getResApkColor(activity,"mk_one_key_slogan"))//设置slogan 文字颜色
                .setSloganOffsetY(35)
                .setSloganTextSize(10)

                // 自定义布局
                .addCustomView(customView, true, false, customInterface)

                //协议字体配置
                .setPrivacyText("同意", "和", "、", "、", "并授权本游戏获取手机号码")
                .setPrivacyTextSize(9)

                //协议内容
                .setAppPrivacyOne("用户注册协议及隐私政策","https://sdk.gamesdk.example/web/agree/"+ MkSDK.getInstance().getSubGameId())
                .setPrivacyOffsetBottomY(26)
                .build();
    }

    /**
     * 自定义控件事件
     */
    private static ShanYanCustomInterface customInterface=new ShanYanCustomInterface() {
        // Runs when the custom view is clicked and opens the selection screen from the static
        // activity, so a builder must have run first or mActivity is still null.
        @Override
        public void onClick(Context context, View view) {
            Intent intent = new Intent(mActivity, MkLoginSelectActivity.class);
            mActivity.startActivity(intent);
        }
    };

    /**
     * Only delegates to getResApkColor; the number, button and privacy text colors go through it.
     */
    private static int getCusTextColor(Activity activity,String resName){
        return getResApkColor(activity,resName);
    }

    /**
     * Public so other code can read a named color; the slogan color setting calls it directly.
     */
    public static int getResApkColor(Activity activity, String resName) {
        return MKResourceHelper.getResApkColor(activity, resName);
    }

    /**
     * Resolves a layout resource id by name through MKResourceHelper's LAYOUT lookup, used for the
     * inflated custom view.
     */
    private static int getLayoutID(Activity activity,String rName){
        return MKResourceHelper.getResourcesByIdentifier(activity, MKResourceHelper.ResourceType.LAYOUT,rName);
    }

}
