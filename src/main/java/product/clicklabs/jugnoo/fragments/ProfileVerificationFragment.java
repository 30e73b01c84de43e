/*
 * Lists the documents the server expects for the rider's profile, each with its state, and uploads
 * a gallery photo for the row the rider taps. onCreateView binds the list to rows and starts
 * fetchDocuments. Each answer rebuilds rows and docTypes side by side, so a row's position is also
 * its document type's index. A tap stores that type in docTypeChosen before the picker opens.
 * onActivityResult reads the picked image into memory and passes it to uploadDocument, whose
 * success fetches the list again so the new state shows.
 */
package product.clicklabs.jugnoo.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import product.clicklabs.jugnoo.Constants;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.apis.ScreenApiCallback;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.retrofit.model.FetchDocumentResponse;
import product.clicklabs.jugnoo.retrofit.model.UploadDocumentResponse;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Utils;
import production.movex.customer.R;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedString;

/**
 * The verification of the rider's profile: the documents the server asks for with the state of
 * each (customer/fetch_documents); a document tapped is uploaded as a photo from the gallery
 * (customer/upload_document).
 */
public class ProfileVerificationFragment extends Fragment {

	/**
	 * Lets onActivityResult tell the picker's answer from any other result.
	 */
	private static final int REQUEST_CODE_PHOTO = 1;

	/**
	 * rows and docTypes are filled in the same loop, so index i in each describes the same
	 * document; both stay final because the adapter holds rows itself.
	 */
	private final ArrayList<String> rows = new ArrayList<>();
	private final ArrayList<Integer> docTypes = new ArrayList<>();
	private ArrayAdapter<String> adapter;
	/**
	 * Carries the tapped document's type across the picker round trip to onActivityResult.
	 */
	private int docTypeChosen;

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_profile_verification, container, false);
		// An ArrayAdapter built on a list uses that list directly, so fetchDocuments can clear and
		// refill rows and then only needs notifyDataSetChanged.
		adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, rows);
		ListView listViewDocuments = rootView.findViewById(R.id.listViewDocuments);
		listViewDocuments.setAdapter(adapter);
		listViewDocuments.setOnItemClickListener((parent, view, position, id) -> {
			// The position indexes docTypes because each row was added together with its type.
			docTypeChosen = docTypes.get(position);
			startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_CODE_PHOTO);
		});
		fetchDocuments();
		return rootView;
	}

	private void fetchDocuments() {
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		// The callback is given fetchDocuments itself, so any rerun it makes repeats this same
		// request.
		RestClient.getApiService().fetchCustomerDocuments(params, new ScreenApiCallback<FetchDocumentResponse>(requireActivity(), this::fetchDocuments) {
			@Override
			public void onComplete(FetchDocumentResponse answer, Response response) throws JSONException {
				// The document list is read from the raw body through json(response), not from the
				// parsed answer object.
				JSONArray documents = json(response).getJSONArray("documents");
				// Both lists are cleared together, so a refresh replaces the rows instead of
				// appending and their indexes stay aligned.
				rows.clear();
				docTypes.clear();
				for (int i = 0; i < documents.length(); i++) {
					JSONObject document = documents.getJSONObject(i);
					docTypes.add(document.getInt("doc_type_num"));
					rows.add(getString(R.string.document_state_format, document.getString("doc_type_text"),
							getString(stateOf(document.getInt("status")))));
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Any status other than NOT_UPLOADED or REJECTED, including one not known here, shows as
	 * uploaded.
	 */
	private static int stateOf(int status) {
		if (status == Constants.DocStatuses.NOT_UPLOADED.getStatus()) {
			return R.string.document_not_uploaded;
		} else if (status == Constants.DocStatuses.REJECTED.getStatus()) {
			return R.string.document_rejected;
		}
		return R.string.document_uploaded;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker, or a result without a content URI, uploads nothing.
		if (requestCode == REQUEST_CODE_PHOTO && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
			// If openInputStream gives null, in.read throws NullPointerException, which the
			// RuntimeException catch turns into the same toast; the stream is closed on every
			// path.
			try (InputStream in = requireContext().getContentResolver().openInputStream(data.getData())) {
				ByteArrayOutputStream photo = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				// Copies in 8 KB chunks until read returns -1, so the whole image ends up in
				// memory before upload.
				for (int read; (read = in.read(buffer)) != -1; ) {
					photo.write(buffer, 0, read);
				}
				uploadDocument(docTypeChosen, photo.toByteArray());
			} catch (IOException | RuntimeException e) {
				Utils.showToast(requireContext(), getString(R.string.photo_not_read));
			}
		}
	}

	/**
	 * Sends a multipart form with three parts; the retry lambda captures docType and the same byte
	 * array, so a rerun uploads exactly what was picked.
	 */
	private void uploadDocument(int docType, byte[] photo) {
		MultipartTypedOutput upload = new MultipartTypedOutput();
		upload.addPart("access_token", new TypedString(Data.userData.accessToken));
		upload.addPart("doc_type_num", new TypedString(String.valueOf(docType)));
		upload.addPart("image", new TypedByteArray("image/*", photo));
		DialogPopup.showLoadingDialog(requireActivity(), getString(R.string.loading));
		RestClient.getApiService().uploadCustomerDocument(upload, new ScreenApiCallback<UploadDocumentResponse>(requireActivity(),
				() -> uploadDocument(docType, photo)) {
			@Override
			public void onComplete(UploadDocumentResponse answer, Response response) {
				Utils.showToast(requireContext(), answer.getMessage());
				// Fetches the list again so the uploaded document's new state replaces the old
				// row.
				fetchDocuments();
			}
		});
	}
}
