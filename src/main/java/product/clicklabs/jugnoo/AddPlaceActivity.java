/*
 * Saves one place for the rider. onCreate decodes the place, then either picks a fixed name from
 * the request code or lets the rider type one. savePlace sends the place with its coordinates,
 * replaces the rider's saved places with the server's list, and returns the entry whose name
 * matches.
 */
package product.clicklabs.jugnoo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import product.clicklabs.jugnoo.apis.ScreenApiCallback;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.retrofit.model.FetchUserAddressResponse;
import product.clicklabs.jugnoo.utils.DialogPopup;
import production.movex.customer.R;
import retrofit.client.Response;

/**
 * Saves the place it is handed (extra "address", a SearchResult as JSON) as the rider's home, work
 * or another place they name, by the extra "request_code" (SearchResult.REQUEST_CODE_HOME, _WORK or
 * _OTHER). The place as saved comes back with RESULT_OK under "PLACE" (JSON), and the rider's saved
 * places in Data.userData are those the server answers.
 */
public class AddPlaceActivity extends AppCompatActivity {

	private SearchResult place;
	private String name;
	private EditText editTextName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_place);
		place = new Gson().fromJson(getIntent().getStringExtra("address"), SearchResult.class);
		int requestCode = getIntent().getIntExtra("request_code", SearchResult.REQUEST_CODE_OTHER);
		// For example, REQUEST_CODE_WORK gives "work" and hides the name field; any other code,
		// the missing-extra default included, leaves name null so the rider must type one.
		name = requestCode == SearchResult.REQUEST_CODE_HOME ? "home" : requestCode == SearchResult.REQUEST_CODE_WORK ? "work" : null;
		((TextView) findViewById(R.id.textViewAddress)).setText(place.getAddress());
		editTextName = findViewById(R.id.editTextName);
		if (name == null) {
			// A typed name starts from the place's own name, which the rider may edit.
			editTextName.setText(place.getName());
		} else {
			editTextName.setVisibility(View.GONE);
			((TextView) findViewById(R.id.textViewTitle)).setText(getString(R.string.save_as, place.getDisplayName(this)));
		}
		findViewById(R.id.imageViewBack).setOnClickListener(view -> finish());
		findViewById(R.id.buttonSave).setOnClickListener(view -> savePlace());
	}

	private void savePlace() {
		// Trimmed, so a name of only spaces is empty and refused below.
		final String placeName = name != null ? name : editTextName.getText().toString().trim();
		if (placeName.isEmpty()) {
			editTextName.setError(getString(R.string.name_the_place));
			return;
		}
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		params.put("name", placeName);
		params.put("address", place.getAddress());
		params.put("latitude", String.valueOf(place.getLatitude()));
		params.put("longitude", String.valueOf(place.getLongitude()));
		// A place with no id is sent with an empty place_id rather than left out.
		params.put("place_id", place.getPlaceId() == null ? "" : place.getPlaceId());
		DialogPopup.showLoadingDialog(this, getString(R.string.loading));
		RestClient.getApiService().addHomeAndWorkAddress(params, new ScreenApiCallback<FetchUserAddressResponse>(this, this::savePlace) {
			@Override
			public void onComplete(FetchUserAddressResponse answer, Response response) {
				ArrayList<SearchResult> saved = Data.userData.getSearchResults();
				// The list getSearchResults returns is cleared and refilled, so it ends holding
				// exactly the server's answer.
				saved.clear();
				saved.addAll(answer.getAddresses());
				for (SearchResult result : saved) {
					// Matching ignores case, so a typed "Gym" finds a saved "gym". If several
					// match, the last one's result stands; if none does, no result is set and the
					// caller gets RESULT_CANCELED.
					if (placeName.equalsIgnoreCase(result.getName())) {
						setResult(RESULT_OK, new Intent().putExtra("PLACE", new Gson().toJson(result, SearchResult.class)));
					}
				}
				finish();
			}
		});
	}
}
