package product.clicklabs.jugnoo.home;

/**
 * Redraws the assigning screen now that the request is placed (its session known: it can be
 * cancelled); any failure is printed and ignored.
 */
class AssigningRefreshTask implements Runnable {
    final PassengerAssigningCallback this$0;

    AssigningRefreshTask(PassengerAssigningCallback passengerAssigningCallback) {
        this.this$0 = passengerAssigningCallback;
    }

    public void run() {
        try {
            this.this$0.home.updateBidsLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
