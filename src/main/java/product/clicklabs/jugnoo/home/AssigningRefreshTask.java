package product.clicklabs.jugnoo.home;

/**
 * Redraws the home screen in its mode now that the request is placed; any failure is printed and
 * ignored.
 */
class AssigningRefreshTask implements Runnable {
    final PassengerAssigningCallback this$0;

    AssigningRefreshTask(PassengerAssigningCallback passengerAssigningCallback) {
        this.this$0 = passengerAssigningCallback;
    }

    public void run() {
        try {
            this.this$0.home.applyPassengerScreenMode(HomeActivity.passengerScreenMode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
