/*
 * Builds a tip dialog with confirm and cancel buttons whose title, body and button labels are set
 * through setters after construction. The constructor inflates the layout, finds the views by tag,
 * configures a transparent fullscreen window without dimming, and wires both buttons to the
 * caller's callback. Cancel always dismisses before calling onCancel. Confirm dismisses only if
 * setAutoDismissDialog was called first; otherwise the dialog stays open and the callback decides
 * what happens. Each content setter re-checks the line count after layout so short messages are
 * centred.
 */
package com.mk.sdk.ui.views;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mk.sdk.utils.MKResourceHelper;
import com.mk.sdk.utils.MkLog;

public class CommonTipDialog {

	private Activity activity;
	private Dialog commonDialog;
	private MkCusFntTextView titleTextView;
	private MkCusFntTextView contentTextView;
	private LinearLayout titleLayout;
	private LinearLayout contentLinearLayout;
	private LinearLayout cancelButton;
	private LinearLayout confirmButton;
	private LinearLayout tvLinearLayout;
	private MkCusFntTextView cancelTextView;
	private MkCusFntTextView confirmTextView;
	/**
	 * Set only by setAutoDismissDialog and read on each confirm tap, so it must be set before the
	 * user taps confirm.
	 */
	private boolean isAutoDismiss = false;


    public CommonTipDialog(final Activity pActivity, boolean isCanceledable,
                           final ICommonTipDialogCallback commonTipDialogCallback) {
		activity = pActivity;
		commonDialog = new Dialog(pActivity);

		int layoutID = getResourcesByIdentifier4Layout(pActivity, "mk_p_game_sdk_tip_dialog_layout");
		View view = pActivity.getLayoutInflater().inflate(layoutID, null);
		// Every lookup is by tag; the inflated layout must carry each of these tags, or the
		// matching field is null and later calls on it throw.
		contentLinearLayout = (LinearLayout) view
                .findViewWithTag("tip_dialog_content_ly");
		titleLayout = (LinearLayout) view
                .findViewWithTag("tip_dialog_title_rl");
		tvLinearLayout = (LinearLayout) view.findViewWithTag("tip_dialog_tv_ly");
		titleTextView = (MkCusFntTextView) view.findViewWithTag("tip_dialog_title_tv");
		contentTextView = (MkCusFntTextView) view
                .findViewWithTag("tip_dialog_content_tv");
		cancelButton = (LinearLayout) view
                .findViewWithTag("tip_dialog_content_cancel_ly");
		confirmButton = (LinearLayout) view
                .findViewWithTag("tip_dialog_content_confirm_ly");
		cancelTextView = (MkCusFntTextView) view
                .findViewWithTag("tip_dialog_content_cancel_tv");
		confirmTextView = (MkCusFntTextView) view
                .findViewWithTag("tip_dialog_content_confirm_tv");

		commonDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		commonDialog.setCanceledOnTouchOutside(isCanceledable);
		commonDialog.setCancelable(isCanceledable);
		commonDialog.setContentView(view);
		commonDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		commonDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		commonDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Long content scrolls inside the text view rather than stretching the dialog.
		contentTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dismiss();
				if (commonTipDialogCallback != null) {
					commonTipDialogCallback.onCancel();
				}
			}
		});
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Without the auto-dismiss flag the dialog remains visible after onConfirm runs.
				if (isAutoDismiss)
					dismiss();
				if (commonTipDialogCallback != null) {
					commonTipDialogCallback.onConfirm();
				}
			}
		});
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
		try {
			// The check is posted so the line count is read after the new text has been laid out.
			// Before layout, getLineCount returns 0.
			contentTextView.post(new Runnable() {

				@Override
				public void run() {
					int lineCount = contentTextView.getLineCount();
					// One- and two-line messages are centred. Longer ones keep whatever gravity
					// the view already has.
					if (lineCount <= 2) {
						contentTextView.setGravity(Gravity.CENTER);
					}
				}
			});
		} catch (Exception e) {
			MkLog.e(e.getMessage(), e);
		}
	}

	public void setTitle(String title) {
		if (titleTextView != null) {
			titleTextView.setText(title);
		}
	}

	@SuppressWarnings("deprecation")
	public void setContent(String content) {
		if (contentTextView != null) {
			// Content is parsed as HTML, so markup such as bold or line breaks is rendered.
			// setContent2 sets the same view with plain text.
			contentTextView.setText(Html.fromHtml(content));
			resetLayout();
		}
	}

	public void setContent2(String content) {
		if (contentTextView != null) {
			contentTextView.setText(content);
			resetLayout();
		}
	}

    public void setConfirmBtnTxt(String confirmTxt) {
		if (confirmTextView != null) {
			confirmTextView.setText(confirmTxt);
		}
	}


    public void setCancelVBtnTxt(String cancelTxt) {
		if (cancelTextView != null) {
			cancelTextView.setText(cancelTxt);
		}
	}

    public void setOnlyShowConfirm() {
		// The guard checks only the cancel view. The confirm button's background is replaced with
		// a drawable looked up by name, so this must run after construction.
		if (cancelButton != null) {
			cancelButton.setVisibility(View.GONE);
			Drawable confirmBackground=MKResourceHelper.getResApkDrawable(activity,"mk_p_edit_color_blue");
			confirmButton.setBackground(confirmBackground);
		}
	}

	public void show() {
		if (commonDialog != null) {
			// Calling show while the dialog is already visible does nothing.
			if (commonDialog.isShowing() == false) {
				commonDialog.show();
			}
		}
	}

	public void dismiss() {
		try {
			// Dismissal is skipped while the activity is finishing. Exceptions are logged rather
			// than thrown to the caller.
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
		// Hides the whole title row, not just its text, so the layout collapses the space.
		if(titleLayout != null){
			titleLayout.setVisibility(View.GONE);
		}
	}


	private int getResourcesByIdentifier4View(Activity activity, String str) {
		return MKResourceHelper.getResourcesByIdentifier(activity, MKResourceHelper.ResourceType.ID, str);
	}

	private int getResourcesByIdentifier4Layout(Activity activity, String str) {
		return MKResourceHelper.getResourcesByIdentifier(activity, MKResourceHelper.ResourceType.LAYOUT, str);
	}

	/**
	 * onConfirm comes from the confirm button and onCancel from the cancel button, the latter
	 * after the dialog is dismissed.
	 */
	public interface ICommonTipDialogCallback {

		void onConfirm();

		void onCancel();
	}

}
