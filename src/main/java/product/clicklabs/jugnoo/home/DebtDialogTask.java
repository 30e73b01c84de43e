package product.clicklabs.jugnoo.home;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.wallet.UserDebtDialog;

/**
 * Leaves assigning because the user has unpaid debt, then offers the debt dialog for the given
 * amount.
 */
class DebtDialogTask implements Runnable {
    final double val$amount;
    final String val$message;
    final PassengerAssigningCallback this$0;

    DebtDialogTask(PassengerAssigningCallback passengerAssigningCallback, double d, String str) {
        this.this$0 = passengerAssigningCallback;
        this.val$amount = d;
        this.val$message = str;
    }

    public void run() {
        try {
            if (HomeActivity.passengerScreenMode == PassengerScreenMode.P_ASSIGNING) {
                // The mode is reset before the dialog opens, so the dialog sits over the initial
                // screen.
                HomeActivity.passengerScreenMode = PassengerScreenMode.P_INITIAL;
                this.this$0.home.applyPassengerScreenMode(HomeActivity.passengerScreenMode);
                new UserDebtDialog(this.this$0.home, Data.userData, new DebtSettledListener(this)).showUserDebtDialog(this.val$amount, this.val$message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
