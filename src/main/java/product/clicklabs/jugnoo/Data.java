package product.clicklabs.jugnoo;

import product.clicklabs.jugnoo.datastructure.AutoData;
import product.clicklabs.jugnoo.datastructure.UserData;

/**
 * The session held in memory: filled by the sign-in, emptied on logout.
 */
public class Data {

	public static UserData userData;
	public static AutoData autoData;

	public static void clearDataOnLogout() {
		userData = null;
		autoData = null;
	}
}
