package product.clicklabs.jugnoo.home;

/**
 * Redraws the assigning screen now that the request is placed (its session known: it can be
 * cancelled); any failure is printed and ignored.
 */
class AssigningRefreshTask implements Runnable {
    final PassengerAssigningCallback callback;

    AssigningRefreshTask(PassengerAssigningCallback passengerAssigningCallback) {
        this.callback = passengerAssigningCallback;
    }

    public void run() {
        try {
            this.callback.home.updateBidsLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
