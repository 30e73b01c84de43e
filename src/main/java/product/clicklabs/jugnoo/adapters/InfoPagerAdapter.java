/*
 * Builds a ViewPager's pages from a list of PagerInfo, one page per entry, each showing its title,
 * its text and, when it has an image URL, a picture loaded by Glide.
 */
package product.clicklabs.jugnoo.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;

import java.util.List;

import product.clicklabs.jugnoo.datastructure.PagerInfo;
import product.clicklabs.jugnoo.utils.Fonts;
import production.movex.customer.R;

/**
 * The pages of an info pager (the tutorial): each page shows its picture, title and text.
 */
public class InfoPagerAdapter extends PagerAdapter {

	private final Activity activity;
	private final List<PagerInfo> pagerInfos;

	public InfoPagerAdapter(Activity activity, List<PagerInfo> pagerInfos) {
		this.activity = activity;
		this.pagerInfos = pagerInfos;
	}

	@Override
	public int getCount() {
		return pagerInfos.size();
	}

	@NonNull
	@Override
	public Object instantiateItem(@NonNull ViewGroup container, int position) {
		PagerInfo pagerInfo = pagerInfos.get(position);
		// The page is inflated without being attached, then added once by container.addView below;
		// it must be in the container before it is returned.
		View page = LayoutInflater.from(activity).inflate(R.layout.list_item_info_pager, container, false);
		TextView tvInfoTitle = page.findViewById(R.id.tvInfoTitle);
		TextView tvInfoText = page.findViewById(R.id.tvInfoText);
		tvInfoTitle.setTypeface(Fonts.emphasisTypeface(activity));
		tvInfoText.setTypeface(Fonts.regular(activity));
		tvInfoTitle.setText(pagerInfo.getTitle());
		tvInfoText.setText(pagerInfo.getText());
		// With a null or empty URL no load starts, and the image view keeps what the layout gives
		// it.
		if (!TextUtils.isEmpty(pagerInfo.getImageUrl())) {
			Glide.with(activity).load(pagerInfo.getImageUrl()).into((ImageView) page.findViewById(R.id.ivInfo));
		}
		container.addView(page);
		// The page view itself is the key the pager keeps: destroyItem removes it, and
		// isViewFromObject matches it by identity.
		return page;
	}

	@Override
	public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
		return view == object;
	}
}
