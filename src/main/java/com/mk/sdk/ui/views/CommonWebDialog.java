/*
 * Shows a floating, title-less dialog holding an image loaded from a URL and an HTML caption,
 * placed at a position the caller gives. Width, height and scale arrive as strings and are parsed
 * in the constructor, so non-numeric values throw NumberFormatException before the dialog is
 * usable. Tapping the image hands the link URL to the system with ACTION_VIEW. The dialog closes
 * on back or an outside touch. The window's size and position come from createWMParames, applied
 * as the constructor's last step. Callers then use show and dismiss.
 */
package com.mk.sdk.ui.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mk.sdk.utils.MKResourceHelper;
import com.mk.sdk.utils.MkLog;
import com.mk.sdk.utils.biz.MKBizUtils;

public class CommonWebDialog {
	private Activity activity;
	private Dialog commonDialog;
	private ImageView imageView;
	private RelativeLayout relativeLayout;
	private TextView floatTextView;
	private boolean isAutoDismiss = false;
	public CommonWebDialog(final Activity pActivity,int x,double y,String wid,String hei,final String url,final String imgurl, String tex, String sca,
						   final ICommonTipDialogCallback commonTipDialogCallback) {
		this.activity = pActivity;
		commonDialog = new Dialog(pActivity);
		int layoutID = getResourcesByIdentifier4Layout(pActivity, "mk_p_game_sdk_tip_new_layout");
		int floatImgId=MKResourceHelper.getResourcesByIdentifier(pActivity, MKResourceHelper.ResourceType.ID, "float_img");
		View view = pActivity.getLayoutInflater().inflate(layoutID, null);
		imageView = (ImageView) view.findViewById(floatImgId);
		relativeLayout = (RelativeLayout) view.findViewWithTag("tip_dialog_root_ry");
		floatTextView=(TextView) view.findViewWithTag("float_txt");
		// The caption is parsed as HTML.
		floatTextView.setText(Html.fromHtml(tex));
		// Glide loads the image asynchronously, so it may appear after the dialog is already
		// showing.
		Glide.with(pActivity).load(imgurl).into(imageView);
		ViewGroup.LayoutParams imageParams=imageView.getLayoutParams();
		// Only the height is scaled. For example, wid "300", hei "200" and sca "1.5" give a 300 by
		// 300 px image view, while the window itself is later sized with the unscaled 300 by 200.
		imageParams.height=(int)(Integer.parseInt(hei)*Float.parseFloat(sca));
		imageParams.width=Integer.parseInt(wid);
		imageView.setLayoutParams(imageParams);
		commonDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		commonDialog.setCanceledOnTouchOutside(true);
		commonDialog.setCancelable(true);
		commonDialog.setContentView(view);
		int backgroundResId=MKResourceHelper.getResourcesByIdentifier(pActivity, MKResourceHelper.ResourceType.DRAWABLE, "mk_p_edit_web");
		// The background drawable is resolved by resource name, so it must exist in the host's
		// resources.
		commonDialog.getWindow().setBackgroundDrawable(pActivity.getResources().getDrawable(backgroundResId));
		commonDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		commonDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Window window = commonDialog.getWindow();

		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Uri issuedUri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW,issuedUri);
				// The URL goes to whichever activity handles ACTION_VIEW. If none does,
				// startActivity throws ActivityNotFoundException, which this listener does not
				// catch.
				pActivity.startActivity(intent);
			}
		});
		// This must come after the window flags are set, because createWMParames copies the
		// current flags into the new params.
		window.setAttributes(createWMParames(x,y, Integer.parseInt(wid), Integer.parseInt(hei)));

	}
	/**
	 * Builds fresh params that replace the window's existing attributes, keeping its flags. With
	 * TOP|LEFT gravity, x and y are pixel offsets from the top-left corner.
	 */
	private WindowManager.LayoutParams createWMParames(int x, double y, int width, int height) {

		WindowManager.LayoutParams wl=new WindowManager.LayoutParams();
		// Copying the existing flags keeps the fullscreen and no-dim settings made in the
		// constructor.
		wl.flags = commonDialog.getWindow().getAttributes().flags;
		wl.format = PixelFormat.TRANSLUCENT;
		wl.gravity = Gravity.TOP | Gravity.LEFT;


		wl.width = width;
		wl.height = height;
		wl.x = x; //初始X坐标
		// y is a fraction of the display height, so 0.25 on a 1920 px display puts the window 480
		// px from the top. x is used directly in pixels.
		wl.y = (int) (activity.getWindowManager().getDefaultDisplay().getHeight() *y); //初始y坐标
		return wl;
	}
	private int findViewID(Activity pActivity, String resID) {
		return MKResourceHelper.getResourcesByIdentifier4View(pActivity,resID);
	}

	private RelativeLayout.LayoutParams getRLayoutParams(int width, int height) {
		return new RelativeLayout.LayoutParams(width, height);
	}

	private LinearLayout.LayoutParams getLayoutParams() {
		return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
	}
	private void resetLayout() {

	}

    public void setTitle(String title) {

	}

    @SuppressWarnings("deprecation")
	public void setContent(String content) {

	}

	public void setContent2(String content2) {

	}

	public void setConfirmBtnTxt(String confirmTxt) {

	}


	public void setCancelVBtnTxt(String cancelTxt) {

	}

	public void setOnlyShowConfirm() {

	}


	public void show() {
		// Calling show while the dialog is already visible does nothing.
		if (commonDialog != null) {
			if (commonDialog.isShowing() == false) {
				commonDialog.show();
			}
		}
	}

	public void dismiss() {
		try {
			// Dismissal is skipped while the activity is finishing. Exceptions are logged rather
			// than thrown.
			if ((commonDialog != null) && commonDialog.isShowing() && !activity.isFinishing()) {
				commonDialog.dismiss();
			}
		} catch (Exception e) {
			MkLog.e(e.getMessage(), e);
		}
	}

	public void setAutoDismissDialog() {
		isAutoDismiss = true;
	}

	public void setTitleGone(){

	}



	private int getResourcesByIdentifier4View(Activity activity, String str) {
		return MKResourceHelper.getResourcesByIdentifier(activity,MKResourceHelper.ResourceType.ID,str);
	}

	private int getResourcesByIdentifier4Layout(Activity activity, String str) {
		return MKResourceHelper.getResourcesByIdentifier(activity,MKResourceHelper.ResourceType.LAYOUT,str);
	}
	private WebChromeClient webChromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			if (view.getTitle().contains("data")) {

			}
			super.onReceivedTitle(view, title);
		}
	};
	private WebViewClient webViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every URL the page tries to navigate to is logged before the decision is made.
			MKBizUtils.mkPrivateLogE("url - " +url);

			return !url.toLowerCase().startsWith("https://") && !url.toLowerCase().startsWith("http://");
		}
	};

	public interface ICommonTipDialogCallback {

        void onConfirm();

        void onCancel();

    }

}
