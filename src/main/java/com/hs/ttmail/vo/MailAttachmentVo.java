/*
 * Describes one attachment of a mail and moves it between components as a Parcel. writeToParcel
 * writes name, rid, type, url, size, ctime, the downloading flag, progress and then the nested
 * LocaltionVo, and createFromParcel reads them back in that same order. The location goes through
 * writeParcelable, so a null localtion is written as null and read back as null. A localtion that
 * is set comes back as a new LocaltionVo built by that class's own CREATOR.
 */
package com.hs.ttmail.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable attachment of a mail. size is in bytes. progress runs 0 to 100 while downloading,
 * 100 meaning done. An entry of type "100" is not a file but the mail's location, held in
 * localtion.
 */
public class MailAttachmentVo implements Parcelable {
	private String name;
	private String rid;
	private String type;
	private String url;
	/**
	 * Held as a double, so a fractional byte count survives the Parcel round trip unchanged.
	 */
	private double size;
	private long ctime;
	private boolean downLoading;
	private int progress;
	private LocaltionVo localtion;
	
	public MailAttachmentVo() {
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRid() {
		return rid;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public double getSize() {
		return size;
	}

	public void setSize(double size) {
		this.size = size;
	}

	public long getCtime() {
		return ctime;
	}

	public void setCtime(long ctime) {
		this.ctime = ctime;
	}

	public boolean isDownLoading() {
		return downLoading;
	}

	public void setDownLoading(boolean downLoading) {
		this.downLoading = downLoading;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public LocaltionVo getLocaltion() {
		return localtion;
	}

	public void setLocaltion(LocaltionVo localtion) {
		this.localtion = localtion;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Write order must match createFromParcel exactly.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(rid);
		dest.writeString(type);
		dest.writeString(url);
		dest.writeDouble(size);
		dest.writeLong(ctime);
		// The flag is written as the int 1 or 0, and the reader takes any non-zero int as true.
		dest.writeInt(downLoading ? 1 : 0);
		dest.writeInt(progress);
		dest.writeParcelable(localtion, flags);
	}
	
	public static final Parcelable.Creator<MailAttachmentVo> CREATOR = new Parcelable.Creator<MailAttachmentVo>() {
		
		public MailAttachmentVo[] newArray(int size) {
			return new MailAttachmentVo[size];
		}
		
		public MailAttachmentVo createFromParcel(Parcel source) {
			MailAttachmentVo model = new MailAttachmentVo();
			model.name = source.readString();
			model.rid = source.readString();
			model.type = source.readString();
			model.url = source.readString();
			model.size = source.readDouble();
			model.ctime = source.readLong();
			model.downLoading = source.readInt() != 0;
			model.progress = source.readInt();
			// LocaltionVo's class loader lets the Parcel find LocaltionVo.CREATOR from the class
			// name stored at write time. The cast holds only because the same slot was filled by
			// writeParcelable above.
			model.localtion = (LocaltionVo) source.readParcelable(LocaltionVo.class.getClassLoader());
			return model;
		}
	};
	
	/**
	 * Prints localtion through its own toString, so the nested place appears inline, or as null.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("MailAttachmentVo=[")
		  .append("name=").append(name)
		  .append(",rid=").append(rid)
		  .append(",type=").append(type)
		  .append(",url=").append(url)
		  .append(",size=").append(size)
		  .append(",ctime=").append(ctime)
		  .append(",downLoading=").append(downLoading)
		  .append(",progress=").append(progress)
		  .append(",localtion=").append(localtion).append("]");
		return sb.toString();
	}
}
