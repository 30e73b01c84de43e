package product.clicklabs.jugnoo.home.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The texts of the rate-the-app prompt, as the server sends them; an empty button text leaves the
 * dialog's own.
 */
public class RateAppDialogContent {

	/**
	 * Each field stays null when its key is absent from the response.
	 */
	@Expose
	@SerializedName("title")
	private String title;

	@Expose
	@SerializedName("text")
	private String text;

	@Expose
	@SerializedName("confirm_button_text")
	private String confirmButtonText;

	@Expose
	@SerializedName("cancel_button_text")
	private String cancelButtonText;

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public String getConfirmButtonText() {
		return confirmButtonText;
	}

	public String getCancelButtonText() {
		return cancelButtonText;
	}
}
