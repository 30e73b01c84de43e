/*
 * Builds a scratch-card dialog from a Promo kept in the fragment arguments, so the card survives
 * recreation. Tapping the cover hides it and then either claims the reward from the server and
 * shows the server's message, or reveals the card straight away. Every path ends in onRevealed,
 * which tells the hosting activity only when that activity implements ScratchCardRevealedListener.
 * newInstance fixes whether back or an outside tap closes the card and whether scratching claims
 * the reward.
 */
package product.clicklabs.jugnoo.newui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import org.json.JSONObject;

import java.util.HashMap;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.JSONParser;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.home.HomeUtil;
import product.clicklabs.jugnoo.promotion.models.Promo;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.retrofit.model.ScratchCard;
import product.clicklabs.jugnoo.utils.Fonts;
import product.clicklabs.jugnoo.utils.Log;

import production.movex.customer.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * The scratch card of a reward (Promo) won on a ride: the reward lies under a cover the rider
 * scratches off; scratching claims it (customer/scratch_coupon), the server's answer says what was
 * credited, and the hosting activity hears that the card was revealed.
 */
public class RewardsDialog extends DialogFragment {

	private static final String TAG = "RewardsDialog";
	private static final String ARG_PROMO = "promo";
	private static final String ARG_CLAIM_ON_SCRATCH = "claim_on_scratch";

	/**
	 * The hosting activity implements this to hear of the reveal; an activity that does not
	 * implement it is not told.
	 */
	public interface ScratchCardRevealedListener {
		void onScratchCardRevealed();
	}

	/**
	 * @param cancelable     whether back or a tap outside closes the card
	 * @param claimOnScratch whether scratching claims the reward from the server
	 */
	public static RewardsDialog newInstance(Promo promo, boolean cancelable, boolean claimOnScratch) {
		// The promo and the claim flag go into the arguments rather than into fields, so
		// onCreateView can read them back after the fragment is recreated.
		RewardsDialog dialog = new RewardsDialog();
		Bundle args = new Bundle();
		args.putSerializable(ARG_PROMO, promo);
		args.putBoolean(ARG_CLAIM_ON_SCRATCH, claimOnScratch);
		dialog.setArguments(args);
		dialog.setCancelable(cancelable);
		dialog.setStyle(STYLE_NO_TITLE, 0);
		return dialog;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.dialog_rewards, container, false);
		Promo promo = (Promo) requireArguments().getSerializable(ARG_PROMO);
		TextView tvReward = root.findViewById(R.id.tvReward);
		tvReward.setTypeface(Fonts.medium(requireContext()));
		tvReward.setText(promo.getTitle());
		TextView tvMessage = root.findViewById(R.id.tvMessage);
		tvMessage.setTypeface(Fonts.regular(requireContext()));
		TextView tvScratchCover = root.findViewById(R.id.tvScratchCover);
		tvScratchCover.setTypeface(Fonts.medium(requireContext()));
		// The cover is hidden at once, before any answer arrives, so a gone cover cannot be tapped
		// again to start a second claim.
		tvScratchCover.setOnClickListener(view -> {
			view.setVisibility(View.GONE);
			if (requireArguments().getBoolean(ARG_CLAIM_ON_SCRATCH)) {
				claimReward(promo, tvMessage);
			} else {
				onRevealed();
			}
		});
		Button btnClose = root.findViewById(R.id.btnClose);
		btnClose.setTypeface(Fonts.medium(requireContext()));
		btnClose.setOnClickListener(view -> dismiss());
		return root;
	}

	private void onRevealed() {
		if (getActivity() instanceof ScratchCardRevealedListener) {
			((ScratchCardRevealedListener) getActivity()).onScratchCardRevealed();
		}
	}

	/** The reward goes to the rider (to the wallet for cashback): the message tells what was done. */
	private void claimReward(Promo promo, TextView tvMessage) {
		// The request carries the token, the promo id and the shared default params, so
		// Data.userData must be set before any claim.
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		params.put("promo_id", String.valueOf(promo.getPromoId()));
		HomeUtil.addDefaultParams(params);
		RestClient.getApiService().scratchCoupon(params, new Callback<ScratchCard>() {
			@Override
			public void success(ScratchCard scratchCard, Response response) {
				try {
					// The answer is read from the raw body instead of the parsed ScratchCard. A
					// body that is not a TypedByteArray, or is not JSON, lands in the catch and
					// shows the server error text.
					JSONObject jObj = new JSONObject(new String(((TypedByteArray) response.getBody()).getBytes()));
					// The wallet balance changes only when the claim completed and the answer
					// carries jugnoo_balance; the server's message is shown either way.
					if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == jObj.getInt("flag") && jObj.has("jugnoo_balance")) {
						Data.userData.setJugnooBalance(jObj.getDouble("jugnoo_balance"));
					}
					tvMessage.setText(JSONParser.getServerMessage(jObj));
				} catch (Exception e) {
					Log.e(TAG, "scratch_coupon answer: " + e);
					tvMessage.setText(R.string.server_error);
				}
				// onRevealed is called after success, after a parse failure and after a network
				// failure alike, so the host hears of the reveal on every path.
				onRevealed();
			}

			@Override
			public void failure(RetrofitError error) {
				Log.e(TAG, "scratch_coupon call: " + error);
				tvMessage.setText(R.string.connection_lost_desc);
				onRevealed();
			}
		});
	}
}
