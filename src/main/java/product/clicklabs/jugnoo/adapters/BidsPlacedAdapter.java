package product.clicklabs.jugnoo.adapters;

import android.app.Activity;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.datastructure.BidConfig;
import product.clicklabs.jugnoo.datastructure.BidInfo;
import product.clicklabs.jugnoo.utils.Fonts;
import product.clicklabs.jugnoo.utils.Utils;
import production.movex.customer.R;

/**
 * The drivers' bids on the rider's request while it is assigning: each row shows the driver and
 * the bid, a tap selects it, Decline declines it. With a bid validity, a bar shows how long a bid
 * stays open and the bid is declined on its own when that runs out. A bid being declined can be
 * neither declined nor selected again.
 */
public class BidsPlacedAdapter extends RecyclerView.Adapter<BidsPlacedAdapter.ViewHolder> {

	/**
	 * Expiry and bars are checked once per tick, so a bid is declined up to about a second after
	 * it runs out.
	 */
	private static final long TICK_MILLIS = 1000;

	private final Activity activity;
	private final RecyclerView recyclerView;
	private final Callback callback;
	/** The caller's list itself, so a bid it removes leaves the rows on the next notify. */
	private ArrayList<BidInfo> bidInfos = new ArrayList<>();
	private BidConfig bidConfig;
	/** When each listed bid (by engagement id) was first shown. */
	private final HashMap<Integer, Long> shownAt = new HashMap<>();
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			// A copy is walked because onBidPlaced may remove the bid from the caller's list.
			for (BidInfo bidInfo : new ArrayList<>(bidInfos)) {
				// A bid already being declined is not declined again on later ticks.
				if (millisLeft(bidInfo) <= 0 && !callback.isBidPlaced(bidInfo.getEngagementId())) {
					callback.onBidPlaced(bidInfo, false);
				}
			}
			notifyDataSetChanged();
			// The tick keeps rescheduling itself; scheduleTick stops it when untimed or the list
			// is empty.
			scheduleTick();
		}
	};

	public BidsPlacedAdapter(Activity activity, RecyclerView recyclerView, Callback callback) {
		this.activity = activity;
		this.recyclerView = recyclerView;
		this.callback = callback;
	}

	/**
	 * Shows these bids (the list is kept, not copied).
	 *
	 * @param vehicleType the vehicle type of the request; every bid is for it
	 */
	public void setList(ArrayList<BidInfo> bidInfos, BidConfig bidConfig, int vehicleType) {
		this.bidInfos = bidInfos;
		this.bidConfig = bidConfig;
		// Bids still listed keep their first-shown time, so a refreshed list does not restart
		// their timers. Bids no longer listed are dropped.
		HashMap<Integer, Long> before = new HashMap<>(shownAt);
		shownAt.clear();
		long now = SystemClock.elapsedRealtime();
		for (BidInfo bidInfo : bidInfos) {
			Long since = before.get(bidInfo.getEngagementId());
			shownAt.put(bidInfo.getEngagementId(), since == null ? now : since);
		}
		notifyDataSetChanged();
		scheduleTick();
	}

	private boolean timed() {
		return bidConfig != null && bidConfig.getBidValidity() > 0;
	}

	private long millisLeft(BidInfo bidInfo) {
		if (!timed()) {
			// Without a validity a bid never runs out.
			return Long.MAX_VALUE;
		}
		Long since = shownAt.get(bidInfo.getEngagementId());
		// A bid with no record counts as just shown.
		long elapsed = since == null ? 0 : SystemClock.elapsedRealtime() - since;
		// Validity is in seconds. For example, 30 s shown 12,500 ms ago leaves 30,000 − 12,500 =
		// 17,500 ms.
		return bidConfig.getBidValidity() * 1000L - elapsed;
	}

	private void scheduleTick() {
		// Pending ticks are removed first, so repeated setList calls leave at most one pending.
		recyclerView.removeCallbacks(tick);
		if (timed() && !bidInfos.isEmpty()) {
			recyclerView.postDelayed(tick, TICK_MILLIS);
		}
	}

	@Override
	public int getItemCount() {
		return bidInfos.size();
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.list_item_bid, parent, false));
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
		BidInfo bidInfo = bidInfos.get(position);
		boolean declining = callback.isBidPlaced(bidInfo.getEngagementId());
		holder.tvDriverName.setText(bidInfo.getDriverName());
		holder.tvBidValue.setText(Utils.formatCurrencyAmount(Data.autoData.getCurrency(), bidInfo.getBidValue()));
		holder.tvDecline.setVisibility(declining ? View.GONE : View.VISIBLE);
		if (timed()) {
			holder.pbBidTime.setVisibility(View.VISIBLE);
			// The bar runs in milliseconds like millisLeft, from full to empty.
			holder.pbBidTime.setMax(bidConfig.getBidValidity() * 1000);
			// A run-out bid shows an empty bar, not a negative one.
			holder.pbBidTime.setProgress((int) Math.max(0, millisLeft(bidInfo)));
		} else {
			holder.pbBidTime.setVisibility(View.GONE);
		}
		holder.tvDecline.setOnClickListener(v -> callback.onBidPlaced(bidInfo, true));
		holder.itemView.setOnClickListener(v -> {
			// This is checked at tap time, since the bid may have started declining after binding.
			if (!callback.isBidPlaced(bidInfo.getEngagementId())) {
				callback.onBidSelected(bidInfo);
			}
		});
	}

	static class ViewHolder extends RecyclerView.ViewHolder {

		final TextView tvDriverName, tvBidValue, tvDecline;
		final ProgressBar pbBidTime;

		ViewHolder(View itemView) {
			super(itemView);
			tvDriverName = itemView.findViewById(R.id.tvDriverName);
			tvBidValue = itemView.findViewById(R.id.tvBidValue);
			tvDecline = itemView.findViewById(R.id.tvDeclineBid);
			pbBidTime = itemView.findViewById(R.id.pbBidTime);
			tvDriverName.setTypeface(Fonts.medium(itemView.getContext()));
			tvBidValue.setTypeface(Fonts.medium(itemView.getContext()));
			tvDecline.setTypeface(Fonts.regular(itemView.getContext()));
		}
	}

	/** The host of the bids: it declines and selects them and tells which are being declined. */
	public interface Callback {
		/**
		 * Decline this bid.
		 *
		 * @param widgetClicked true when the rider tapped Decline (show progress), false when the
		 *                      bid ran out
		 */
		void onBidPlaced(BidInfo bidInfo, boolean widgetClicked);

		/** The rider took this bid. */
		void onBidSelected(BidInfo bidInfo);

		/** Whether this bid is already being declined. */
		boolean isBidPlaced(int bidId);
	}
}
