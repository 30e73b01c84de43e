/*
 * When the debt dialog reports the debt as cleared, this clears the pending debt in the
 * application's pending store. It then refreshes ride info on the home activity, reached through
 * the wrapped DebtDialogTask. amountPayable is ignored.
 */
package product.clicklabs.jugnoo.home;

import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.wallet.UserDebtDialog;

class DebtSettledListener implements UserDebtDialog.Callback {
    final DebtDialogTask task;

    DebtSettledListener(DebtDialogTask debtDialogTask) {
        this.task = debtDialogTask;
    }

    @Override
    public void userDebtCleared(double amountPayable) {
        MyApplication.getInstance().getPendingStore().setPendingDebt(null);
        this.task.callback.home.refreshRideInfo();
    }
}
