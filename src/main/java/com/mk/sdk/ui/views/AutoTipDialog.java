/*
 * Shows a title-less dialog anchored to the top of the screen. It greets the user by a partly
 * masked name and offers a button to switch accounts. The constructor does all the setup: it
 * inflates the layout and finds the text and button by tag. It then configures a transparent,
 * undimmed fullscreen window, sizes it from the display's physical width and fills in the
 * greeting. Callers then use show, dismiss or delydismiss. The switch button dismisses the dialog
 * and, when a callback was given, logs out through the shared job instance and reports onCancel.
 */
package com.mk.sdk.ui.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mk.sdk.job.MkSdkJob;
import com.mk.sdk.utils.MKResourceHelper;
import com.mk.sdk.utils.MkLog;

public class AutoTipDialog {
	private Activity activity;
	private Dialog commonDialog;
	private boolean isAutoDismiss = false;
    private TextView contentTextView;
	private String userName;
	private  Button changeAccountButton;

	public AutoTipDialog(final Activity activity,boolean isCanceledable,String username,
			final ICommonTipDialogCallback commonTipDialogCallback) {
		this.activity = activity;
		// The dialog theme is looked up by name at runtime, so a style with this name must exist
		// in the host's resources.
		commonDialog = new Dialog(activity, MKResourceHelper.getResourcesByIdentifier(activity,MKResourceHelper.ResourceType.STYLE,"TopDialogTheme"));
		this.userName = username;
		int width;
		int layoutID = getResourcesByIdentifier4Layout(activity,
				"mk_p_auto_login");
		View view = activity.getLayoutInflater().inflate(layoutID, null);
		// Views are found by tag rather than by id, so the inflated layout must carry these exact
		// tags. Otherwise the fields stay null and the later setText and setOnClickListener calls
		// throw.
		contentTextView = ((TextView)view.findViewWithTag("mk_auto_content"));

		changeAccountButton = (Button) view.findViewWithTag("mk_auto_change");
		commonDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// One flag drives both outside-touch and back-key cancellation.
		commonDialog.setCanceledOnTouchOutside(isCanceledable);
		commonDialog.setCancelable(isCanceledable);
		commonDialog.setContentView(view);
		commonDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		commonDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		commonDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Window window = commonDialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.gravity = Gravity.TOP;
		// Display.getMode requires API level 23. The width is the display mode's physical pixel
		// width.
		Integer w_screen = activity.getWindowManager().getDefaultDisplay().getMode().getPhysicalWidth();
		// With TOP gravity, y is a pixel offset downward from the top edge.
		wl.y = 38;
		if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			width = (int) (w_screen * 1.30);
		} else {
			// Portrait takes 90% of the physical width, so 1080 px gives a 972 px dialog.
			width = (int) (w_screen * .90);
		}
		wl.width = width;
		window.setAttributes(wl);

		changeAccountButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Dismissal always happens first. Logout and onCancel run only when a callback was
				// supplied, so passing null makes the button just close the dialog.
				dismiss();
				if (commonTipDialogCallback != null) {
					MkSdkJob.getInstance().logout();
					commonTipDialogCallback.onCancel();
				}
			}
		});
		Log.d("test1111",userName);
		// Mask the middle part of the user name
		StringBuilder textBuilder = new StringBuilder(userName);
		// Keeps the first 3 and last 2 characters, so "player01" becomes "pla****01". A name of 5
		// characters or fewer gets the mask inserted without hiding anything. A null name already
		// fails when the StringBuilder is created.
		textBuilder.replace(Math.min(3,userName.length()),Math.max(3,userName.length()-2),"****");
		Spannable span = new SpannableString(textBuilder.toString()+"欢迎进入游戏");
		// The colour runs from index 0 to length minus 6, which covers the masked name and stops
		// before the six-character suffix appended above. For example, "pla****01" plus the suffix
		// is 15 characters, so characters 0 to 8 are coloured.
		span.setSpan(new ForegroundColorSpan(MKResourceHelper.getResApkColor(activity, "mk_login_pri_login_btn")),0,span.length()-6,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		contentTextView.setText(span);

	}

	private int findViewID(Activity activity, String resID) {
		return MKResourceHelper.getResourcesByIdentifier4View(activity,resID);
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



	public void setContent(String content) {
	}




	public void setTitle(String title) {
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
			// Dismissal is skipped while the activity is finishing. Any exception from the window
			// is logged instead of propagated.
			if ((commonDialog != null) && commonDialog.isShowing() && !activity.isFinishing()) {
				commonDialog.dismiss();
			}
		} catch (Exception e) {
			MkLog.e(e.getMessage(), e);
		}
	}

	public void delydismiss() {
		try {
			if ((commonDialog != null) && commonDialog.isShowing() && !activity.isFinishing()) {
				// A no-argument Handler binds to the calling thread's Looper, so this method must
				// be called from a thread that has one, normally the main thread.
				Handler handler = new Handler();
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						try {
							// Runs 2500 ms after posting. An exception here is only printed to the
							// stack trace.
							commonDialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				handler.postDelayed(runnable,2500);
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

	/**
	 * This dialog calls only onCancel, and only from the switch-account button.
	 */
	public interface ICommonTipDialogCallback {

		void onConfirm();
		void onCancel();
	}

}
