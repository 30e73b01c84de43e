/*
 * While the screen is still P_ASSIGNING, it shows the no-drivers dialog with an empty message and
 * flag -1. It then sets the static mode to P_INITIAL and applies it.
 */
package product.clicklabs.jugnoo.home;

import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;

class AssigningResetTask implements Runnable {
    final PassengerAssigningCallback callback;

    AssigningResetTask(PassengerAssigningCallback passengerAssigningCallback) {
        this.callback = passengerAssigningCallback;
    }

    public void run() {
        try {
            if (HomeActivity.passengerScreenMode == PassengerScreenMode.P_ASSIGNING) {
                // A flag of -1 falls outside the 0 and 1 values that AssigningFailureTask handles
                // separately for bid rides.
                this.callback.home.showNoDriversDialog(this.callback.home, false, "", -1);
                HomeActivity.passengerScreenMode = PassengerScreenMode.P_INITIAL;
                this.callback.home.applyPassengerScreenMode(HomeActivity.passengerScreenMode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
