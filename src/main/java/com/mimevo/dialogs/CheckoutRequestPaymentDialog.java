package com.mimevo.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import production.movex.customer.R;

/**
 * Waits for the rider to pay an order's ICICI UPI payment request in their UPI app: who asks for
 * the money, the steps to take, and the time left, counted down from when the request started.
 * The rider can ask for the payment's status (refresh) or cancel the order; the listener is told
 * when the time is up.
 */
public class CheckoutRequestPaymentDialog extends Dialog {

	private CheckoutRequestPaymentListener listener;
	private CountDownTimer timer;
	private long startTime, timeoutMillis;

	private CheckoutRequestPaymentDialog(Activity activity) {
		super(activity);
		setContentView(R.layout.dialog_checkout_request_payment);
		// Back and outside touches cannot close it; only dismiss, through the listener's flow,
		// ends it.
		setCancelable(false);
	}

	public static CheckoutRequestPaymentDialog init(Activity activity) {
		return new CheckoutRequestPaymentDialog(activity);
	}

	/**
	 * @param transactionNo the request's number with the bank
	 * @param startTime     when the request started (ms)
	 * @param timeoutMillis how long the rider has to pay it
	 * @param messages      the steps to show, one a line
	 * @param merchantVpa   the UPI address the request comes from
	 */
	public void setData(String transactionNo, Long startTime, long timeoutMillis, ArrayList<String> messages,
						final CheckoutRequestPaymentListener listener, String merchantVpa) {
		// Call this before show(), because the timer that show() starts reads startTime and
		// timeoutMillis set here.
		this.listener = listener;
		this.startTime = startTime;
		this.timeoutMillis = timeoutMillis;
		((TextView) findViewById(R.id.textViewRequestFrom)).setText(getContext().getString(
				R.string.payment_request_from_format, merchantVpa, transactionNo));
		((TextView) findViewById(R.id.textViewMessages)).setText(TextUtils.join("\n", messages));
		findViewById(R.id.buttonRefresh).setOnClickListener(v -> {
			findViewById(R.id.progressBarStatus).setVisibility(View.VISIBLE);
			// Refresh disables itself until the caller calls setPaymentRequested(false) with the
			// answer.
			setPaymentRequested(true);
			listener.onRefreshClick();
		});
		findViewById(R.id.buttonCancelOrder).setOnClickListener(v -> listener.onCancelOrder("rider_cancelled"));
		// New data starts with no progress showing and refresh enabled.
		dismissProgress();
		setPaymentRequested(false);
	}

	@Override
	public void show() {
		super.show();
		// The countdown starts only when shown, and dismiss stops it, so a closed dialog's timer
		// never fires.
		startTimer();
	}

	@Override
	public void dismiss() {
		stopTimer();
		super.dismiss();
	}

	/** The status asked for has come (or not): the progress goes. */
	public void dismissProgress() {
		findViewById(R.id.progressBarStatus).setVisibility(View.GONE);
	}

	/** While the status is being asked for, it cannot be asked for again. */
	public void setPaymentRequested(boolean requested) {
		findViewById(R.id.buttonRefresh).setEnabled(!requested);
	}

	/** Counts the time left down from now; at zero the listener is told. */
	public void startTimer() {
		// Any running timer is cancelled first, so calling this again never leaves two counting.
		stopTimer();
		// Counted from the request's start, not from showing: a 300000 ms timeout shown 60 s after
		// the start leaves 240000 ms, shown as 04:00.
		long left = startTime + timeoutMillis - System.currentTimeMillis();
		final TextView timeLeft = findViewById(R.id.textViewTimeLeft);
		// A request already past its time gives 0, so onFinish comes at once and tells the
		// listener.
		timer = new CountDownTimer(Math.max(left, 0), 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division drops the part second, so 125999 ms shows 02:05.
				long seconds = millisUntilFinished / 1000;
				timeLeft.setText(String.format(Locale.ENGLISH, "%02d:%02d", seconds / 60, seconds % 60));
			}

			@Override
			public void onFinish() {
				timeLeft.setText(String.format(Locale.ENGLISH, "%02d:%02d", 0, 0));
				listener.onTimerComplete();
			}
		}.start();
	}

	public void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public interface CheckoutRequestPaymentListener {
		void onRefreshClick();

		/** The time to pay is up. */
		void onTimerComplete();

		/** The rider cancels the order (reason: why, as the dialog names it). */
		void onCancelOrder(String reason);
	}
}
