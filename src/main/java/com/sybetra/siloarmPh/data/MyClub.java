package com.sybetra.siloarmPh.data;

/**
 * One club of the club list. The constructor stores each argument unchanged, null included.
 */
public class MyClub {
	private String clubId = "";
	private String clubName = "";
	private String clubCode = "";
	private String clubIdx = "";
	private String myClubId = "";

	public MyClub(String clubId, String clubName, String clubCode, String clubIdx, String myClubId) {
		this.clubId = clubId;
		this.clubName = clubName;
		this.clubCode = clubCode;
		this.clubIdx = clubIdx;
		this.myClubId = myClubId;
	}

	public String getClubId() {
		return clubId;
	}
	public String getClubName() {
		return clubName;
	}
	public String getClubCode() {
		return clubCode;
	}
}
