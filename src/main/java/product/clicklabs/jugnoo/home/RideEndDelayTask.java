package product.clicklabs.jugnoo.home;

/**
 * Clears destinations after a delay, using the clear mode held by the callback.
 */
class RideEndDelayTask implements Runnable {
    final RateDriverCallback this$0;

    RideEndDelayTask(RateDriverCallback rateDriverCallback) {
        this.this$0 = rateDriverCallback;
    }

    public void run() {
        this.this$0.val$homeActivity.clearDestinations(this.this$0.val$clearMode);
    }
}
