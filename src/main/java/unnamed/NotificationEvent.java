/*
 * Data holder for one notification: ticker, title and content text, thread and timing, counts,
 * address, picture path, footer and participant and caption types. The constructors chain into two
 * base forms. Ticker and content text always pass through the HTML-stripping setters. The type
 * field ends up 1 in the picture-path forms and 0 in the count-and-type form without a picture.
 */
package unnamed;

public class NotificationEvent {

	private int type;
	private String tickerText;
	private String titleText;
	private String contentText;
	private String picturePath;
	private String footer;
	private String extraText;
	private String address;
	private String detail;

	private long threadId = -1;
	private long startTime = -1;
	private long timestamp;
	private int event;
	private int count;
	private long duration;
	private long targetUserId;

	private CommunicationsRequest.CaptionType kind;
	private CommunicationsRequest.ParticipantType payload;

	public NotificationEvent(long threadId, long startTime, String contentText, int count,
			CommunicationsRequest.ParticipantType payload) {
		// This form stores its contentText argument as picturePath and its count argument as
		// event, so the contentText and count fields stay unset and type is 1.
		this.threadId = threadId;
		this.startTime = startTime;
		this.picturePath = contentText;
		this.event = count;
		this.type = 1;
		this.payload = payload;

	}
	
	public NotificationEvent(long threadId, long startTime, String contentText, int count,
			String extraText, CommunicationsRequest.ParticipantType payload) {
		this(threadId, startTime, contentText, count, payload);
		this.extraText = extraText;

	}

	public NotificationEvent(String tickerText, String titleText, String contentText, long threadId, long startTime,
			long timestamp, int count,  String address, CommunicationsRequest.ParticipantType payload, String footer) {
		// Ticker and content go through the setters so their HTML is stripped; the title and
		// footer are stored as given. type and event keep their default of 0.
		super();
		this.setTickerText(tickerText);
		this.setContentText(contentText);
		this.footer = footer;
		this.titleText = titleText;
		this.threadId = threadId;
		this.startTime = startTime;
		this.timestamp = timestamp;
		this.count = count;
		this.address = address;
		this.payload = payload;

	}

	public NotificationEvent(String tickerText, String titleText, String contentText, long threadId, long startTime,
			long timestamp, int count, String address,
			CommunicationsRequest.ParticipantType payload, String extraText, String footer) {

		this(tickerText, titleText, contentText, threadId, startTime, timestamp, count, address, payload, footer);

		this.extraText = extraText;
	}

	public NotificationEvent(String tickerText, String titleText, String contentText, long threadId, long startTime,
			int count, long timestamp, int type, String address, CommunicationsRequest.ParticipantType payload, String footer) {

		// The type argument is passed into the delegate's count position, so the count field
		// receives type and event receives count. For example, count 3 and type 2 give count 2,
		// event 3 and type 0.
		this(tickerText, titleText, contentText, threadId, startTime, timestamp, type, address, payload, footer);

		this.event = count;
		this.type = 0;

	}

	public NotificationEvent(String tickerText, String titleText, String contentText, long threadId, long startTime,
			int count, long timestamp, int type, String picturePath, String address,
			CommunicationsRequest.ParticipantType payload, String footer) {

		// This uses the same argument swap as the constructor above, but it also keeps the picture
		// path and sets type to 1.
		this(tickerText, titleText, contentText, threadId, startTime, timestamp, type, address, payload, footer);

		this.event = count;
		this.picturePath = picturePath;
		this.type = 1;
	}


	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTickerText() {
		
		return tickerText;
	}

	public void setTickerText(String tickerText) {
		// Stripping happens on set, so getTickerText returns text that is already stripped.
		this.tickerText = IoUtils.GeneralUtils.stripHtml(tickerText);

	}

	public String getTitleText() {
		return titleText;
	}

	public void setTitleText(String titleText) {
		this.titleText = titleText;
	}

	public String getContentText() {
		return contentText;
	}

	public void setContentText(String contentText) {
		this.contentText = IoUtils.GeneralUtils.stripHtml(contentText);

	}

	public String getPicturePath() {
		return picturePath;
	}

	public void setPicturePath(String picturePath) {
		this.picturePath = picturePath;
	}

	/**
	 * @return the threadId
	 */
	public long getThreadId() {
		return threadId;
	}

	/**
	 * @return the startTime
	 */
	public long getStartTime() {
		return startTime;
	}

	public int getEvent() {
		return event;
	}

	public void setEvent(int event) {
		this.event = event;
	}

	/**
	 * @return the timestamp, formatted
	 */
	public String getFormattedTimestamp() {
		// The raw millisecond timestamp is formatted by IoUtils.TimeFormat on each call; nothing
		// is cached.
		return IoUtils.TimeFormat.formatFullTimestamp(timestamp);
	}

	/**
	 * @return the timestamp
	 */
	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * @return the count
	 */
	public int getCount() {
		return count;
	}

	/**
	 * @return the address
	 */
	public String getAddress() {
		return address;
	}

	public void setKind(CommunicationsRequest.CaptionType kind) {
		this.kind = kind;
	}

	/**
	 * @return the kind
	 */
	public CommunicationsRequest.CaptionType getKind() {
		return kind;
	}

	public void setDetail(String detail) {
		this.detail = detail;

	}

	public String getDetail() {

		return detail;
	}

	/**
	 * @return the duration
	 */
	public long getDuration() {
		return duration;
	}

	/**
	 * @param duration the duration to set
	 */
	public void setDuration(long duration) {
		this.duration = duration;
	}

	public String getExtraText() {
		return extraText;
	}

	public void setExtraText(String extraText) {
		this.extraText = extraText;
	}

	/** The account a chatagram notification is about. */
	public void setTargetUserId(long targetUserId) {
		this.targetUserId = targetUserId;
	}

	public void setFooter(String footer) {
		this.footer = footer;
		
	}
	

	public String getFooter() {

		return footer;
	}

	@Override
	public String toString() {
		// Only the main fields are listed; footer, extraText, detail, kind, payload, startTime and
		// duration are not included.
		return "NotificationEvent [type=" + type + ", event=" + event + ", tickerText=" + tickerText + ", titleText="
				+ titleText + ", contentText=" + contentText 
				+ ", address=" + address + ", count=" + count + ", threadId=" + threadId + ", timestamp=" + timestamp
				+ ", picturePath=" + picturePath + "]";
	}

	/**
	 * @return the payload
	 */
	public CommunicationsRequest.ParticipantType getPayload() {
		return payload;
	}

}
