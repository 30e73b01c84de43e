/*
 * Shows one media page whose watch button opens the YouTube video screen for the video id of that
 * page.
 */
package product.clicklabs.jugnoo.promotion.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import product.clicklabs.jugnoo.retrofit.model.MediaInfo;
import product.clicklabs.jugnoo.utils.Fonts;
import product.clicklabs.jugnoo.youtube.YoutubeVideoActivity;
import production.movex.customer.R;

/**
 * One page of the media pager: a tap on it plays its video on the YouTube video screen.
 */
public class MediaInfoFragment extends Fragment {

	private static final String KEY_MEDIA_INFO = "media_info";

	public static MediaInfoFragment newInstance(MediaInfo mediaInfo) {
		MediaInfoFragment fragment = new MediaInfoFragment();
		Bundle args = new Bundle();
		// The MediaInfo travels in the arguments, so the page can rebuild itself after recreation
		// without the pager passing it again.
		args.putSerializable(KEY_MEDIA_INFO, mediaInfo);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_media_info, container, false);
		MediaInfo mediaInfo = (MediaInfo) requireArguments().getSerializable(KEY_MEDIA_INFO);
		TextView tvWatchVideo = rootView.findViewById(R.id.tvWatchVideo);
		tvWatchVideo.setTypeface(Fonts.medium(requireContext()));
		// The video id is read from the MediaInfo at tap time and handed to the intent factory of
		// YoutubeVideoActivity.
		tvWatchVideo.setOnClickListener(v ->
				startActivity(YoutubeVideoActivity.createIntent(requireContext(), mediaInfo.getVideoId())));
		return rootView;
	}
}
