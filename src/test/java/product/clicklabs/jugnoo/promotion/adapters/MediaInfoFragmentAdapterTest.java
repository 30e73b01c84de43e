/*
 * Checks that MediaInfoFragmentAdapter builds one MediaInfoFragment page per MediaInfo item, and
 * that each page's watch button opens YoutubeVideoActivity with that item's own video id. The list
 * is parsed from JSON with Gson, and the adapter is bound to a ViewPager that fills a bare
 * activity.
 */
package product.clicklabs.jugnoo.promotion.adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import product.clicklabs.jugnoo.promotion.fragments.MediaInfoFragment;
import product.clicklabs.jugnoo.retrofit.model.MediaInfo;
import product.clicklabs.jugnoo.youtube.YoutubeVideoActivity;
import production.movex.customer.R;

@RunWith(RobolectricTestRunner.class)
public class MediaInfoFragmentAdapterTest {

	@Test
	public void pagesPlayTheirOwnVideo() {
		List<MediaInfo> mediaInfoList = new Gson().fromJson(
				"[{\"video_id\":\"intro-1\",\"is_active\":true},{\"video_id\":\"rentals-2\",\"is_active\":false}]",
				new TypeToken<List<MediaInfo>>() { }.getType());
		AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		ViewPager pager = new ViewPager(activity);
		// The pager needs an id, because fragment pages are added into a container by its id.
		pager.setId(View.generateViewId());
		activity.setContentView(pager);
		MediaInfoFragmentAdapter adapter = new MediaInfoFragmentAdapter(activity.getSupportFragmentManager(), mediaInfoList);
		pager.setAdapter(adapter);
		pager.setCurrentItem(1);
		// Runs the main looper so the fragment transaction that creates the pages commits before
		// they are read.
		ShadowLooper.idleMainLooper();

		assertEquals(2, adapter.getCount());
		// Position 1 holds the second item, rentals-2. Its is_active is false, yet its page is
		// still expected to start the video.
		Fragment page = (Fragment) adapter.instantiateItem(pager, 1);
		assertEquals(MediaInfoFragment.class, page.getClass());
		page.requireView().findViewById(R.id.tvWatchVideo).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(YoutubeVideoActivity.class.getName(), started.getComponent().getClassName());
		// The id passed under VIDEO_ID is expected to be the page's own item, not the first item's
		// intro-1.
		assertEquals("rentals-2", started.getStringExtra("VIDEO_ID"));
	}
}
