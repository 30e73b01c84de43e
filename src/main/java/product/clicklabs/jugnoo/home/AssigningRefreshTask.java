package product.clicklabs.jugnoo.home;

/**
 * Redraws the home map; any failure is printed and ignored.
 */
class AssigningRefreshTask implements Runnable {
    final PassengerAssigningCallback this$0;

    AssigningRefreshTask(PassengerAssigningCallback passengerAssigningCallback) {
        this.this$0 = passengerAssigningCallback;
    }

    public void run() {
        try {
            this.this$0.home.refreshMap();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
