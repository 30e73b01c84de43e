/*
 * Maps each menu item to one fixed lowercase string, set by the constructor and read back through
 * getTag.
 */
package product.clicklabs.jugnoo.datastructure;

/**
 * The tags of the side menu's items, as the server's menu list names them.
 */
public enum MenuInfoTags {
	/**
	 * A tag need not match its constant's name in lower case: JUGNOO_STAR carries "star" and
	 * FUGU_SUPPORT carries "chat_support".
	 */
	GET_A_RIDE("get_a_ride"),
	FRESH("fresh"),
	MEALS("meals"),
	GROCERY("grocery"),
	MENUS("menus"),
	DELIVERY("delivery"),
	DELIVERY_CUSTOMER("delivery_customer"),
	FEED("feed"),
	PROS("pros"),
	PAY("pay"),
	WALLET("wallet"),
	FREE_RIDES("free_rides"),
	FREE_RIDES_NEW("free_rides_new"),
	OFFERS("offers"),
	INBOX("inbox"),
	HISTORY("history"),
	GAME("game"),
	JUGNOO_STAR("star"),
	SUPPORT("support"),
	EMAIL_SUPPORT("email_support"),
	FUGU_SUPPORT("chat_support"),
	TICKET_SUPPORT("ticket_support"),
	ABOUT("about");

	private final String tag;

	MenuInfoTags(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}
}
