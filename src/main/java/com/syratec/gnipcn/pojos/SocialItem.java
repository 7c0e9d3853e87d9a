/*
 * Plain holder for one stored social item. id, tenantId, profileId and groupId are fixed by the
 * constructor, eighteen fields can be set afterwards, and the rest have getters only. Nothing is
 * validated: each setter stores what it gets, null included.
 */
package com.syratec.gnipcn.pojos;

/**
 * One social item: an activity as stored for one profile of one tenant ('socialitems' and
 * 'socialitemsdata').
 */
public class SocialItem{

	/**
	 * The key that RabbitCommunicationService prints when it logs the notification of this item.
	 */
	private String id							= null;
	private String tenantId						= null;
	/**
	 * RabbitCommunicationService looks up the cached GnipProfile by this id to set the freedom
	 * flag of the item's notification.
	 */
	private String profileId					= null;
	private String groupId						= null;
	// the id the network gives the post
	private String socialItemId					= null;
	private String personId						= null;
	private String url							= null;
	private String title						= null;
	private String text							= null;
	/**
	 * No setter writes publicationId or authorId, so their getters return null on every instance.
	 */
	private String publicationId				= null;
	private String author						= null;
	private String authorAccount				= null;
	private String authorId						= null;
	// epoch seconds
	private long datePublished					= 0;
	private int mediatype						= 0;
	/**
	 * Boxed, but with no setter it stays 0, as relevancy does, so unboxing these getters cannot
	 * fail on null.
	 */
	private Integer influenceScore				= 0;
	private Integer relevancy					= 0;
	/**
	 * Held as a String here, unlike the long id kept in AgentData.
	 */
	private String workedById					= null;
	/**
	 * dispositionId, resDate, sentiment, likeCount and favorite have no setter either, so they
	 * always read 0.
	 */
	private int dispositionId					= 0;
	private int wasResponded					= 0;
	private long resDate						= 0;
	private String source						= null;
	private int sentiment						= 0;
	/**
	 * topicId, linkURL, description, place, parentId, contentId and telligentContainerId likewise
	 * have no setter and stay null.
	 */
	private String topicId						= null;
	private String language						= null;
	private String pictureURL					= null;
	private String linkURL						= null;
	private String linkCaption					= null;
	private String iconURL						= null;
	private int likeCount						= 0;
	private String description					= null;
	private String place						= null;
	private String videoURL						= null;
	private String parentId						= null;
	private int retweet							= 0;
	private int favorite						= 0;
	private String contentId					= null;
	private String telligentContainerId			= null;

	/**
	 * The only way to set the four identity fields; no argument is checked, so null ids are kept
	 * as given.
	 */
	public SocialItem(String id, String tenantId, String profileId, String groupId){
		this.id			= id;
		this.tenantId	= tenantId;
		this.profileId	= profileId;
		this.groupId	= groupId;
	}

	/**
	 * Getters
	 */
	public String getId() { return this.id; }
	public String getTenantId() { return this.tenantId; }
	public String getProfileId() { return this.profileId; }
	public String getGroupId() { return this.groupId; }
	public String getSocialItemId() { return this.socialItemId; }
	public String getPersonId() { return this.personId; }
	public String getUrl() { return this.url; }
	public String getTitle() { return this.title; }
	public String getText() { return this.text; }
	public String getPublicationId() { return this.publicationId; }
	public String getAuthor() { return this.author; }
	public String getAuthorAccount() { return this.authorAccount; }
	public String getAuthorId() { return this.authorId; }
	/**
	 * Reads 0 until setDatePublished runs, and a caller cannot tell that 0 apart from the epoch
	 * itself.
	 */
	public long getDatePublished() { return this.datePublished; }
	public int getMediatype() { return this.mediatype; }
	public Integer getInfluenceScore() { return this.influenceScore; }
	public Integer getRelevancy() { return this.relevancy; }
	public String getWorkedById() { return this.workedById; }
	public int getDispositionId() { return this.dispositionId; }
	public int getWasResponded() { return this.wasResponded; }
	public long getResDate() { return this.resDate; }
	public String getSource() { return this.source; }
	public int getSentiment() { return this.sentiment; }
	public String getTopicId() { return this.topicId; }
	public String getLanguage() { return this.language; }
	public String getPictureURL() { return this.pictureURL; }
	public String getLinkURL() { return this.linkURL; }
	public String getLinkCaption() { return this.linkCaption; }
	public String getIconURL() { return this.iconURL; }
	public int getLikeCount() { return this.likeCount; }
	public String getDescription() { return this.description; }
	public String getPlace() { return this.place; }
	public String getVideoURL() { return this.videoURL; }
	public String getParentId() { return this.parentId; }
	public int getRetweet() { return this.retweet; }
	public int getFavorite() { return this.favorite; }
	public String getContentId() { return this.contentId; }
	public String getTelligentContainerId() { return this.telligentContainerId; }

	/**
	 * Setters
	 */
	public void setSocialItemId(String value) { this.socialItemId = value; }
	/**
	 * Each setter overwrites without a check, so a second call replaces the earlier value.
	 */
	public void setPersonId(String value) { this.personId = value; }
	public void setUrl(String value) { this.url = value; }
	public void setTitle(String value) { this.title = value; }
	public void setText(String value) { this.text = value; }
	public void setAuthor(String value) { this.author = value; }
	public void setAuthorAccount(String value) { this.authorAccount = value; }
	public void setDatePublished(long value) { this.datePublished = value; }
	public void setMediatype(int value) { this.mediatype = value; }
	public void setWorkedById(String value) { this.workedById = value; }
	public void setWasResponded(int value) { this.wasResponded = value; }
	public void setSource(String value) { this.source = value; }
	public void setLanguage(String value) { this.language = value; }
	public void setPictureURL(String value) { this.pictureURL = value; }
	public void setLinkCaption(String value) { this.linkCaption = value; }
	public void setIconURL(String value) { this.iconURL = value; }
	public void setVideoURL(String value) { this.videoURL = value; }
	public void setRetweet(int value) { this.retweet = value; }
}
