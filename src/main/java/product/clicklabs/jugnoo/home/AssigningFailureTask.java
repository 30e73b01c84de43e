package product.clicklabs.jugnoo.home;

import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;

/**
 * Handles an assigning failure using the flag and message received with it.
 */
class AssigningFailureTask implements Runnable {
    final int val$flag;
    final String val$message;
    final PassengerAssigningCallback this$0;

    AssigningFailureTask(PassengerAssigningCallback passengerAssigningCallback, int i, String str) {
        this.this$0 = passengerAssigningCallback;
        this.val$flag = i;
        this.val$message = str;
    }

    public void run() {
        try {
            if (HomeActivity.passengerScreenMode == PassengerScreenMode.P_ASSIGNING) {
                // For bid rides with flag 0 or 1 the message is stored as noDriverMessage and the
                // flag as requestLevelReached instead of showing the no-drivers dialog.
                if ((this.val$flag == 0 || this.val$flag == 1) && this.this$0.home.isBidRide) {
                    this.this$0.home.noDriverMessage = this.val$message;
                    this.this$0.home.requestLevelReached = this.val$flag;
                } else {
                    this.this$0.home.showNoDriversDialog(this.this$0.home, false, this.val$message, this.val$flag);
                }
                // Cleared on both paths before returning to the initial screen.
                this.this$0.home.assigningFailed = false;
                HomeActivity.passengerScreenMode = PassengerScreenMode.P_INITIAL;
                this.this$0.home.applyPassengerScreenMode(HomeActivity.passengerScreenMode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
