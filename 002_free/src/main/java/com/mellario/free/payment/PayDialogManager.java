package com.mellario.free.payment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The pay dialogs on the game's activity: the waiting dialog (a message and a step), the channel
 * list and the two-button question. Leaving one with the back key answers as its "no" does; leaving
 * the waiting dialog or the channel list ends the payment.
 */
public final class PayDialogManager {
	private static final PayDialogManager INSTANCE = new PayDialogManager();

	private Activity activity;
	/** The waiting dialog, alone closed by PaymentRequestClient.hide(). */
	Dialog waiting;
	private ProgressBar stepBar;
	private TextView message;
	private Dialog channels;
	private Dialog confirm;

	private PayDialogManager() {
	}

	public static PayDialogManager getInstance() {
		return INSTANCE;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/** Shows the waiting dialog, if not shown yet. */
	public void show() {
		if (waiting != null && waiting.isShowing()) {
			return;
		}
		stepBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
		stepBar.setIndeterminate(true);
		stepBar.setMax(2);
		message = new TextView(activity);
		waiting = open(new ExitClickListener(PaymentConfig.plugin), stepBar, message);
	}

	public void setMessage(String text) {
		message.setText(text);
	}

	public void showProgress(String text) {
		show();
		setMessage(text);
	}

	/** Shows the waiting dialog at this step of a card payment (1 the trade asked, 2 not yet paid). */
	public void setStep(int step) {
		show();
		stepBar.setIndeterminate(false);
		stepBar.setProgress(step);
	}

	/** Closes every pay dialog. */
	public void dismiss() {
		for (Dialog dialog : new Dialog[] { waiting, channels, confirm }) {
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	}

	/** The channel list under the prompt; a channel touched goes to the plugin. */
	public void showChannels(String prompt) {
		TextView text = new TextView(activity);
		text.setText(prompt);
		ListView list = new ListView(activity);
		list.setAdapter(PaymentConfig.plugin.channelAdapter);
		list.setOnItemClickListener(PaymentConfig.plugin.channelClickListener);
		channels = open(new ExitClickListener(PaymentConfig.plugin), text, list);
	}

	public void showConfirm(String text, String yes, View.OnClickListener onYes, String no, View.OnClickListener onNo) {
		TextView question = new TextView(activity);
		question.setText(text);
		LinearLayout buttons = new LinearLayout(activity);
		buttons.addView(button(yes, onYes));
		buttons.addView(button(no, onNo));
		confirm = open(onNo, question, buttons);
	}

	public void showConfirmDialog(String text, String yes, RetryConfirmListener onYes, String no, RetryCancelListener onNo) {
		showConfirm(text, yes, onYes, no, onNo);
	}

	/** Fits the shown dialogs to the new screen. */
	public void onConfigurationChanged() {
		for (Dialog dialog : new Dialog[] { waiting, channels, confirm }) {
			if (dialog != null && dialog.isShowing()) {
				fit(dialog);
			}
		}
	}

	private Button button(String text, final View.OnClickListener listener) {
		Button button = new Button(activity);
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				confirm.dismiss();
				listener.onClick(view);
			}
		});
		return button;
	}

	private Dialog open(final View.OnClickListener onBack, View... views) {
		LinearLayout content = new LinearLayout(activity);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setPadding(24, 24, 24, 24);
		for (View view : views) {
			content.addView(view);
		}
		Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(content);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				onBack.onClick(null);
			}
		});
		dialog.show();
		fit(dialog);
		return dialog;
	}

	private void fit(Dialog dialog) {
		dialog.getWindow().setLayout(activity.getResources().getDisplayMetrics().widthPixels * 9 / 10,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
