package product.clicklabs.jugnoo.support;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.Utils;
import production.movex.customer.R;

/**
 * Support by e-mail: the rider writes a subject and a message, and the mail app opens with them
 * addressed to support (the server's "support_email", else the app's).
 */
public class SupportMailActivity extends AppCompatActivity {

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_support_mail);
		EditText etSubject = findViewById(R.id.etSubject);
		EditText etMessage = findViewById(R.id.etMessage);
		findViewById(R.id.btnSendMail).setOnClickListener(view -> {
			// The server's address saved in Prefs takes precedence over the app's own.
			String address = Prefs.with(this).getString("support_email", getString(R.string.support_email));
			Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address))
					.putExtra(Intent.EXTRA_SUBJECT, etSubject.getText().toString())
					.putExtra(Intent.EXTRA_TEXT, etMessage.getText().toString());
			// finish only after the mail app opened, so the rider's subject and message survive a
			// failure.
			try {
				startActivity(mail);
				finish();
			} catch (ActivityNotFoundException e) {
				Utils.showToast(this, getString(R.string.no_mail_app));
			}
		});
	}
}
