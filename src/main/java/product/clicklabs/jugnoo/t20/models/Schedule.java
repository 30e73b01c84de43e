package product.clicklabs.jugnoo.t20.models;

import com.google.gson.annotations.SerializedName;

/**
 * The T20 cricket match a ride's answer may carry ("schedule"): the rider may predict its winner
 * during the ride (T20Dialog). The home screen passes it on to the assigned driver's info.
 */
public class Schedule {

	/**
	 * Sent back as schedule_id with the pick. Gson leaves a missing id at 0 and a missing team
	 * null; T20Ops then skips the dialog.
	 */
	@SerializedName("schedule_id")
	private int scheduleId;
	@SerializedName("team_1")
	private Team team1;
	@SerializedName("team_2")
	private Team team2;

	public int getScheduleId() {
		return scheduleId;
	}

	public Team getTeam1() {
		return team1;
	}

	public Team getTeam2() {
		return team2;
	}

	/** One side of the match. */
	public static class Team {
		@SerializedName("team_id")
		private int teamId;
		@SerializedName("name")
		private String name;

		public int getTeamId() {
			return teamId;
		}

		public String getName() {
			return name;
		}
	}
}
