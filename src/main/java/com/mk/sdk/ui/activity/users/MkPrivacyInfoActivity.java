/*
 * Shows two web documents in one WebView and switches between them with two title tabs. The first
 * tab loads a privacy page and the second a registration agreement page, each addressed by the
 * current sub-game id. setTitleStyle swaps the title colours, shows the underline under the chosen
 * tab and loads that tab's page. setViewStyle calls it with true, so the privacy page opens first.
 */
package com.mk.sdk.ui.activity.users;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mk.sdk.MkSDK;
import com.mk.sdk.ui.activity.MkBaseActivity2;

public class MkPrivacyInfoActivity extends MkBaseActivity2 {
    private TextView titleTextView;
    private TextView title2TextView;
    private ImageView lineImageView;
    private ImageView line2ImageView;
    private ImageView closeImageView;
    private WebView infoWebView;


    @Override
    public void initView(View rootView) {
        titleTextView = findView4RootView2("mk_privacy_title1_tv");
        title2TextView = findView4RootView2("mk_privacy_title2_tv");
        lineImageView = findView4RootView2("mk_privacy_line1_iv");
        line2ImageView = findView4RootView2("mk_privacy_line2_iv");
        closeImageView = findView4RootView2("mk_privacy_close_iv");
        infoWebView = findView4RootView2("mk_privacy_info_tv");
        infoWebView.getSettings();

    }

    @Override
    public void setViewStyle() {
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTitleStyle(true);
            }
        });
        title2TextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTitleStyle(false);
            }
        });
        setTitleStyle(true);
    }

    @Override
    public void loadData() {

    }

    private void setTitleStyle(boolean isPrivacy) {
        // The two colour resources are swapped between the titles, so the selected title always
        // gets the first colour and the other title the second.
        int tColor = isPrivacy ? getResApkColor("mk_privacy_title1") : getResApkColor("mk_privacy_title2");
        int t2Color = isPrivacy ? getResApkColor("mk_privacy_title2") : getResApkColor("mk_privacy_title1");
        titleTextView.setTextColor(tColor);
        title2TextView.setTextColor(t2Color);
        // Exactly one underline is visible, the one under the selected title.
        lineImageView.setVisibility(isPrivacy ? View.VISIBLE : View.GONE);
        line2ImageView.setVisibility(isPrivacy ? View.GONE : View.VISIBLE);
        setPrInfo(isPrivacy ? 1 : 2);
    }

    /**
     * type 1 loads the privacy page, and any other value, including 2, loads the registration
     * page. The page reloads on every call, even when the tab already shown is tapped again.
     */
    private void setPrInfo(int type) {
        String privacyUrl = "https://sdk.vendor.example/Web/pri/" + MkSDK.getInstance().getSubGameId();
        String registerUrl = "https://sdk.vendor.example/Web/reg/" + MkSDK.getInstance().getSubGameId();
        if (type == 1) {
            infoWebView.loadUrl(privacyUrl);
        } else {
            infoWebView.loadUrl(registerUrl);
        }
    }

    @Override
    public String getLayoutName() {
        return "mk_p_privacy_info_layout";
    }

}
