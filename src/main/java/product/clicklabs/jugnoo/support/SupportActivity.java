/*
 * Takes the rider's issue text, builds the generate_support_ticket form from it and the launching
 * intent's extras, and posts it under a loading dialog. The answer's message is then toasted and
 * the screen finishes. The text is checked before any request is built, so an empty issue never
 * reaches the server.
 */
package product.clicklabs.jugnoo.support;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.apis.ActionCallback;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.retrofit.model.SettleUserDebt;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Utils;
import production.movex.customer.R;

/**
 * The rider tells support what went wrong, about a ride when opened for one (extras
 * "engagement_id", "product_type"; "FromBad" 1 after a thumbs down; "support_category_id" and
 * "support_issue_id" for a known issue), and a support ticket is raised
 * with it (generate_support_ticket). Once raised the screen closes.
 */
public class SupportActivity extends AppCompatActivity {

	private EditText etIssue;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_support);
		etIssue = findViewById(R.id.etIssue);
		findViewById(R.id.btnSubmitIssue).setOnClickListener(view -> raiseTicket());
	}

	private void raiseTicket() {
		String issue = etIssue.getText().toString().trim();
		// The text is trimmed first, so an issue of only spaces counts as empty: the field shows
		// the error and nothing is sent.
		if (TextUtils.isEmpty(issue)) {
			etIssue.setError(getString(R.string.describe_the_issue));
			return;
		}
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		params.put("ticket_text", issue);
		// -1 stands for no ride, so engagement_id and product_type are left out; when there is a
		// ride but no product_type extra, "0" is sent.
		int engagementId = getIntent().getIntExtra("engagement_id", -1);
		if (engagementId != -1) {
			params.put("engagement_id", String.valueOf(engagementId));
			params.put("product_type", String.valueOf(getIntent().getIntExtra("product_type", 0)));
		}
		// bad_rating is sent on every ticket, "0" unless the screen was opened after a thumbs
		// down.
		params.put("bad_rating", String.valueOf(getIntent().getIntExtra("FromBad", 0)));
		// Only the category extra's presence decides, so a missing support_issue_id still goes as
		// "0" alongside the category.
		if (getIntent().hasExtra("support_category_id")) {
			params.put("support_category_id", String.valueOf(getIntent().getIntExtra("support_category_id", 0)));
			params.put("support_issue_id", String.valueOf(getIntent().getIntExtra("support_issue_id", 0)));
		}
		DialogPopup.showLoadingDialog(this, getString(R.string.loading));
		RestClient.getApiService().generateSupportTicket(params, new ActionCallback<SettleUserDebt>(SupportActivity.this) {
			@Override
			public void onComplete(SettleUserDebt answer) {
				// finish is called only here, so unless onComplete runs the screen stays open with
				// the rider's text still in the field.
				Utils.showToast(SupportActivity.this, answer.getMessage());
				finish();
			}
		});
	}
}
