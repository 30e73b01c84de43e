/*
 * Runs after the delay posted by RateDriverCallback and clears destinations on its home activity
 * with the stored clearMode.
 */
package product.clicklabs.jugnoo.home;

class RideEndDelayTask implements Runnable {
    final RateDriverCallback callback;

    RideEndDelayTask(RateDriverCallback rateDriverCallback) {
        this.callback = rateDriverCallback;
    }

    public void run() {
        this.callback.homeActivity.clearDestinations(this.callback.clearMode);
    }
}
