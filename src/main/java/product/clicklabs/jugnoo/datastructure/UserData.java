package product.clicklabs.jugnoo.datastructure;

/**
 * The signed-in user, as the sign-in answer describes them.
 */
public class UserData {

	public String accessToken;
	public String userId;
	public String userIdentifier;
	public String phoneNo;

	public UserData(String accessToken, String userId, String userIdentifier, String phoneNo) {
		this.accessToken = accessToken;
		this.userId = userId;
		this.userIdentifier = userIdentifier;
		this.phoneNo = phoneNo;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getUserId() {
		return userId;
	}
}
