/*
 * Ends an assigning attempt that failed, but only while the static screen mode is still
 * P_ASSIGNING. Bid rides with flag 0 or 1 keep the message and flag on the home activity. Every
 * other case shows the no-drivers dialog with that message and flag. Both branches then clear
 * assigningFailed and return the screen to P_INITIAL.
 */
package product.clicklabs.jugnoo.home;

import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;

class AssigningFailureTask implements Runnable {
    final int flag;
    final String message;
    final PassengerAssigningCallback callback;

    AssigningFailureTask(PassengerAssigningCallback passengerAssigningCallback, int flag, String message) {
        this.callback = passengerAssigningCallback;
        this.flag = flag;
        this.message = message;
    }

    public void run() {
        try {
            if (HomeActivity.passengerScreenMode == PassengerScreenMode.P_ASSIGNING) {
                // For bid rides with flag 0 or 1 the message is stored as noDriverMessage and the
                // flag as requestLevelReached instead of showing the no-drivers dialog.
                if ((this.flag == 0 || this.flag == 1) && this.callback.home.isBidRide) {
                    this.callback.home.noDriverMessage = this.message;
                    this.callback.home.requestLevelReached = this.flag;
                } else {
                    // This branch is reached for any flag other than 0 or 1, and for every flag
                    // when the ride is not a bid ride. For example, flag 2 on a bid ride still
                    // shows the dialog.
                    this.callback.home.showNoDriversDialog(this.callback.home, false, this.message, this.flag);
                }
                // Both branches reset this flag before the mode change, so the home activity sees
                // the attempt as settled.
                this.callback.home.assigningFailed = false;
                HomeActivity.passengerScreenMode = PassengerScreenMode.P_INITIAL;
                this.callback.home.applyPassengerScreenMode(HomeActivity.passengerScreenMode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
