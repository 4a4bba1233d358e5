/*
 * Shows customer-service contact details: a service number, a player group and a service phone
 * number, all read from UsLocalSaveHelper. Empty values show the placeholder "暂无信息", and each
 * value is coloured separately from its label. Three buttons act on these details: one opens a
 * chat URI built from getQqGroup, one joins a group using getQqGroupKey, and one opens the dialer
 * with getServiceMobile. The click handlers read the helper again at click time instead of using
 * the fields filled in loadData.
 */
package com.mk.sdk.ui.activity.users;

import android.content.Intent;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mk.sdk.ui.activity.MkBaseActivity2;
import com.mk.sdk.utils.MkUtil;
import com.mk.sdk.utils.UsLocalSaveHelper;

/**
 *  联系客服
 */
public class MkContactServerActivity extends MkBaseActivity2{

    /**
     * These fields cache the helper values read in loadData; they start as empty strings until
     * then.
     */
    private String qqGroup = "";
    private String qqGroupKey = "";
    private String qqPlayerGroup = "";
    private String serviceMobile = "";

    private TextView qqTextView;
    private TextView qqGTextView;
    private TextView numTextView;
    private TextView copyTextView;
    private TextView copyTextView1;
    private TextView qqKTextView;
    private TextView copyTextView2;
    private TextView copyTextView3;


    @Override
    public String getLayoutName() {
        return "mk_p_contact_server_layout";
    }

    @Override
    public void loadData() {
        // setServerInfo writes to the text views, so initView must already have assigned them when
        // this runs.
        qqGroup = UsLocalSaveHelper.getInstance().getQqGroup();
        qqGroupKey = UsLocalSaveHelper.getInstance().getQqGroupKey();
        qqPlayerGroup = UsLocalSaveHelper.getInstance().getQqPlayerGroup();
        serviceMobile = UsLocalSaveHelper.getInstance().getServiceMobile();
        setServerInfo(qqGroup,qqGroupKey,qqPlayerGroup,serviceMobile);
    }

    @Override
    public void initView(View view) {
        ImageView closeImageView = findView4RootView2("mk_close_iv");
        qqTextView = findView4RootView2("mk_lost_qq_tv");
        qqGTextView = findView4RootView2("mk_lost_qq_tv1");
        numTextView = findView4RootView2("mk_lost_qq_tv3");
        copyTextView = findView4RootView2("mk_lost_copy_tv");
        copyTextView1 = findView4RootView2("mk_lost_copy_tv1");
        copyTextView3 = findView4RootView2("mk_lost_copy_tv3");


        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishActivity();
            }
        });


        copyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The number is read from the helper when tapped and appended to the chat URI. If
                // no app handles the URI, a tip is shown instead.
                String url = "mqqwpa://im/chat?chat_type=wpa&uin="+ UsLocalSaveHelper.getInstance().getQqGroup()/* 客服qq号码 */ ;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    MkUtil.showTip(mActivity, "手机没有安装对应的APP，或者APP版本过低");
                }
            }
        });

        copyTextView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MkUtil.joinQQGroup(mActivity, UsLocalSaveHelper.getInstance().getQqGroupKey());
            }
        });

        copyTextView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the dialer with the saved service number filled in; a tip replaces the
                // crash if no dialer exists.
                Intent intent =  new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + UsLocalSaveHelper.getInstance().getServiceMobile());
                intent.setData(data);
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    MkUtil.showTip(mActivity, "手机没有安装对应的APP，或者APP版本过低");
                }
            }
        });
    }

    @Override
    public void setViewStyle() {

    }

    /**
     * Colours only the content part: the span runs from the end of the title to the end of the
     * text. For example, the title "客服QQ：  " has 7 characters, so with content "12345" the span
     * covers characters 7 through 12 and the label keeps its default colour.
     */
    private SpannableStringBuilder getOverseaTitleBuilder(String title, String content) {
        int titleLength = title.length();
        StringBuffer text = new StringBuffer().append(title).append(content);
        SpannableStringBuilder builder = new SpannableStringBuilder(text.toString());
        builder.setSpan(new ForegroundColorSpan(this.getResApkColor("mk_contact_p_qq_num")), titleLength, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    private void setServerInfo(String serviceQqGroup,String qqGroupKey,String qqPlayerGroup,String serviceMobile) {

        // Each value is replaced by "暂无信息" when it is null or empty, so each row always shows some
        // text after its label.
        qqTextView.setText(getOverseaTitleBuilder("客服QQ：  ",TextUtils.isEmpty(serviceQqGroup)?"暂无信息":serviceQqGroup));
        qqGTextView.setText(getOverseaTitleBuilder("玩家Q群： ",TextUtils.isEmpty(qqPlayerGroup)?"暂无信息":qqPlayerGroup));

        numTextView.setText(getOverseaTitleBuilder("客服电话：",TextUtils.isEmpty(serviceMobile)?"暂无信息":serviceMobile));
    }
}
