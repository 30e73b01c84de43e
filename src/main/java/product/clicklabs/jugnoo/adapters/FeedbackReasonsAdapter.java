package product.clicklabs.jugnoo.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import product.clicklabs.jugnoo.datastructure.FeedbackReason;
import product.clicklabs.jugnoo.utils.Fonts;
import production.movex.customer.R;

/**
 * The reasons the rider can tick when rating a ride, in a grid: a tap ticks or unticks one (any
 * number can be ticked), and the comments box shows while at least one is ticked.
 */
public class FeedbackReasonsAdapter extends BaseAdapter {

	private final Activity activity;
	private final ArrayList<FeedbackReason> feedbackReasons;
	private final FeedbackReasonsListEventHandler handler;

	public FeedbackReasonsAdapter(Activity activity, ArrayList<FeedbackReason> feedbackReasons, FeedbackReasonsListEventHandler handler) {
		this.activity = activity;
		this.feedbackReasons = feedbackReasons;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return feedbackReasons.size();
	}

	@Override
	public FeedbackReason getItem(int position) {
		return feedbackReasons.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id; the ids are not stable if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused. The layout's root must be a TextView or the cast throws.
		TextView row = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(activity).inflate(R.layout.list_item_feedback_reason, parent, false));
		FeedbackReason reason = feedbackReasons.get(position);
		row.setTypeface(Fonts.regular(activity));
		row.setText(reason.getText());
		// Colour and background are set on every bind because reused rows keep the previous
		// reason's look.
		row.setTextColor(ContextCompat.getColor(activity, reason.selected ? R.color.selected_item_text : R.color.item_text));
		row.setBackgroundResource(reason.selected ? R.color.selected_item_background : R.color.transparent);
		row.setOnClickListener(v -> {
			// The reason object in the caller's list is toggled itself, which is what the getters
			// read.
			reason.selected = !reason.selected;
			notifyDataSetChanged();
			handler.onReasonSelectionChanged(reason.selected, reason.getText());
			// Visibility is recomputed from all reasons, so unticking the last one hides the
			// comments box.
			handler.onCommentsVisibilityChanged(getSelectedBadges().isEmpty() ? View.GONE : View.VISIBLE);
		});
		return row;
	}

	/** The ticked reasons. */
	public ArrayList<FeedbackReason> getSelectedBadges() {
		ArrayList<FeedbackReason> selected = new ArrayList<>();
		for (FeedbackReason reason : feedbackReasons) {
			if (reason.selected) {
				selected.add(reason);
			}
		}
		return selected;
	}

	/** The ticked reasons' texts, comma-separated; "" with none. */
	public String getSelectedReasons() {
		ArrayList<String> texts = new ArrayList<>();
		for (FeedbackReason reason : getSelectedBadges()) {
			texts.add(reason.getText());
		}
		// For example, two ticked reasons "Late" and "Rude" give "Late,Rude".
		return TextUtils.join(",", texts);
	}

	/** The ticked reasons' ids, comma-separated; "" with none. */
	public String getSelectedReasonIds() {
		ArrayList<Integer> ids = new ArrayList<>();
		for (FeedbackReason reason : getSelectedBadges()) {
			ids.add(reason.getId());
		}
		return TextUtils.join(",", ids);
	}

	/** The rating screen, told of each tick and of when the comments box should show or hide. */
	public interface FeedbackReasonsListEventHandler {
		void onReasonSelectionChanged(boolean checked, String reason);

		/** @param visibility View.VISIBLE while a reason is ticked, View.GONE when none is */
		void onCommentsVisibilityChanged(int visibility);
	}
}
