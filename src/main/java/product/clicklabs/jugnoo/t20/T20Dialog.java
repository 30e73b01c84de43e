/*
 * Builds a two-choice dialog from the schedule's two teams, checks on confirm that one is picked,
 * then posts the prediction with the current ride's engagement id. Cancelling the dialog reports
 * onDismiss; a completed post toasts the server's message and reports onConfirm. The activity,
 * schedule and callback are fixed at construction and read by both show and sendPrediction.
 */
package product.clicklabs.jugnoo.t20;

import android.app.Activity;
import android.app.Dialog;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.HashMap;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.apis.ActionCallback;
import product.clicklabs.jugnoo.home.dialogs.CardDialog;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.retrofit.model.SettleUserDebt;
import product.clicklabs.jugnoo.t20.models.Schedule;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Fonts;
import product.clicklabs.jugnoo.utils.Utils;
import production.movex.customer.R;

/**
 * Asks the rider who will win the T20 match of the ride's schedule; the chosen team is sent as the
 * rider's prediction for the ride (insert_user_T20_prediction).
 */
public class T20Dialog {

	public interface T20DialogCallback {
		/** The prediction was taken. */
		void onConfirm();

		/** The rider closed the dialog without a prediction. */
		void onDismiss();
	}

	private final Activity activity;
	private final Schedule schedule;
	private final T20DialogCallback callback;

	public T20Dialog(Activity activity, Schedule schedule, T20DialogCallback callback) {
		this.activity = activity;
		this.schedule = schedule;
		this.callback = callback;
	}

	public Dialog show() {
		Dialog dialog = CardDialog.open(activity, R.layout.dialog_t20);
		CardDialog.text(dialog, R.id.textViewTitle, Fonts.medium(activity), activity.getString(R.string.who_will_win));
		RadioButton team1 = (RadioButton) CardDialog.text(dialog, R.id.radioTeam1, Fonts.regular(activity), schedule.getTeam1().getName());
		CardDialog.text(dialog, R.id.radioTeam2, Fonts.regular(activity), schedule.getTeam2().getName());
		RadioGroup radioGroupTeams = (RadioGroup) dialog.findViewById(R.id.radioGroupTeams);
		// Only a cancel, such as back or a tap outside, reaches onDismiss; the confirm path closes
		// with dismiss(), which does not fire the cancel listener, so a confirmed pick never
		// reports onDismiss.
		dialog.setOnCancelListener(d -> callback.onDismiss());
		dialog.findViewById(R.id.buttonConfirm).setOnClickListener(view -> {
			int checked = radioGroupTeams.getCheckedRadioButtonId();
			// -1 is RadioGroup's value for nothing checked; the dialog stays open behind a toast.
			if (checked == -1) {
				Utils.showToast(activity, activity.getString(R.string.pick_a_team));
				return;
			}
			dialog.dismiss();
			// Any checked id other than team 1's radio is taken as team 2.
			sendPrediction(checked == team1.getId() ? schedule.getTeam1() : schedule.getTeam2());
		});
		dialog.show();
		return dialog;
	}

	private void sendPrediction(Schedule.Team team) {
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		// The engagement id is read from the ride data at confirm time, not from the schedule, so
		// the prediction goes with whichever ride is current then.
		params.put("engagement_id", Data.autoData.getEngagementId());
		params.put("schedule_id", String.valueOf(schedule.getScheduleId()));
		params.put("team_id", String.valueOf(team.getTeamId()));
		DialogPopup.showLoadingDialog(activity, activity.getString(R.string.loading));
		RestClient.getApiService().insertUserT20Prediction(params, new ActionCallback<SettleUserDebt>(activity) {
			@Override
			public void onComplete(SettleUserDebt answer) {
				Utils.showToast(activity, answer.getMessage());
				// onConfirm follows only a completed call; the dialog is already dismissed by
				// then, so if the call does not complete neither callback method runs from this
				// class.
				callback.onConfirm();
			}
		});
	}
}
