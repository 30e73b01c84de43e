/*
 * Wires the close and next controls at once, then fetches the pages with a blocking call on a
 * plain background thread and hands the result to the UI thread to fill the pager. The pager has
 * no adapter until that result arrives, so next pressed before then closes the screen. A failed
 * fetch gives null, handled like an empty list.
 */
package product.clicklabs.jugnoo.tutorials.newtutorials.activities;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

import product.clicklabs.jugnoo.LocationFetcher;
import product.clicklabs.jugnoo.adapters.InfoPagerAdapter;
import product.clicklabs.jugnoo.datastructure.PagerInfo;
import product.clicklabs.jugnoo.datastructure.TutorialDataResponse;
import product.clicklabs.jugnoo.home.HomeUtil;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.utils.Log;
import production.movex.customer.R;
import retrofit.mime.TypedByteArray;

/**
 * The tutorial a rider sees at their first sign-in (extra "TutorialActivitesposition":
 * "FIRST_LOGIN"): the home screen's tutorial pages (get_tutorials), paged with dots; "next" turns
 * the page and closes after the last, "close" closes at once. Without pages it closes.
 */
public class TutorialActivites extends AppCompatActivity {

	/** The tutorial section of the home screen. */
	private static final int SECTION_HOME = 10;

	private ViewPager viewPagerInfo;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_info_pager);
		viewPagerInfo = findViewById(R.id.viewPagerInfo);
		findViewById(R.id.imageViewClose).setOnClickListener(view -> finish());
		findViewById(R.id.ivNext).setOnClickListener(view -> {
			// With no adapter yet or on the last page, next finishes: with 3 pages, item 2 gives 2
			// + 1 = 3 >= 3 and closes, while item 1 moves on to 2.
			if (viewPagerInfo.getAdapter() == null || viewPagerInfo.getCurrentItem() + 1 >= viewPagerInfo.getAdapter().getCount()) {
				finish();
			} else {
				viewPagerInfo.setCurrentItem(viewPagerInfo.getCurrentItem() + 1);
			}
		});
		// The call is synchronous, so it runs off the main thread; the pages go back through
		// runOnUiThread because views may be touched only there.
		new Thread(() -> {
			List<PagerInfo> pages = fetchPages();
			runOnUiThread(() -> showPages(pages));
		}).start();
	}

	private List<PagerInfo> fetchPages() {
		try {
			HashMap<String, String> params = new HashMap<>();
			// The coordinates are the last saved ones, so no new location fix is waited for.
			params.put("latitude", String.valueOf(LocationFetcher.getSavedLatitude(this)));
			params.put("longitude", String.valueOf(LocationFetcher.getSavedLongitude(this)));
			params.put("section", String.valueOf(SECTION_HOME));
			HomeUtil.addDefaultParams(params);
			// The raw body bytes are parsed with Gson into TutorialDataResponse; a failure in the
			// call, the cast or the parse falls into the catch and yields null.
			TypedByteArray body = (TypedByteArray) RestClient.getApiService().getTutorials(params).getBody();
			return new Gson().fromJson(new String(body.getBytes()), TutorialDataResponse.class).getPagerInfos();
		} catch (Exception e) {
			Log.e(TutorialActivites.class.getSimpleName(), "tutorial not fetched: " + e);
			return null;
		}
	}

	private void showPages(List<PagerInfo> pages) {
		// The rider may close the screen while the fetch runs; the result is then dropped.
		if (isFinishing()) {
			return;
		}
		if (pages == null || pages.isEmpty()) {
			finish();
			return;
		}
		// The dots are linked after the adapter is set, so the tab layout gets one dot per page.
		viewPagerInfo.setAdapter(new InfoPagerAdapter(this, pages));
		((TabLayout) findViewById(R.id.tabDots)).setupWithViewPager(viewPagerInfo, true);
	}
}
