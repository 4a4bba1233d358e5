/*
 * Builds a PopupWindow listing saved local accounts, at most three rows tall. Tapping an account
 * forwards it to the item listener and dismisses the popup. Clearing one deletes it from storage
 * through MkSdkJob and removes it from the list. Once fewer than three remain, the popup is
 * dismissed and the remaining list goes to the reshow listener so the caller can build a smaller
 * popup. setContentWidth must be called before makePopupWindow, which reads the width, while
 * listeners are read at event time. Every dismissal, whatever its cause, reaches the dismiss
 * listener.
 */
package com.mk.sdk.ui.views;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.mk.sdk.entity.MkSdkLocalAccountInfo;
import com.mk.sdk.job.MkSdkJob;
import com.mk.sdk.ui.adapter.MkAccountListAdapter;
import com.mk.sdk.utils.MKResourceHelper;

import java.util.ArrayList;

/**
 * Title: MkAccountPopupView<br/>
 */
public class MkAccountPopupView {

    private Activity mActivity;
    private int contentWidth;
    private IAccountPopUpViewItemOnClickListener upViewItemOnClickListener;
    private IAccountPopUpViewDismissListener iAccountPopUpViewDismissListener;
    private IAccountPopUpViewReshowListener reshowListener;

    private MkAccountListAdapter popAdapter;

    /**
     * This class's own copy of the shown accounts, filled in makePopupWindow. Clearing removes
     * items from this list, never from the caller's list.
     */
    private ArrayList<MkSdkLocalAccountInfo> accountInfoArrayList = null;
    private PopupWindow window;
    /**
     * Most rows the popup is sized for; longer lists scroll inside the ListView.
     */
    private int maxItemSize = 3;

    public PopupWindow makePopupWindow(Activity activity, ArrayList<MkSdkLocalAccountInfo> dataSource) {
        this.mActivity = activity;
        window = new PopupWindow(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        int resId = MKResourceHelper.getResourcesByIdentifier4Layout(activity, "mk_p_account_popwin_list_layout");
        View view = inflater.inflate(resId, null);
        ListView listView = (ListView) view.findViewById(MKResourceHelper.getResourcesByIdentifier4View(activity, "pop_list"));
        accountInfoArrayList = new ArrayList<>();
        popAdapter = new MkAccountListAdapter(activity, accountInfoArrayList, itemOnClickListener);
        listView.setAdapter(popAdapter);
        // Items are added after the adapter is set, then notifyDataSetChanged refreshes the list.
        accountInfoArrayList.addAll(dataSource);
        popAdapter.notifyDataSetChanged();

        // Rows are 40dp tall. At density 3 each row is 120 px, so five accounts give 3 × 120 = 360
        // px, two give 240 px, and none gives 0.
        int itemWindowHeight = (int) (40 * activity.getResources().getDisplayMetrics().density);
        int contentHeight;
        if (dataSource.size() > maxItemSize) {
            contentHeight = maxItemSize * itemWindowHeight;
        } else {
            contentHeight = dataSource.size() * itemWindowHeight;
        }

        window.setWidth(contentWidth);
        window.setHeight(contentHeight);
        window.setContentView(view);
        int resIdBg = MKResourceHelper.getResourcesByIdentifier(activity, MKResourceHelper.ResourceType.DRAWABLE, "mk_p_sin_color1");
        window.setBackgroundDrawable(activity.getResources().getDrawable(resIdBg));
        window.setOnDismissListener(dismissListener);
        // Focusable together with outside-touchable lets a touch outside the popup dismiss it.
        window.setFocusable(true);
        window.setTouchable(true);
        window.setOutsideTouchable(true);

        return window;
    }

    /**
     * 子布局点击监听
     */
    private MkAccountListAdapter.IViewOnClickListener itemOnClickListener = new MkAccountListAdapter.IViewOnClickListener() {

        @Override
        public void onItemClick(MkSdkLocalAccountInfo item) {
            if (window != null) {
                if (upViewItemOnClickListener != null) {
                    upViewItemOnClickListener.onItemClick(item);
                }
                window.dismiss();
            }
        }

        @Override
        public void onClearClick(MkSdkLocalAccountInfo item) {
            // The stored account is deleted before the list is checked, so storage changes even if
            // the item is not in the list.
            String account = item.getAccount();
            MkSdkJob.getInstance().deleteMkLocalAccountInfo(mActivity, account);
            if (accountInfoArrayList.remove(item)) {
                popAdapter.notifyDataSetChanged();
                // Going from 4 accounts to 3 keeps the popup, which is already three rows tall.
                // Going from 3 to 2 dismisses it and passes the same list object to the reshow
                // listener, whose new popup will be two rows tall.
                if (accountInfoArrayList.size() < maxItemSize) {
                    window.dismiss();
                    if (reshowListener != null) {
                        reshowListener.onReshowView(accountInfoArrayList);
                    }
                }
            }
        }
    };

    /**
     * popupWindow消失监听
     */
    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {

        @Override
        public void onDismiss() {
            if (iAccountPopUpViewDismissListener != null) {
                iAccountPopUpViewDismissListener.onPopUpViewDismiss();
            }
        }
    };

    public void setContentWidth(int contentWidth) {
        this.contentWidth = contentWidth;
    }

    public void setUpViewItemOnClickListener(IAccountPopUpViewItemOnClickListener listener) {
        this.upViewItemOnClickListener = listener;
    }

    public interface IAccountPopUpViewItemOnClickListener {

        void onItemClick(MkSdkLocalAccountInfo account);
    }

    public void setAccountPopUpViewDismissListener(IAccountPopUpViewDismissListener listener) {
        this.iAccountPopUpViewDismissListener = listener;
    }

    public interface IAccountPopUpViewDismissListener {

        void onPopUpViewDismiss();
    }

    public void setAccountPopUpViewReshowListener(IAccountPopUpViewReshowListener listener) {
        this.reshowListener = listener;
    }

    public interface IAccountPopUpViewReshowListener {

        void onReshowView(ArrayList<MkSdkLocalAccountInfo> accountInfos);
    }

}
