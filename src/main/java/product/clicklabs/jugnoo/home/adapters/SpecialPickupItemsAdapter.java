/*
 * Supplies a spinner with one text row per HoverInfo, taken from its getText. getView reuses the
 * convertView it is given, or inflates list_item_special_pickup, and sets the regular font each
 * time. setList swaps the list and tells the spinner to redraw.
 */
package product.clicklabs.jugnoo.home.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import product.clicklabs.jugnoo.retrofit.model.NearbyPickupRegions;
import product.clicklabs.jugnoo.utils.Fonts;
import production.movex.customer.R;

/**
 * The special pickup points near the pickup, by name, in the spinner the rider picks one from.
 */
public class SpecialPickupItemsAdapter extends BaseAdapter {

	private final Activity activity;
	private ArrayList<NearbyPickupRegions.HoverInfo> hoverInfos;

	public SpecialPickupItemsAdapter(Activity activity, ArrayList<NearbyPickupRegions.HoverInfo> hoverInfos) {
		this.activity = activity;
		this.hoverInfos = hoverInfos;
	}

	public void setList(ArrayList<NearbyPickupRegions.HoverInfo> hoverInfos) {
		this.hoverInfos = hoverInfos;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return hoverInfos.size();
	}

	@Override
	public NearbyPickupRegions.HoverInfo getItem(int position) {
		return hoverInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is only the row's position, so it names a place in the list and not a region.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast needs the root of list_item_special_pickup to be a TextView itself.
		TextView row = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(activity).inflate(R.layout.list_item_special_pickup, parent, false));
		row.setTypeface(Fonts.regular(activity));
		row.setText(hoverInfos.get(position).getText());
		return row;
	}
}
