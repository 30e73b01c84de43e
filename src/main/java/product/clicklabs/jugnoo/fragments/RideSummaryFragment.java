/*
 * Shows a ride's receipt: its id, its pickup address and each payment line above zero. The receipt
 * comes from an EndRideData passed in, from Data.autoData, or from get_ride_summary. An
 * engagementId of -1 stands for the ride in Data.autoData, and getEngagementId resolves it for
 * both server calls. showSummary reads rootView and endRideData, so it runs only after inflation
 * and once a summary is at hand, either directly or from the fetch callback. The email button
 * calls send_email_invoice, and both calls send network failures to onCallFailed.
 */
package product.clicklabs.jugnoo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mimevo.feed.models.FeedCommonResponse;

import org.json.JSONObject;

import java.util.HashMap;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.JSONParser;
import product.clicklabs.jugnoo.SplashNewActivity;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.datastructure.EndRideData;
import product.clicklabs.jugnoo.datastructure.EngagementStatus;
import product.clicklabs.jugnoo.home.HomeUtil;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.support.models.ShowPanelResponse;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Fonts;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.Utils;

import production.movex.customer.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * The invoice of a ride (the receipt of the ride-end screen): where it began, what it cost and
 * how it was paid; an ended ride's invoice can be sent to the rider's email (send_email_invoice).
 * A ride whose summary is not at hand is asked for (get_ride_summary).
 */
public class RideSummaryFragment extends Fragment {

	private static final String TAG = "RideSummaryFragment";

	/**
	 * These four are set only by newInstance, straight onto the object rather than through the
	 * arguments Bundle.
	 */
	private int engagementId;
	private EndRideData endRideData;
	private boolean showRideMenu;
	private int engagementStatus;
	/**
	 * Kept so showSummary can fill the views later, from the fetch callback.
	 */
	private View rootView;

