package product.clicklabs.jugnoo.datastructure;

import com.google.gson.annotations.SerializedName;

/** The rider's account with the app's own pay service (UPI). */
public class PayData {

	/**
	 * The default keeps getPay non-null when the answer has no "pay". An explicit null still sets
	 * it to null.
	 */
	@SerializedName("pay")
	private Pay pay = new Pay();

	public Pay getPay() {
		return pay;
	}

	public static class Pay {
		/** 1 once the rider has a UPI address (VPA) with the pay service. */
		@SerializedName("has_vpa")
		private Integer hasVpa = 0;

		public Integer getHasVpa() {
			return hasVpa;
		}
	}
}
