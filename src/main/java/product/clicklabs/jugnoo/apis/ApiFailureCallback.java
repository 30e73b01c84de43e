package product.clicklabs.jugnoo.apis;

import android.view.View;

/**
 * What the helpers' callers are told when a call does not succeed: the server refused, or the call
 * failed and the rider was offered to make it again.
 */
public interface ApiFailureCallback {
	/** The server refused; the rider was told why. */
	void onFailure();

	/** The call failed and the rider asked to make it again. */
	void onRetry(View view);

	/** The call failed and the rider chose not to make it again. */
	void onNoRetry(View view);
}
