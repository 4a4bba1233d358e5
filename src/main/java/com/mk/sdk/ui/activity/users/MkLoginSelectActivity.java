/*
 * Hosts the phone-login and account-login pages as two fragments in one dialog-sized activity and
 * switches between them with a pair of tabs. onCreate inflates a layout found by name through
 * MKResourceHelper and sizes the window from the screen's shorter side. It then replaces any
 * restored fragments with fresh ones and picks the visible page from the intent's "page_bundle".
 * onNewIntent repeats that choice when the activity is reused. Every switch shows one fragment,
 * hides the other and restyles the tabs through setTabStyle. The back key is consumed and does
 * nothing here.
 */
package com.mk.sdk.ui.activity.users;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.mk.sdk.ui.fragment.LoginAccountFragment;
import com.mk.sdk.ui.fragment.LoginPhoneFragment;
import com.mk.sdk.ui.views.MkCusFntTextView;
import com.mk.sdk.utils.MKResourceHelper;
import com.mk.sdk.utils.ui.MkActivityCollector;

/**
 * 描述：手机号登录；账号登录选择界面
 */
public class MkLoginSelectActivity extends FragmentActivity {
    private View rootView;//根部fragment显示时的根部
    private View contentView;//根布局显示
    //账号登录
    private MkCusFntTextView accountView;
    private ImageView accountLineView;
    private LinearLayout accountLayout;
    //手机号登录
    private MkCusFntTextView phoneView;
    private ImageView phoneLineView;
    private LinearLayout phoneLayout;

    //两个模块布局
    private LoginAccountFragment accountFragment;
    /**
     * Both fragments are added in onCreate and never removed afterwards, so page switches only
     * toggle visibility and each page keeps its state.
     */
    private LoginPhoneFragment phoneFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //activity页面加载解决方案，加入到集合中进行统一管理
        MkActivityCollector.addActivity(this);
        //视图处理
        rootView = getResApkLayoutView(getContentLayoutName());
        // 显示根布局
        contentView = rootView.findViewById(getResID4View("mk_login_content_ly"));
        // rootView and contentView must exist before initView and before the fragment transactions
        // below, which target contentView's id.
        setContentView(rootView);
        //初始化view
        initView(rootView);

