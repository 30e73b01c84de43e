package product.clicklabs.jugnoo.retrofit.model;

import com.mimevo.feed.models.FeedCommonResponse;

/**
 * The answer of /customer/upload_document and /customer/delete_document: so far only the common
 * status fields (flag, message, error) of FeedCommonResponse.
 */
public class UploadDocumentResponse extends FeedCommonResponse {
}
