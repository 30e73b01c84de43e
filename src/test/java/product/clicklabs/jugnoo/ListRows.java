package product.clicklabs.jugnoo;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** Test helper: a RecyclerView shown in an activity, laid out so its rows can be read and tapped. */
public class ListRows {

	public final RecyclerView recyclerView;

	/** The list starts without an adapter: the test sets it on recyclerView. */
	public ListRows(Activity activity) {
		recyclerView = new RecyclerView(activity);
		recyclerView.setLayoutManager(new LinearLayoutManager(activity));
		activity.setContentView(recyclerView);
	}

	public View row(int position) {
		// Nothing is laid out on its own in the test. This explicit 480×1600 pass creates the rows
		// before they are looked up.
		recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		recyclerView.layout(0, 0, 480, 1600);
		// A position that is out of range or below the 1600 px height has no holder, so this
		// throws a NullPointerException.
		return recyclerView.findViewHolderForAdapterPosition(position).itemView;
	}

	public String text(int position, int id) {
		// The id must belong to a TextView in that row.
		return ((TextView) row(position).findViewById(id)).getText().toString();
	}
}