        //获取屏幕宽度，设置弹出框的大小
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // This is the physical pixel size of the current display mode, which does not follow
        // rotation. That is why the shorter side is used below.
        Integer displayWidth = getWindowManager().getDefaultDisplay().getMode().getPhysicalWidth();
        Integer displayHeight = getWindowManager().getDefaultDisplay().getMode().getPhysicalHeight();
        //物理宽度可能是长边，取短边计算，弹出框高度不超出屏幕
        int shortSide = Math.min(displayWidth, displayHeight);
        // Only an exact SCREEN_ORIENTATION_LANDSCAPE request takes this branch; every other value
        // is sized as portrait. A 1080 x 2400 screen gives 1080 x 864 here and 1026 x 864 in
        // portrait.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            params.width = shortSide;
            params.height = (int) (shortSide * 0.8);
        } else {
            params.width = (int) (shortSide * 0.95);
            params.height = (int) (shortSide * 0.8);
        }
        window.setAttributes(params);

        //重建时先移除恢复的页面，避免与下面新建的重叠
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            // commitNow removes each restored fragment immediately, so the adds below cannot stack
            // a second copy on top of it.
            getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        }
        //创建FragmentPage添加至根布局
        accountFragment = new LoginAccountFragment();
        phoneFragment = new LoginPhoneFragment();
        //显示根布局
        getSupportFragmentManager().beginTransaction()
                .add(contentView.getId(), accountFragment)
                .commit();
        // Both fragments go into the same container, and the one added last draws on top until
        // resumePageType hides one. Transactions run in commit order, so the show and hide calls
        // queued later are applied after these adds.
        getSupportFragmentManager().beginTransaction()
                .add(contentView.getId(), phoneFragment)
                .commit();
        //解析intent的数据
        resumePageType(getIntent());
    }

    //activity复用时，intent的更新
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //更新Intent的数据
        resumePageType(intent);
    }

    //所有界面不显示
    private void disPage() {
        // Hides both pages but still styles the tabs as if the phone page were selected.
        getSupportFragmentManager().beginTransaction().hide(phoneFragment).commit();
        getSupportFragmentManager().beginTransaction().hide(accountFragment).commit();
        //设置tab的样式
        setTabStyle(false);
    }

    //解析intent，判断需要显示那个页面
    private void resumePageType(Intent intent) {
        //获取传递过来的数据
        Bundle bundle = intent.getBundleExtra("page_bundle");
        //page_type = 1, 手机号登录;3，都不显示;其他，账号登录
        int page_type = bundle == null ? 1 : bundle.getInt("login_select", 1);
        // A missing bundle or missing key means 1, so the phone page is the default. A value of 3
        // hides both pages, and any other value opens the account page.
        if (page_type == 1) {
            //手机号登录界面
            onPhoneLayout();
        } else if (page_type == 3) {
            disPage();
        } else {
            //账号登录界面
            onAccountLayout();
        }
    }

    /**
     * Binds the tab views by resource name. setTabStyle needs them, which is why onCreate calls
     * this before resumePageType.
     */
    private void initView(View rootView) {
        accountView = rootView.findViewById(getResID4View("mk_login_account_tab_tv"));
        accountLineView = rootView.findViewById(getResID4View("mk_login_account_tab_line_iv"));
        accountLayout = rootView.findViewById(getResID4View("mk_login_account_tab_ly"));
        phoneView = rootView.findViewById(getResID4View("mk_login_phone_tab_tv"));
        phoneLineView = rootView.findViewById(getResID4View("mk_login_phone_tab_line_iv"));
        phoneLayout = rootView.findViewById(getResID4View("mk_login_phone_tab_ly"));
        accountLayout.setOnClickListener(accountOnClickListener);
        phoneLayout.setOnClickListener(phoneOnClickListener);
    }

    //手机号登录界面
    private View.OnClickListener phoneOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            //手机号登录页面
            onPhoneLayout();
        }
    };
    //账号界面
    private View.OnClickListener accountOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            //账号登录界面
            onAccountLayout();
        }
    };

    //账号登录界面
    private void onAccountLayout() {
        // Each show and hide is its own asynchronous transaction. Both run later in commit order,
        // not at the moment of the call.
        getSupportFragmentManager().beginTransaction().show(accountFragment).commit();
        getSupportFragmentManager().beginTransaction().hide(phoneFragment).commit();
        //设置tab的样式
        setTabStyle(true);
    }

    //手机号登录界面
    private void onPhoneLayout() {
        getSupportFragmentManager().beginTransaction().show(phoneFragment).commit();
        getSupportFragmentManager().beginTransaction().hide(accountFragment).commit();
        //设置tab的样式
        setTabStyle(false);
    }

    //改变tab点击的样式
    private void setTabStyle(boolean isAccount) {
        // The selected tab gets color mk_login_s_title1 and a visible underline. The other tab
        // gets mk_login_s_title2 and an INVISIBLE underline, which keeps its space so the tabs do
        // not shift.
        int accountTabColor;
        int phoneTabColor;
        //账号登录
        if (isAccount) {
            accountTabColor = getResApkColor("mk_login_s_title1");
        } else {
            accountTabColor = getResApkColor("mk_login_s_title2");
        }
        //手机号登录
        if (isAccount) {
            phoneTabColor = getResApkColor("mk_login_s_title2");
        } else {
            phoneTabColor = getResApkColor("mk_login_s_title1");
        }
        accountView.setTextColor(accountTabColor);
        phoneView.setTextColor(phoneTabColor);
        accountLineView.setVisibility(isAccount ? View.VISIBLE : View.INVISIBLE);
        phoneLineView.setVisibility(isAccount ? View.INVISIBLE : View.VISIBLE);
    }

    private String getContentLayoutName() {
        return "mk_p_login_select_layout";
    }

    /**
     * Looks up view ids by name at run time, with no generated R constants.
     */
    private int getResID4View(String name) {
        return MKResourceHelper.getResourcesByIdentifier(this, MKResourceHelper.ResourceType.ID, name);
    }

    /**
     * 取得布局文件id
     */
    public int getResourcesByIdentifier4Layout(String name) {
        return MKResourceHelper.getResourcesByIdentifier(this, MKResourceHelper.ResourceType.LAYOUT, name);
    }

    //通过从名称取得layout层
    private View getResApkLayoutView(String layoutIDName) {
        // Inflates with no parent view, so the result is attached only when setContentView is
        // called in onCreate.
        return getLayoutInflater().inflate(getResourcesByIdentifier4Layout(layoutIDName), null);
    }

    //取得程序颜色
    private int getResApkColor(String name) {
        return MKResourceHelper.getResApkColor(this, name);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so it never closes this activity. Other keys get the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
