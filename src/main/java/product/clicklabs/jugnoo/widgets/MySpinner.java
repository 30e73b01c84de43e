package product.clicklabs.jugnoo.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * A spinner that tells its listener of a choice even when the item chosen is the one already
 * selected (a plain spinner stays silent then).
 */
public class MySpinner extends AppCompatSpinner {

	private AdapterView.OnItemSelectedListener listener;

	public MySpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemSelectedEvenIfUnchangedListener(AdapterView.OnItemSelectedListener listener) {
		this.listener = listener;
		// Also set as the ordinary listener, so the same listener hears both changes and repeats.
		setOnItemSelectedListener(listener);
	}

	@Override
	public void setSelection(int position) {
		// This must be read before super.setSelection, which moves the position.
		boolean unchanged = position == getSelectedItemPosition();
		super.setSelection(position);
		if (unchanged && listener != null) {
			// Only a repeated choice is reported here. A changed choice reaches the listener
			// through the ordinary path, so nothing is reported twice.
			listener.onItemSelected(this, getSelectedView(), position, getSelectedItemId());
		}
	}
}