	/**
	 * @param engagementId     the ride; -1: the one that just ended (Data.autoData's)
	 * @param endRideData      its summary; null: the ended ride's, else asked for
	 * @param showRideMenu     whether the server adds the ride's help menu to the summary asked for
	 * @param engagementStatus an EngagementStatus value; only an ended ride's invoice is emailed
	 */
	public static RideSummaryFragment newInstance(int engagementId, EndRideData endRideData, boolean showRideMenu,
			int engagementStatus) {
		RideSummaryFragment fragment = new RideSummaryFragment();
		fragment.engagementId = engagementId;
		fragment.endRideData = endRideData;
		fragment.showRideMenu = showRideMenu;
		fragment.engagementStatus = engagementStatus;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_ride_summary, container, false);
		// Only the ride that just ended, with no summary given, falls back to Data.autoData's
		// summary.
		if (endRideData == null && engagementId == -1) {
			endRideData = Data.autoData.getEndRideData();
		}
		// For example, engagementId -1 while Data.autoData holds no summary yet leads to a fetch.
		if (endRideData != null) {
			showSummary();
		} else {
			fetchRideSummary();
		}
		return rootView;
	}

	private String getEngagementId() {
		// -1 gives Data.autoData's id; any other value is sent as its decimal text, for example
		// 4521 becomes "4521".
		return engagementId == -1 ? Data.autoData.getEngagementId() : String.valueOf(engagementId);
	}

	private void showSummary() {
		String currency = endRideData.getCurrency();
		TextView textViewRideId = rootView.findViewById(R.id.textViewRideId);
		textViewRideId.setTypeface(Fonts.medium(requireContext()));
		textViewRideId.setText(getString(R.string.ride_id_format, endRideData.engagementId));
		TextView textViewFrom = rootView.findViewById(R.id.textViewFrom);
		textViewFrom.setTypeface(Fonts.regular(requireContext()));
		textViewFrom.setText(getString(R.string.ride_from_format, endRideData.getSourceAddress()));

		LinearLayout linearLayoutFare = rootView.findViewById(R.id.linearLayoutFare);
		// Clears the earlier lines so a second showSummary call does not list the fare twice.
		linearLayoutFare.removeAllViews();
		addRow(linearLayoutFare, R.string.ride_fare, currency, endRideData.fare);
		addRow(linearLayoutFare, R.string.tip, currency, endRideData.getTipAmount());
		addRow(linearLayoutFare, R.string.paid_from_wallet, currency, endRideData.paidUsingJugnooCash);
		addRow(linearLayoutFare, R.string.paytm, currency, endRideData.paidUsingPaytm);
		addRow(linearLayoutFare, R.string.paid_in_cash, currency, endRideData.paidInCash);
		addRow(linearLayoutFare, R.string.to_pay, currency, endRideData.toPay);

		Button buttonEmailInvoice = rootView.findViewById(R.id.buttonEmailInvoice);
		buttonEmailInvoice.setTypeface(Fonts.medium(requireContext()));
		// The button shows only when engagementStatus equals ENDED's ordinal; in every other state
		// it takes no space.
		buttonEmailInvoice.setVisibility(engagementStatus == EngagementStatus.ENDED.getOrdinal() ? View.VISIBLE : View.GONE);
		buttonEmailInvoice.setOnClickListener(v -> sendEmailInvoice());
	}

	/** A line of the fare: its label and amount; left out when there is nothing to it. */
	private void addRow(LinearLayout linearLayoutFare, int label, String currency, double amount) {
		// A zero or negative amount adds no line, so a ride with no tip shows no tip row and a
		// settled ride shows no "to pay" row.
		if (amount > 0d) {
			TextView row = new TextView(requireContext());
			row.setTypeface(Fonts.regular(requireContext()));
			row.setText(getString(label) + ": " + Utils.formatCurrencyAmount(currency, amount));
			linearLayoutFare.addView(row);
		}
	}

	private void fetchRideSummary() {
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		params.put("engagement_id", getEngagementId());
		// The flag is sent as "1" or "0".
		params.put("show_ride_menu", showRideMenu ? "1" : "0");
		HomeUtil.addDefaultParams(params);
		DialogPopup.showLoadingDialog(requireActivity(), getString(R.string.loading));
		RestClient.getApiService().getRideSummary(params, new Callback<ShowPanelResponse>() {
			@Override
			public void success(ShowPanelResponse showPanelResponse, Response response) {
				// The dialog is dismissed before the isAdded check, so it never outlives a
				// detached fragment.
				DialogPopup.dismissLoadingDialog();
				// Once detached, requireActivity would throw, so the answer is dropped.
				if (!isAdded()) {
					return;
				}
				try {
					// Parses the raw body bytes rather than the typed answer; a body of another
					// type throws ClassCastException, which the catch below reports.
					JSONObject jObj = new JSONObject(new String(((TypedByteArray) response.getBody()).getBytes()));
					// A true result means that helper has already dealt with the answer.
					if (SplashNewActivity.handleCommonApiErrors(requireActivity(), jObj)) {
						return;
					}
					// Only the RIDE_ENDED flag carries a summary; any other flag shows the
					// server's message instead.
					if (ApiResponseFlags.RIDE_ENDED.getOrdinal() == jObj.getInt("flag")) {
						// Data.autoData must hold a selected region here, or the exception falls
						// to the catch and shows the generic error.
						endRideData = JSONParser.parseEndRideData(jObj, getEngagementId(),
								Data.autoData.getRegionSelected().getRegionId());
						showSummary();
					} else {
						DialogPopup.alertPopup(requireActivity(), "", JSONParser.getServerMessage(jObj));
					}
				} catch (Exception e) {
					// Any failure in reading the answer (a missing key, a wrong type or a null)
					// ends in the same server-error alert.
					Log.e(TAG, "get_ride_summary answer: " + e);
					DialogPopup.alertPopup(requireActivity(), "", getString(R.string.server_error));
				}
			}

			@Override
			public void failure(RetrofitError error) {
				onCallFailed("get_ride_summary", error);
			}
		});
	}

	private void sendEmailInvoice() {
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		params.put("engagement_id", getEngagementId());
		HomeUtil.addDefaultParams(params);
		DialogPopup.showLoadingDialog(requireActivity(), getString(R.string.loading));
		RestClient.getApiService().sendEmailInvoice(params, new Callback<FeedCommonResponse>() {
			@Override
			public void success(FeedCommonResponse feedCommonResponse, Response response) {
				DialogPopup.dismissLoadingDialog();
				if (isAdded()) {
					// The server's message is shown when present, otherwise its error text.
					DialogPopup.alertPopup(requireActivity(), "", feedCommonResponse.getMessage() != null
							? feedCommonResponse.getMessage() : feedCommonResponse.getError());
				}
			}

			@Override
			public void failure(RetrofitError error) {
				onCallFailed("send_email_invoice", error);
			}
		});
	}

	/**
	 * Logs the call's name, closes the loading dialog, and alerts only while the fragment is
	 * attached to an activity.
	 */
	private void onCallFailed(String call, RetrofitError error) {
		Log.e(TAG, call + " call: " + error);
		DialogPopup.dismissLoadingDialog();
		if (isAdded()) {
			DialogPopup.alertPopup(requireActivity(), "", getString(R.string.connection_lost_desc));
		}
	}
}
