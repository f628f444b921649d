/*
 * Describes one side-menu row and passes it between components as a Parcel. writeToParcel sends
 * eleven fields as an int, seven strings and three ints, and createFromParcel reads the same
 * sequence back. Reading an int where a string was written would misalign every later field, so
 * both lists must change together. iconId and the two counts are plain ints that read 0 until they
 * are set.
 */
package com.hs.ttmail.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable entry of the side menu: a fixed folder, a custom tag or a header.
 */
public class MailTagVo implements Parcelable {
	/**
	 * type: 0 固定文件夹 1 自定义标签(及设置) 2 不可点击的标题
	 * activityKey: 打开的界面的key, 自定义标签用其名称
	 * iconId: 图标的drawable id
	 * refreshCount: 新信件数量
	 * sumCount: 信件总数
	 */
	private int type;
	private String activityKey;
	private String name;
	private String id;
	/**
	 * index is kept as text, and within this class it is only set, parcelled and printed.
	 */
	private String index;
	private String uid;
	private String utime;
	private String color;
	private int iconId;
	/**
	 * refreshCount and sumCount are set independently; nothing here keeps refreshCount at or below
	 * sumCount.
	 */
	private int refreshCount;
	private int sumCount;
	
	public MailTagVo() {
	}
	
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getActivityKey() {
		return activityKey;
	}

	public void setActivityKey(String activityKey) {
		this.activityKey = activityKey;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUtime() {
		return utime;
	}

	public void setUtime(String utime) {
		this.utime = utime;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public int getIconId() {
		return iconId;
	}

	public void setIconId(int iconId) {
		this.iconId = iconId;
	}

	public int getRefreshCount() {
		return refreshCount;
	}

	public void setRefreshCount(int refreshCount) {
		this.refreshCount = refreshCount;
	}

	public int getSumCount() {
		return sumCount;
	}

	public void setSumCount(int sumCount) {
		this.sumCount = sumCount;
	}

	/**
	 * Returns 0 because nothing parcelled here is a file descriptor.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * Write order must match createFromParcel exactly.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeString(activityKey);
		dest.writeString(name);
		dest.writeString(id);
		dest.writeString(index);
		dest.writeString(uid);
		dest.writeString(utime);
		dest.writeString(color);
		dest.writeInt(iconId);
		dest.writeInt(refreshCount);
		dest.writeInt(sumCount);
	}
	
	/**
	 * Parcel and Bundle readers use this static CREATOR to rebuild a MailTagVo, and newArray
	 * serves typed array reads.
	 */
	public static final Parcelable.Creator<MailTagVo> CREATOR = new Parcelable.Creator<MailTagVo>() {
		
		public MailTagVo[] newArray(int size) {
			return new MailTagVo[size];
		}
		
		public MailTagVo createFromParcel(Parcel source) {
			MailTagVo model = new MailTagVo();
			model.type = source.readInt();
			model.activityKey = source.readString();
			model.name = source.readString();
			model.id = source.readString();
			model.index = source.readString();
			model.uid = source.readString();
			model.utime = source.readString();
			model.color = source.readString();
			model.iconId = source.readInt();
			model.refreshCount = source.readInt();
			model.sumCount = source.readInt();
			return model;
		}
	};
	
	/**
	 * Lists every field except iconId, for logs.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("MailTagVo=[")
		  .append("type=").append(type)
		  .append(",activityKey=").append(activityKey)
		  .append(",name=").append(name)
		  .append(",id=").append(id)
		  .append(",index=").append(index)
		  .append(",uid=").append(uid)
		  .append(",utime=").append(utime)
		  .append(",color=").append(color)
		  .append(",refreshCount=").append(refreshCount)
		  .append(",sumCount=").append(sumCount).append("]");
		return sb.toString();
	}
}
