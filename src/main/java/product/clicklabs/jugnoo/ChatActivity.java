/*
 * Shows the rider's chat for the current engagement and sends the rider's messages. Each onResume
 * calls openChat, whose answer gives the channel id and the full message list. sendMessage needs
 * that channel id, and its answer goes through the same ChatCallback. So after every request the
 * list shown is rebuilt from the server's messages.
 */
package product.clicklabs.jugnoo;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import product.clicklabs.jugnoo.apis.ScreenApiCallback;
import product.clicklabs.jugnoo.retrofit.CreateChatResponse;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.utils.DialogPopup;
import production.movex.customer.R;
import retrofit.client.Response;

/**
 * The rider's chat with the driver of the ride going on (Data.autoData's engagement): the messages
 * so far, fetched each time the screen shows, and the rider's own sent.
 */
public class ChatActivity extends AppCompatActivity {

	/**
	 * The adapter is built over this very list, so the callback changes it in place and then
	 * notifies the adapter rather than replacing it.
	 */
	private final ArrayList<String> messages = new ArrayList<>();
	private ArrayAdapter<String> messagesAdapter;
	private EditText editTextMessage;
	private String channelId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		messagesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, messages);
		((ListView) findViewById(R.id.listViewMessages)).setAdapter(messagesAdapter);
		editTextMessage = findViewById(R.id.editTextMessage);
		findViewById(R.id.imageViewBack).setOnClickListener(view -> finish());
		findViewById(R.id.buttonSend).setOnClickListener(view -> sendMessage());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching on every resume refreshes the messages each time the rider comes back to the
		// screen, not only when the screen is first created.
		openChat();
	}

	private void openChat() {
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		params.put("engagement_id", Data.autoData.getEngagementId());
		DialogPopup.showLoadingDialog(this, getString(R.string.loading));
		RestClient.getApiService().createChat(params, new ChatCallback(this::openChat));
	}

	private void sendMessage() {
		String message = editTextMessage.getText().toString().trim();
		// A tap with blank text, or before the first openChat answer has set channelId, sends
		// nothing.
		if (message.isEmpty() || channelId == null) {
			return;
		}
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		params.put("channel_id", channelId);
		params.put("message", message);
		RestClient.getApiService().postChatMessage(params, new ChatCallback(this::sendMessage) {
			@Override
			public void onComplete(CreateChatResponse answer, Response response) throws JSONException {
				// The input is cleared in the answer's handler, before super rebuilds the list
				// from the server's messages.
				editTextMessage.setText("");
				super.onComplete(answer, response);
			}
		});
	}

	/** Shows the chat's messages as the server answers them, the rider's and the driver's. */
	private class ChatCallback extends ScreenApiCallback<CreateChatResponse> {

		ChatCallback(Runnable retry) {
			super(ChatActivity.this, retry);
		}

		@Override
		public void onComplete(CreateChatResponse answer, Response response) throws JSONException {
			channelId = answer.getChannelId();
			JSONArray sent = json(response).getJSONArray("messages");
			messages.clear();
			for (int i = 0; i < sent.length(); i++) {
				JSONObject message = sent.getJSONObject(i);
				// Only a from value of "driver" is labelled as the driver's; any other value is
				// shown as the rider's.
				messages.add(getString("driver".equals(message.getString("from")) ? R.string.chat_from_driver : R.string.chat_from_you,
						message.getString("message")));
			}
			messagesAdapter.notifyDataSetChanged();
		}
	}
}
