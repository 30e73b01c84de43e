package com.jugnoo.pay.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import product.clicklabs.jugnoo.Data;
import production.movex.customer.R;

/**
 * The app's own pay service (UPI), opened from a checkout to set the rider's account up: it tells
 * whether the rider has a UPI address with it. With go_back 1 its back leads back to the checkout.
 */
public class MainActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_main);
		// Only a has_vpa of exactly 1 counts; with no pay data the rider gets the text for having
		// no UPI address.
		boolean hasVpa = Data.getPayData() != null && Data.getPayData().getPay().getHasVpa() == 1;
		((TextView) findViewById(R.id.textViewPayState)).setText(hasVpa ? getString(R.string.pay_account_with_vpa)
				: getString(R.string.pay_account_without_vpa, getString(R.string.app_name)));
		findViewById(R.id.buttonBack).setOnClickListener(v -> {
			// With go_back 1 only this screen closes, so the checkout shows again; otherwise
			// finishAffinity also closes the activities below it in this task.
			if (getIntent().getIntExtra("go_back", 0) == 1) {
				finish();
			} else {
				finishAffinity();
			}
		});
	}
}
