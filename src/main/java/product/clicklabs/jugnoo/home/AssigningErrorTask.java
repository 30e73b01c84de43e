package product.clicklabs.jugnoo.home;

import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.utils.DialogPopup;

/**
 * Shows a server error message and returns the home screen from assigning to its initial mode.
 */
class AssigningErrorTask implements Runnable {
    final PassengerAssigningCallback this$0;
    final String val$message;

    AssigningErrorTask(PassengerAssigningCallback passengerAssigningCallback, String str) {
        this.this$0 = passengerAssigningCallback;
        this.val$message = str;
    }

    public void run() {
        try {
            // Skipped when the screen already left assigning, so stale errors show no popup.
            if (HomeActivity.passengerScreenMode == PassengerScreenMode.P_ASSIGNING) {
                DialogPopup.alertPopup(this.this$0.home, "", this.val$message);
                HomeActivity.passengerScreenMode = PassengerScreenMode.P_INITIAL;
                this.this$0.home.applyPassengerScreenMode(HomeActivity.passengerScreenMode);
                // Dismissed last, after the mode switch, so the loader covers the screen change.
                DialogPopup.dismissLoadingDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
