package product.clicklabs.jugnoo.home;

import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.wallet.UserDebtDialog;

/**
 * After the debt dialog settles, clears the stored pending debt and refreshes ride info.
 */
class DebtSettledListener implements UserDebtDialog.Callback {
    final DebtDialogTask this$1;

    DebtSettledListener(DebtDialogTask debtDialogTask) {
        this.this$1 = debtDialogTask;
    }

    @Override
    public void userDebtCleared(double itemCount) {
        // Clears the pending debt so it is not shown again.
        MyApplication.getInstance().getPendingStore().setPendingDebt(null);
        this.this$1.this$0.home.refreshRideInfo();
    }
}
