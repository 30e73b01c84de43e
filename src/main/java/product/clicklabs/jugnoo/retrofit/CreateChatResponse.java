/*
 * Gson model for the create_chat and post_message replies, adding the chat's channel_id and a
 * nested fugu_data object to FeedCommonResponse.
 */
package product.clicklabs.jugnoo.retrofit;

import com.google.gson.annotations.SerializedName;
import com.mimevo.feed.models.FeedCommonResponse;

import java.util.ArrayList;

public class CreateChatResponse extends FeedCommonResponse {



    @SerializedName("channel_id")
    private String channelId;

    @SerializedName("fugu_data")
    private CreateChatFuguData fuguData;

    public String getChannelId () {
        return channelId;
    }

    public CreateChatFuguData getFuguData() {
        return fuguData;
    }


    /**
     * A non-static inner class with no accessors, so its two parsed fields cannot be read from
     * outside it.
     */
    public class CreateChatFuguData{


        @SerializedName("transaction_id")
        private String transactionId;

        @SerializedName("tags")
        private ArrayList<String> tags;

    }
}
