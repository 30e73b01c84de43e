/*
 * Runs only while the static passenger screen mode is still P_ASSIGNING. It shows the message in
 * an alert on the callback's home activity, drops the mode back to P_INITIAL, applies it and
 * dismisses the loading dialog. In any other mode it does nothing.
 */
package product.clicklabs.jugnoo.home;

import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.utils.DialogPopup;

class AssigningErrorTask implements Runnable {
    final PassengerAssigningCallback callback;
    final String message;

    AssigningErrorTask(PassengerAssigningCallback passengerAssigningCallback, String message) {
        this.callback = passengerAssigningCallback;
        this.message = message;
    }

    public void run() {
        try {
            // This check stops a task that runs after the screen has already left P_ASSIGNING from
            // showing an alert and forcing the screen back to P_INITIAL.
            if (HomeActivity.passengerScreenMode == PassengerScreenMode.P_ASSIGNING) {
                DialogPopup.alertPopup(this.callback.home, "", this.message);
                HomeActivity.passengerScreenMode = PassengerScreenMode.P_INITIAL;
                this.callback.home.applyPassengerScreenMode(HomeActivity.passengerScreenMode);
                DialogPopup.dismissLoadingDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
