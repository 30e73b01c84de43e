package product.clicklabs.jugnoo.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import product.clicklabs.jugnoo.datastructure.FeedBackInfo;
import product.clicklabs.jugnoo.utils.Fonts;
import production.movex.customer.R;

/**
 * The image badges (compliments) of a rating, in a carousel: a tap gives or takes back a badge
 * (any number can be given) and brings it to the middle. The activity is the BadgesClickListener.
 */
public class BadgesAdapter extends RecyclerView.Adapter<BadgesAdapter.ViewHolder> {

	private final Activity activity;
	private final ArrayList<FeedBackInfo.ImageBadge> imageBadges;
	private final BadgesClickListener listener;

	public BadgesAdapter(Activity activity, ArrayList<FeedBackInfo.ImageBadge> imageBadges) {
		this.activity = activity;
		this.imageBadges = imageBadges;
		// The activity must implement BadgesClickListener; otherwise the constructor throws a
		// ClassCastException.
		this.listener = (BadgesClickListener) activity;
	}

	@Override
	public int getItemCount() {
		return imageBadges.size();
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.list_item_badge, parent, false));
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
		FeedBackInfo.ImageBadge badge = imageBadges.get(position);
		holder.tvBadgeName.setText(badge.getName());
		// Both branches set the background because rows are recycled and may carry the last
		// badge's look.
		holder.itemView.setBackgroundResource(badge.selected ? R.color.selected_item_background : R.color.transparent);
		if (!TextUtils.isEmpty(badge.getImageUrl())) {
			Glide.with(activity).load(badge.getImageUrl()).circleCrop().into(holder.ivBadge);
		}
		holder.itemView.setOnClickListener(v -> {
			// The position is read when the row is tapped, since the row may have moved after it
			// was bound.
			int adapterPosition = holder.getAdapterPosition();
			// The badge object in the caller's list is toggled itself, which is what
			// getSelectedBadgeIds reads.
			badge.selected = !badge.selected;
			notifyItemChanged(adapterPosition);
			// Position and offset are the same, as the carousel list is not wrapped.
			listener.scrollToPosition(adapterPosition, adapterPosition);
		});
	}

	/** The given badges' ids, comma-separated; "" with none. */
	public String getSelectedBadgeIds() {
		ArrayList<Integer> ids = new ArrayList<>();
		for (FeedBackInfo.ImageBadge badge : imageBadges) {
			if (badge.selected) {
				ids.add(badge.getId());
			}
		}
		// For example, badges 3 and 7 given yield "3,7".
		return TextUtils.join(",", ids);
	}

	static class ViewHolder extends RecyclerView.ViewHolder {

		final ImageView ivBadge;
		final TextView tvBadgeName;

		ViewHolder(View itemView) {
			super(itemView);
			ivBadge = itemView.findViewById(R.id.ivBadge);
			tvBadgeName = itemView.findViewById(R.id.tvBadgeName);
			tvBadgeName.setTypeface(Fonts.regular(itemView.getContext()));
		}
	}

	/** The host of the carousel, asked to bring a tapped badge to the middle. */
	public interface BadgesClickListener {
		/**
		 * @param position the badge's place in the list
		 * @param offset   the carousel position to scroll to (the same: the list is not wrapped)
		 */
		void scrollToPosition(int position, int offset);
	}
}
