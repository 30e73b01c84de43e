/*
 * Measures a HeightWrappingViewPager whose pages are plain views with given minimum heights, once
 * under an open height spec and once under a fixed one. pagerWithPages builds the pager on a live
 * activity, and the tests then call measure directly and read the measured height.
 */
package product.clicklabs.jugnoo.utils;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HeightWrappingViewPagerTest {

    private HeightWrappingViewPager pagerWithPages(int... heights) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        HeightWrappingViewPager pager = new HeightWrappingViewPager(activity, null);
        // Keeps every page alive, not only the neighbours of the current one, so the pager can
        // measure all of them.
        pager.setOffscreenPageLimit(heights.length);
        pager.setAdapter(new PagerAdapter() {
            @Override public int getCount() { return heights.length; }
            // instantiateItem returns the page view itself, so identity is the match.
            @Override public boolean isViewFromObject(@NonNull View view, @NonNull Object object) { return view == object; }
            @NonNull @Override public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View page = new View(activity);
                page.setMinimumHeight(heights[position]);
                container.addView(page);
                return page;
            }
        });
        activity.setContentView(pager);
        return pager;
    }

    @Test
    public void wrapsToTheTallestPageWhenTheHeightIsOpen() {
        HeightWrappingViewPager pager = pagerWithPages(120, 340, 80);
        pager.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST));
        // With AT_MOST 1000 the pager takes the tallest page: max(120, 340, 80) = 340.
        assertEquals(340, pager.getMeasuredHeight());
    }

    @Test
    public void keepsAFixedHeight() {
        HeightWrappingViewPager pager = pagerWithPages(120, 340);
        pager.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY));
        // An EXACTLY spec of 200 wins even though one page wants 340.
        assertEquals(200, pager.getMeasuredHeight());
    }
}
