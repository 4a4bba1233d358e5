/*
 * Adapter for the dropdown of locally saved accounts. getView inflates the row layout by name,
 * caches the row's two TextViews in a ViewHolder and binds the account at each position. Clicks
 * are passed to IViewOnClickListener: a click on the row selects the account, and a click on the
 * clear text deletes it. The adapter never changes the list itself.
 */
package com.mk.sdk.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mk.sdk.entity.MkSdkLocalAccountInfo;
import com.mk.sdk.utils.MKResourceHelper;

import java.util.ArrayList;

/**
 * 本地保存账号的下拉列表：每行一个账号，点账号选中，点“删除”删除。
 * 列表用调用方传入的同一个引用，调用方改完后 notifyDataSetChanged。
 */
public class MkAccountListAdapter extends BaseAdapter {

    private Activity mActivity;
    private ArrayList<MkSdkLocalAccountInfo> accountInfos;
    private IViewOnClickListener viewOnClickListener;

    public interface IViewOnClickListener {
        void onItemClick(MkSdkLocalAccountInfo item);

        void onClearClick(MkSdkLocalAccountInfo item);
    }

    public MkAccountListAdapter(Activity activity, ArrayList<MkSdkLocalAccountInfo> accountInfos, IViewOnClickListener listener) {
        this.mActivity = activity;
        this.accountInfos = accountInfos;
        this.viewOnClickListener = listener;
    }

    @Override
    public int getCount() {
        // Reads the size on every call, so changes the caller makes to the shared list show after
        // notifyDataSetChanged.
        return accountInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return accountInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids move when an account above is removed; e.g. after
        // deleting item 0, the old item 1 reports id 0.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates and looks up the row views only when there is no recycled row; recycled rows
        // get their views back from the tag.
        if (convertView == null) {
            int layoutId = MKResourceHelper.getResourcesByIdentifier4Layout(mActivity, "mk_p_account_list_item");
            // Passing parent with false applies the parent's layout params without attaching the
            // row, since the ListView adds it itself.
            convertView = mActivity.getLayoutInflater().inflate(layoutId, parent, false);
            holder = new ViewHolder();
            holder.nameTextView = (TextView) convertView.findViewById(MKResourceHelper.getResourcesByIdentifier4View(mActivity, "mk_account_item_name_tv"));
            holder.clearTextView = (TextView) convertView.findViewById(MKResourceHelper.getResourcesByIdentifier4View(mActivity, "mk_account_item_clear_tv"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The item is captured for this bind, so a click reports the account shown in the row even
        // after the list changes.
        final MkSdkLocalAccountInfo item = accountInfos.get(position);
        holder.nameTextView.setText(item.getAccount());
        // Listeners are set again on every bind; otherwise a recycled row would still report the
        // account it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewOnClickListener.onItemClick(item);
            }
        });
        holder.clearTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewOnClickListener.onClearClick(item);
            }
        });
        return convertView;
    }

    /**
     * Static, so a holder keeps no reference to the adapter.
     */
    private static class ViewHolder {
        TextView nameTextView;
        TextView clearTextView;
    }
}
