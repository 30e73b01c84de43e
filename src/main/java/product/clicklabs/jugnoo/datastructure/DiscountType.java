package product.clicklabs.jugnoo.datastructure;

/**
 * One line of what paid for an order besides the order amount itself: the payment option's name,
 * the amount and the card (or other source) id. Two lines with the same name are equal, so the
 * caller adds their amounts into one line.
 */
public class DiscountType {

	private final String name;
	/**
	 * Public and left out of equals and hashCode, so the caller can add to it while the line sits
	 * in a set or map.
	 */
	public double amount;
	private final String id;

	public DiscountType(String name, double amount, String id) {
		this.name = name;
		this.amount = amount;
		this.id = id;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof DiscountType)) {
			return false;
		}
		// Only the name counts. Lines "Card" 50 and "Card" 30 are equal whatever their amounts or
		// ids, so a set keeps just one.
		String otherName = ((DiscountType) o).name;
		return name == null ? otherName == null : name.equals(otherName);
	}

	@Override
	public int hashCode() {
		return name == null ? 0 : name.hashCode();
	}
}
