package product.clicklabs.jugnoo.home.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import product.clicklabs.jugnoo.datastructure.ProductType;
import product.clicklabs.jugnoo.utils.Fonts;
import product.clicklabs.jugnoo.utils.Utils;

import production.movex.customer.R;

/**
 * Lets the rider write a note for the driver (where to wait, what to look for), starting from the
 * note already given. Saving an empty note clears it.
 */
public class NotesDialog {

	private Activity activity;
	private Dialog dialog = null;
	private String notes;
	private Callback callback;

	public interface Callback {
		/** The saved note, trimmed; empty when the rider cleared it. */
		void onNotesSaved(String notes);
	}

	public NotesDialog(Activity activity, String notes, Callback callback) {
		this.activity = activity;
		this.notes = notes;
		this.callback = callback;
	}

	/**
	 * @param productType the service the note goes with; every service shows the same dialog.
	 */
	public Dialog show(ProductType productType) {
		try {
			dialog = CardDialog.open(activity, R.layout.dialog_notes);

			((TextView) dialog.findViewById(R.id.textViewTitle)).setTypeface(Fonts.medium(activity));
			// R.id.editTextNotes must be an EditText in the layout; text() hands it back as a
			// TextView.
			EditText editTextNotes = (EditText) CardDialog.text(dialog, R.id.editTextNotes, Fonts.regular(activity),
					notes == null ? "" : notes);
			// Puts the cursor at the end of the note already given.
			editTextNotes.setSelection(editTextNotes.getText().length());
			// Hides the keyboard however the dialog closes: save, back or the backdrop.
			dialog.setOnDismissListener(d -> Utils.hideSoftKeyboard(activity, editTextNotes));
			// Save sends the trimmed text after the dialog is dismissed. Closing any other way
			// keeps the earlier note, and the callback is not called.
			CardDialog.button(dialog, R.id.buttonSave,
					() -> callback.onNotesSaved(editTextNotes.getText().toString().trim()));

			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return dialog;
	}

}
