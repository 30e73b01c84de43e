package product.clicklabs.jugnoo.datastructure;

/**
 * A reason the rider can tick when rating a ride (a text badge when it belongs to a rating's
 * FeedBackInfo).
 */
public class FeedbackReason {

	private final int id;
	private final String text;
	/**
	 * Whether the rider ticked it; false until they do.
	 */
	public boolean selected;

	public FeedbackReason(int id, String text) {
		this.id = id;
		this.text = text;
	}

	public int getId() {
		return id;
	}

	public String getText() {
		return text;
	}
}
