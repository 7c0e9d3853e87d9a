package com.syratec.gnipcn.beans.other;

/**
 * What the database already holds about an author, as the "author-extra-info" JSON that
 * AuthorConceptDQLDAO builds; the field names are its keys.
 */
public class AuthorExtraInfo {

	private String firstname		= null;
	private String lastName			= null;
	private String email			= null;
	/**
	 * influenceScore is text here, while the spam and enterprise scores are ints that default to
	 * 0.
	 */
	private String influenceScore	= null;
	private int spamScore			= 0;
	private int enterpriseScore		= 0;
	// 0 unknown, 1 male, 2 female
	private int gender				= 0;
	/**
	 * birthday is text here, unlike the long birthday AuthorManager reads.
	 */
	private String birthday			= null;
	private String timezone			= null;
	private String locale			= null;
	private String bio				= null;

	public String getEmail() {
		return email;
	}
	public int getSpamScore() {
		return spamScore;
	}
	public int getEnterpriseScore() {
		return enterpriseScore;
	}
	public int getGender() {
		return gender;
	}
	public String getBirthday() {
		return birthday;
	}
	public String getBio() {
		return bio;
	}
}
