package product.clicklabs.jugnoo.datastructure;

import com.google.gson.annotations.SerializedName;

/**
 * The in-app campaigns as the server's answers give them ("campaigns"): the campaign on offer,
 * which the rider avails from the home screen, and the one availed on the map, which the rider
 * can cancel; null when there is none.
 */
public class Campaigns {

	/**
	 * Either campaign may be null on its own, so check each before use.
	 */
	@SerializedName("current_campaign")
	private Campaign currentCampaign;
	@SerializedName("map_campaign")
	private Campaign mapCampaign;

	public Campaign getCurrentCampaign() {
		return currentCampaign;
	}

	public Campaign getMapCampaign() {
		return mapCampaign;
	}

	public static class Campaign {

		/**
		 * An int, so a missing campaign_id reads as 0.
		 */
		@SerializedName("campaign_id")
		private int campaignId;
		@SerializedName("title")
		private String title;

		public int getCampaignId() {
			return campaignId;
		}

		public String getTitle() {
			return title;
		}
	}
}
