/*
 * Shows NotesDialog with a starting note and records what its save listener gets, together with
 * whether the dialog was still up then. Save trims the text and hands it over after the dialog has
 * closed; with no starting note the field is empty and saving hands over an empty string. A tap on
 * the backdrop closes the dialog without saving.
 */
package product.clicklabs.jugnoo.home.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import product.clicklabs.jugnoo.datastructure.ProductType;
import production.movex.customer.R;

@RunWith(RobolectricTestRunner.class)
public class NotesDialogTest {

	private AppCompatActivity activity;
	/** The notes saved, each with whether the dialog was still showing then. */
	private final List<String> saved = new ArrayList<>();
	private Dialog dialog;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
	}

	/** Shows the dialog the way HomeActivity's notes button does. */
	private EditText show(String notes) {
		// The listener reads the dialog field, which is assigned from show before any save click
		// can run.
		dialog = new NotesDialog(activity, notes, pickupNotes -> saved.add(pickupNotes + ", showing " + dialog.isShowing()))
				.show(ProductType.AUTO);
		return dialog.findViewById(R.id.editTextNotes);
	}

	@Test
	public void theNoteGivenIsEditedAndSavedTrimmed() {
		EditText notes = show("Gate 2");
		assertTrue(dialog.isShowing());
		assertEquals("Gate 2", notes.getText().toString());

		// The surrounding spaces are dropped before the note reaches the listener.
		notes.setText("  Gate 2, blue car  ");
		dialog.findViewById(R.id.buttonSave).performClick();
		assertEquals(List.of("Gate 2, blue car, showing false"), saved);
	}

	@Test
	public void savingNothingClearsTheNoteAndTheBackdropSavesNothing() {
		// A null note shows as an empty field, and saving it hands the listener an empty string.
		EditText notes = show(null);
		assertEquals("", notes.getText().toString());
		dialog.findViewById(R.id.buttonSave).performClick();
		assertEquals(List.of(", showing false"), saved);

		saved.clear();
		show("Gate 2").setText("Gate 3");
		// The backdrop closes the dialog but never calls the save listener.
		dialog.findViewById(R.id.relative).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(saved.isEmpty());
	}
}
