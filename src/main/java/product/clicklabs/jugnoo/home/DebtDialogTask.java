/*
 * Ends an assigning attempt that was blocked by a user debt, but only while the static mode is
 * still P_ASSIGNING. It switches the screen to P_INITIAL and opens a UserDebtDialog for the given
 * amount and message, built from Data.userData. The dialog gets a DebtSettledListener that wraps
 * this task, and the listener reaches the home activity through it.
 */
package product.clicklabs.jugnoo.home;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.wallet.UserDebtDialog;

class DebtDialogTask implements Runnable {
    final double amount;
    final String message;
    final PassengerAssigningCallback callback;

    DebtDialogTask(PassengerAssigningCallback passengerAssigningCallback, double amount, String message) {
        this.callback = passengerAssigningCallback;
        this.amount = amount;
        this.message = message;
    }

    public void run() {
        try {
            if (HomeActivity.passengerScreenMode == PassengerScreenMode.P_ASSIGNING) {
                // The screen is reset before the dialog is created, so the debt dialog opens on
                // the initial screen state.
                HomeActivity.passengerScreenMode = PassengerScreenMode.P_INITIAL;
                this.callback.home.applyPassengerScreenMode(HomeActivity.passengerScreenMode);
                new UserDebtDialog(this.callback.home, Data.userData, new DebtSettledListener(this)).showUserDebtDialog(this.amount, this.message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
