/*
 * Collects a damage description and an optional gallery photo for the engagement of the current
 * ride, and posts them as one multipart request. The picked photo is first copied into the app
 * cache and previewed. Submitting checks the description, adds the photo part only when a copy
 * exists, and closes the screen once the server reports completion. A refused report shows the
 * server's error unless the shared trivial-error check handles it, and a lost connection offers a
 * retry that rebuilds the request from the current field.
 */
package product.clicklabs.jugnoo.rentals.damagereport;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.mimevo.feed.models.FeedCommonResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.SplashNewActivity;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.datastructure.DialogErrorType;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Utils;
import production.movex.customer.R;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

/**
 * Opened from the rental ride screen: the rider tells what is damaged on the bike of the ride
 * going on (Data.autoData's engagement), with a photo from the gallery if they wish, and sends it.
 * Once the server has taken the report the screen closes.
 */
public class DamageReportActivity extends AppCompatActivity {

	/**
	 * Ties the gallery pick started from the add-photo button to its result in onActivityResult.
	 */
	private static final int REQUEST_CODE_PHOTO = 1;

	private EditText etDamageDescription;
	private ImageView ivDamagePhoto;
	/** The photo picked, copied into the cache; null until one is picked. */
	private File photo;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_damage_report);
		etDamageDescription = findViewById(R.id.etDamageDescription);
		ivDamagePhoto = findViewById(R.id.ivDamagePhoto);
		findViewById(R.id.btnAddPhoto).setOnClickListener(view -> startActivityForResult(
				new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_CODE_PHOTO));
		findViewById(R.id.btnSubmitReport).setOnClickListener(view -> submitReport());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
			// Every pick is copied to the same cache file name, so a new pick replaces the earlier
			// copy.
			File copy = new File(getCacheDir(), "damage_report_photo");
			try (InputStream in = getContentResolver().openInputStream(data.getData());
				 OutputStream out = new FileOutputStream(copy)) {
				byte[] buffer = new byte[8192];
				// Copies in 8 KB chunks until read returns -1 at the end of the stream.
				for (int read; (read = in.read(buffer)) != -1; ) {
					out.write(buffer, 0, read);
				}
				// photo is assigned only once the whole stream has been copied.
				photo = copy;
				ivDamagePhoto.setImageBitmap(BitmapFactory.decodeFile(copy.getPath()));
				ivDamagePhoto.setVisibility(View.VISIBLE);
			} catch (IOException | RuntimeException e) {
				Utils.showToast(this, getString(R.string.photo_not_read));
			}
		}
	}

	private void submitReport() {
		// The description is trimmed, so one made only of spaces counts as empty and nothing is
		// sent.
		String description = etDamageDescription.getText().toString().trim();
		if (TextUtils.isEmpty(description)) {
			etDamageDescription.setError(getString(R.string.describe_the_damage));
			return;
		}
		MultipartTypedOutput report = new MultipartTypedOutput();
		report.addPart("access_token", new TypedString(Data.userData.accessToken));
		report.addPart("engagement_id", new TypedString(Data.autoData.getEngagementId()));
		report.addPart("description", new TypedString(description));
		// Without a picked photo, the request carries only the three text parts.
		if (photo != null) {
			report.addPart("image", new TypedFile("image/*", photo));
		}
		DialogPopup.showLoadingDialog(this, getString(R.string.loading));
		RestClient.getApiService().insertDamageReport(report, new Callback<FeedCommonResponse>() {
			@Override
			public void success(FeedCommonResponse answer, Response response) {
				DialogPopup.dismissLoadingDialog();
				if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == answer.getFlag()) {
					// An empty server message falls back to the local damage_reported text before
					// the screen finishes.
					Utils.showToast(DamageReportActivity.this, TextUtils.isEmpty(answer.getMessage())
							? getString(R.string.damage_reported) : answer.getMessage());
					finish();
				} else if (!SplashNewActivity.checkIfTrivialAPIErrors(DamageReportActivity.this,
						answer.getFlag(), answer.getError(), answer.getMessage())) {
					// Reached only when the flag is not a completion and the trivial-error check
					// did not handle it.
					DialogPopup.alertPopup(DamageReportActivity.this, "", answer.getError());
				}
			}

			@Override
			public void failure(RetrofitError error) {
				DialogPopup.dismissLoadingDialog();
				DialogPopup.dialogNoInternet(DamageReportActivity.this, DialogErrorType.CONNECTION_LOST,
						new Utils.AlertCallBackWithButtonsInterface() {
							@Override
							public void positiveClick(View view) {
								// A retry calls submitReport again, so the description is re-read
								// and the request is rebuilt from scratch.
								submitReport();
							}

							@Override
							public void negativeClick(View view) {
							}
						});
			}
		});
	}
}
