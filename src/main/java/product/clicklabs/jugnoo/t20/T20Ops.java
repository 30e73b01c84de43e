package product.clicklabs.jugnoo.t20;

import android.app.Activity;

import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.t20.models.Schedule;
import product.clicklabs.jugnoo.utils.Prefs;

/**
 * When the T20 prediction is offered during a ride with a match schedule: once before the ride
 * starts (driver on the way or arrived) and once in the ride. The rider's new request clears both
 * marks ("sp_t20_dialog_before_start_crossed", "sp_t20_dialog_in_ride_crossed").
 */
public class T20Ops {

	public void show(Activity activity, Schedule schedule, PassengerScreenMode mode, T20Dialog.T20DialogCallback callback) {
		// Both teams are needed to fill the two choices.
		if (schedule == null || schedule.getTeam1() == null || schedule.getTeam2() == null) {
			return;
		}
		String shownKey;
		if (PassengerScreenMode.P_REQUEST_FINAL == mode || PassengerScreenMode.P_DRIVER_ARRIVED == mode) {
			shownKey = "sp_t20_dialog_before_start_crossed";
		} else if (PassengerScreenMode.P_IN_RIDE == mode) {
			shownKey = "sp_t20_dialog_in_ride_crossed";
		} else {
			// Other modes offer nothing and set no mark.
			return;
		}
		// The mark is saved before the dialog shows, so each phase offers it once, even when the
		// rider closes it without a pick.
		if (Prefs.with(activity).getInt(shownKey, 0) == 0) {
			Prefs.with(activity).save(shownKey, 1);
			new T20Dialog(activity, schedule, callback).show();
		}
	}
}
