package product.clicklabs.jugnoo.datastructure;

/**
 * The services as the server knows them ("product_type"); 0 means none, so no value uses it.
 */
public enum ProductType {
	/**
	 * These codes are exchanged with the server and must keep their numbers.
	 */
	AUTO(1),
	FRESH(2),
	MEALS(3),
	GROCERY(4),
	MENUS(5),
	DELIVERY_CUSTOMER(6),
	FEED(7);

	private final int ordinal;

	ProductType(int ordinal) {
		this.ordinal = ordinal;
	}

	public int getOrdinal() {
		return ordinal;
	}
}
