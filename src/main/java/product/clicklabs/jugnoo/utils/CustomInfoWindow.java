package product.clicklabs.jugnoo.utils;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import production.movex.customer.R;

/**
 * The info window of a tapped map marker: a fixed title and snippet, whatever the marker holds.
 * The snippet line is left out when the snippet is empty.
 */
public class CustomInfoWindow implements GoogleMap.InfoWindowAdapter {

	private final Activity activity;
	private final String title;
	private final String snippet;

	public CustomInfoWindow(Activity activity, String title, String snippet) {
		this.activity = activity;
		this.title = title;
		this.snippet = snippet;
	}

	/** Null: the map's own window frame is kept, with {@link #getInfoContents} inside it. */
	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}

	@Override
	public View getInfoContents(Marker marker) {
		// A new view on every call; the map draws it as a picture, so later changes to the view do
		// not show.
		View view = activity.getLayoutInflater().inflate(R.layout.custom_info_window, null);
		TextView titleText = view.findViewById(R.id.textViewInfoTitle);
		titleText.setTypeface(Fonts.medium(activity));
		titleText.setText(title);
		TextView snippetText = view.findViewById(R.id.textViewInfoSnippet);
		snippetText.setTypeface(Fonts.regular(activity));
		snippetText.setText(snippet);
		// A null or empty snippet hides the line, leaving no blank row under the title.
		snippetText.setVisibility(snippet == null || snippet.isEmpty() ? View.GONE : View.VISIBLE);
		return view;
	}
}
