package product.clicklabs.jugnoo.emergency;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import product.clicklabs.jugnoo.apis.ApiEmergency;
import product.clicklabs.jugnoo.utils.Fonts;
import product.clicklabs.jugnoo.utils.Prefs;

import production.movex.customer.R;

/**
 * The emergency screen of a ride (extra "engagement_id"), in the mode of the extra
 * "emergency_activity_mode" (an {@link EmergencyActivityMode} ordinal). Activating raises the
 * alarm on opening (the driver of extra "driver_id" goes with it) and offers to call the police;
 * sending the ride status sends it to the rider's emergency contacts when the rider asks.
 */
public class EmergencyActivity extends AppCompatActivity {

	/**
	 * The int extra "emergency_activity_mode" carries these ordinals. They are set by hand, so
	 * reordering the constants does not change them.
	 */
	public enum EmergencyActivityMode {
		EMERGENCY_ACTIVATE(0),
		SEND_RIDE_STATUS(1);

		private final int ordinal;

		EmergencyActivityMode(int ordinal) {
			this.ordinal = ordinal;
		}

		public int getOrdinal() {
			return ordinal;
		}
	}

	private String engagementId;
	private TextView textViewMessage;
	private Button buttonAction;
	private ApiEmergency apiEmergency;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_emergency);

		engagementId = getIntent().getStringExtra("engagement_id");
		// A missing extra means activate; any value other than 0 opens the send-status screen.
		boolean activate = getIntent().getIntExtra("emergency_activity_mode",
				EmergencyActivityMode.EMERGENCY_ACTIVATE.getOrdinal()) == EmergencyActivityMode.EMERGENCY_ACTIVATE.getOrdinal();
		findViewById(R.id.imageViewBack).setOnClickListener(view -> finish());
		TextView textViewTitle = findViewById(R.id.textViewTitle);
		textViewTitle.setTypeface(Fonts.medium(this));
		textViewMessage = findViewById(R.id.textViewMessage);
		textViewMessage.setTypeface(Fonts.regular(this));
		buttonAction = findViewById(R.id.buttonAction);
		buttonAction.setTypeface(Fonts.medium(this));

		if (activate) {
			textViewTitle.setText(R.string.emergency_mode);
			buttonAction.setText(R.string.call_police);
			// the police stay a tap away whatever the server answers
			buttonAction.setOnClickListener(view -> startActivity(new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + Prefs.with(this).getString("emergency_no", getString(R.string.police_number))))));
			String driverId = getIntent().getStringExtra("driver_id");
			apiEmergency = new ApiEmergency(this, new Answer(R.string.emergency_alert_failed) {
				@Override
				public void onSuccess(String message) {
					textViewMessage.setText(R.string.emergency_mode_on_message);
				}

				@Override
				public void onRetry(View view) {
					// A retry raises the alarm again with the same driver.
					raiseAlert(driverId);
				}
			});
			// The alarm goes up as soon as the screen opens, not on a tap.
			raiseAlert(driverId);
		} else {
			textViewTitle.setText(R.string.send_ride_status);
			textViewMessage.setText(R.string.send_ride_status_message);
			buttonAction.setText(R.string.send);
			apiEmergency = new ApiEmergency(this, new Answer(R.string.send_ride_status_failed) {
				@Override
				public void onSuccess(String message) {
					textViewMessage.setText(message);
					// Once the status is sent, the button is hidden so it cannot be sent again
					// from this screen.
					buttonAction.setVisibility(View.GONE);
				}

				@Override
				public void onRetry(View view) {
					apiEmergency.sendRideStatus(engagementId);
				}
			});
			// The status is sent only when the rider taps.
			buttonAction.setOnClickListener(view -> apiEmergency.sendRideStatus(engagementId));
		}
	}

	private void raiseAlert(String driverId) {
		// This is shown before every attempt, retries included, until an answer replaces it.
		textViewMessage.setText(R.string.emergency_mode_activating);
		apiEmergency.raiseAlert(engagementId, driverId);
	}

	/** A call that did not succeed leaves its failure message on the screen. */
	private abstract class Answer implements ApiEmergency.Callback {
		/**
		 * A string resource id, shown both on failure and when no retry is made.
		 */
		private final int failureMessage;

		Answer(int failureMessage) {
			this.failureMessage = failureMessage;
		}

		@Override
		public void onFailure() {
			textViewMessage.setText(failureMessage);
		}

		@Override
		public void onNoRetry(View view) {
			textViewMessage.setText(failureMessage);
		}
	}

}
