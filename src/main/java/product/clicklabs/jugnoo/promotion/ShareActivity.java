/*
 * Shows the rider's referral code, shares the server's invite text through the system chooser, and
 * lists referral earnings followed by referred users. Everything comes from one fetch, which runs
 * on create and again whenever the adapter or the callback asks for a retry.
 */
package product.clicklabs.jugnoo.promotion;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.apis.ScreenApiCallback;
import product.clicklabs.jugnoo.promotion.adapters.ReferralTxnAdapter;
import product.clicklabs.jugnoo.promotion.models.ReferralTxnResponse;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.utils.DialogPopup;
import production.movex.customer.R;
import retrofit.client.Response;

/**
 * Invite and earn: the rider's referral code and the invitation text the server gives
 * (fetch_customer_referral_info), shared through the apps the phone offers, and what the rider's
 * referrals earned: the earnings, then the users referred.
 */
public class ShareActivity extends AppCompatActivity {

	private TextView textViewReferralCode;
	private View buttonShare;
	private String shareText;
	private ReferralTxnAdapter referralTxnAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		textViewReferralCode = findViewById(R.id.textViewReferralCode);
		buttonShare = findViewById(R.id.buttonShare);
		// shareText is null until a fetch completes, and onComplete is where the button gets
		// enabled.
		buttonShare.setOnClickListener(view -> startActivity(Intent.createChooser(
				new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, shareText),
				getString(R.string.invite_friends))));
		findViewById(R.id.imageViewBack).setOnClickListener(view -> finish());
		RecyclerView referralEarnings = findViewById(R.id.rvReferralEarnings);
		referralEarnings.setLayoutManager(new LinearLayoutManager(this));
		// The adapter is handed fetchReferralInfo so that it can ask for a reload itself.
		referralTxnAdapter = new ReferralTxnAdapter(this, Data.autoData.getCurrency(), this::fetchReferralInfo);
		referralEarnings.setAdapter(referralTxnAdapter);
		fetchReferralInfo();
	}

	private void fetchReferralInfo() {
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		DialogPopup.showLoadingDialog(this, getString(R.string.loading));
		// The callback is handed this same method to use as its retry.
		RestClient.getApiService().fetchCustomerReferralInfo(params, new ScreenApiCallback<ReferralTxnResponse>(this, this::fetchReferralInfo) {
			@Override
			public void onComplete(ReferralTxnResponse answer, Response response) {
				textViewReferralCode.setText(answer.getReferralCode());
				shareText = answer.getShareText();
				buttonShare.setEnabled(true);
				// Earnings come first and referred users follow, in one list. For example, with 2
				// transactions and 3 users the adapter gets 5 items: earnings at positions 0 and
				// 1, users at positions 2 to 4.
				List<Object> earnings = new ArrayList<>(answer.getTransactions());
				earnings.addAll(answer.getReferredUsers());
				referralTxnAdapter.setItems(earnings, earnings.size());
			}
		});
	}
}
