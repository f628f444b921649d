/*
 * Holds one mail or reply and moves it between components as a Parcel. writeToParcel writes eleven
 * strings, two longs, four flags as ints, the attachment list and the author. createFromParcel
 * reads that same sequence into a new MailVo. The nested MailAttachmentVo and ContactVo entries
 * are written and rebuilt by their own Parcelable code. A field added to the class must go into
 * both methods at the same position, or every later read shifts.
 */
package com.hs.ttmail.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Parcelable mail or reply. latitude and longitude are kept as the server's text; the location
 * a reply carries also travels as a type "100" entry of attachments.
 */
public class MailVo implements Parcelable {
	/**
	 * pmid: 所属会话(首封信件)的ID
	 * from: 来源
	 * adder: 是否为会话的跟随人添加
	 * meta: 附加信息
	 */
	private String pmid;
	private String id;
	private String title;
	private String content;
	private String from;
	private String type;
	/**
	 * The coordinates are kept as text exactly as received, and nothing in this class parses them.
	 * A malformed value therefore fails only where a caller converts it to a number.
	 */
	private String longitude;
	private String latitude;
	private String address;
	private String cityCode;
	private String meta;
	private long ctime;
	private long utime;
	/**
	 * The four flags default to false and cross the Parcel as the int 1 or 0; any non-zero int
	 * reads back as true.
	 */
	private boolean adder;
	private boolean starMail;
	private boolean trashMail;
	private boolean uploadFailed;
	/**
	 * The list object is shared: getAttachments returns the same list passed to setAttachments, so
	 * a change made through either one shows in both.
	 */
	private List<MailAttachmentVo> attachments;
	private ContactVo author;
	
	/**
	 * Fields start as null, 0 or false. createFromParcel fills them directly, not through the
	 * setters.
	 */
	public MailVo() {
	}
	
	public String getPmid() {
		return pmid;
	}

	public void setPmid(String pmid) {
		this.pmid = pmid;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public long getCtime() {
		return ctime;
	}

	public void setCtime(long ctime) {
		this.ctime = ctime;
	}

	public long getUtime() {
		return utime;
	}

	public void setUtime(long utime) {
		this.utime = utime;
	}

	public boolean isAdder() {
		return adder;
	}

	public void setAdder(boolean adder) {
		this.adder = adder;
	}

	public boolean isStarMail() {
		return starMail;
	}

	public void setStarMail(boolean starMail) {
		this.starMail = starMail;
	}

	public boolean isTrashMail() {
		return trashMail;
	}

	public void setTrashMail(boolean trashMail) {
		this.trashMail = trashMail;
	}

	public boolean isUploadFailed() {
		return uploadFailed;
	}

	public void setUploadFailed(boolean uploadFailed) {
		this.uploadFailed = uploadFailed;
	}

	public List<MailAttachmentVo> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<MailAttachmentVo> attachments) {
		this.attachments = attachments;
	}

	public ContactVo getAuthor() {
		return author;
	}

	public void setAuthor(ContactVo author) {
		this.author = author;
	}

	public void setMeta(String meta) {
		this.meta = meta;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Write order must match createFromParcel exactly.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(pmid);
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(content);
		dest.writeString(from);
		dest.writeString(type);
		dest.writeString(longitude);
		dest.writeString(latitude);
		dest.writeString(address);
		dest.writeString(cityCode);
		dest.writeString(meta);
		dest.writeLong(ctime);
		dest.writeLong(utime);
		dest.writeInt(adder ? 1 : 0);
		dest.writeInt(starMail ? 1 : 0);
		dest.writeInt(trashMail ? 1 : 0);
		dest.writeInt(uploadFailed ? 1 : 0);
		// A null list or author reads back as null.
		dest.writeTypedList(attachments);
		dest.writeParcelable(author, flags);
	}
	
	public static final Parcelable.Creator<MailVo> CREATOR = new Parcelable.Creator<MailVo>() {
		
		public MailVo[] newArray(int size) {
			return new MailVo[size];
		}
		
		public MailVo createFromParcel(Parcel source) {
			MailVo model = new MailVo();
			model.pmid = source.readString();
			model.id = source.readString();
			model.title = source.readString();
			model.content = source.readString();
			model.from = source.readString();
			model.type = source.readString();
			model.longitude = source.readString();
			model.latitude = source.readString();
			model.address = source.readString();
			model.cityCode = source.readString();
			model.meta = source.readString();
			model.ctime = source.readLong();
			model.utime = source.readLong();
			model.adder = source.readInt() != 0;
			model.starMail = source.readInt() != 0;
			model.trashMail = source.readInt() != 0;
			model.uploadFailed = source.readInt() != 0;
			// createTypedArrayList builds a new ArrayList using MailAttachmentVo.CREATOR. The
			// reader therefore never gets the sender's list object or its list class.
			model.attachments = source.createTypedArrayList(MailAttachmentVo.CREATOR);
			// The cast relies on the author having been written with writeParcelable. ContactVo's
			// class loader lets the Parcel find that class's CREATOR.
			model.author = (ContactVo) source.readParcelable(ContactVo.class.getClassLoader());
			return model;
		}
	};
	
	/**
	 * Prints the main fields, with the attachment list and the author shown through their own
	 * toString. cityCode, meta and uploadFailed are left out.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("MailVo=[")
		  .append("pmid=").append(pmid)
		  .append(",id=").append(id)
		  .append(",title=").append(title)
		  .append(",content=").append(content)
		  .append(",from=").append(from)
		  .append(",type=").append(type)
		  .append(",ctime=").append(ctime)
		  .append(",utime=").append(utime)
		  .append(",adder=").append(adder)
		  .append(",starMail=").append(starMail)
		  .append(",trashMail=").append(trashMail)
		  .append(",longitude=").append(longitude)
		  .append(",latitude=").append(latitude)
		  .append(",address=").append(address)
		  .append(",attachments=").append(attachments)
		  .append(",author=").append(author).append("]");
		return sb.toString();
	}
}
