/*
 * Carries one mail conversation's summary and passes it between Android components as a
 * Parcelable. The summary holds counts, status, times, the first mail, the latest reply, an
 * attachment flag and the followers. writeToParcel and the CREATOR handle the fields in the same
 * order, and nested MailVo and ContactVo objects go through their own parcel code.
 */
package com.hs.ttmail.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MailExtVo implements Parcelable {
	/**
	 * 
	 * mcount:信件数量
	 * newMc 新信件数量 
	 * status:0为正常 -1为已经删除 1为已经接受完成
	 * dtime:删除时间
	 * mail:会话内的第一封信件 
	 * lastReply:会话内的最新回复 
	 * existAttachment：标记此信件内是否含有附件
	 */
	private long rtime;
	private long utime;
	private int mcount;
	private int newMc;
	private int status;
	private long dtime;
	private MailVo mail;
	private MailVo lastReply;
	private boolean existAttachment;
	private List<ContactVo> mailFollows;
	/**
	 * createFromParcel uses this no-argument constructor to start each copy.
	 */
	public MailExtVo(){
		
	}
	
	/**
	 * mailFollows is not included in this text.
	 */
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append("MailExVo=[")
		  .append("rtime=").append(rtime)
		  .append(",utime=").append(utime)
		  .append(",mcount=").append(mcount)
		  .append(",newMc=").append(newMc)
		  .append(",status=").append(status)
		  .append(",dtime=").append(dtime).append("\n")
		  .append(",mail=").append(mail).append("\n")
		  .append(",lastReply=").append(lastReply).append("\n")
		  .append(",existAttachment=").append(existAttachment).append("]");
	    return sb.toString();
	}
	

	public List<ContactVo> getMailFollows() {
		return mailFollows;
	}




	public void setMailFollows(List<ContactVo> mailFollows) {
		this.mailFollows = mailFollows;
	}




	public long getRtime() {
		return rtime;
	}

	public void setRtime(long rtime) {
		this.rtime = rtime;
	}

	public long getUtime() {
		return utime;
	}

	public void setUtime(long utime) {
		this.utime = utime;
	}

	public int getMcount() {
		return mcount;
	}

	public void setMcount(int mcount) {
		this.mcount = mcount;
	}

	public int getNewMc() {
		return newMc;
	}

	public void setNewMc(int newMc) {
		this.newMc = newMc;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getDtime() {
		return dtime;
	}

	public void setDtime(long dtime) {
		this.dtime = dtime;
	}

	public MailVo getMail() {
		return mail;
	}

	public void setMail(MailVo mail) {
		this.mail = mail;
	}

	public MailVo getLastReply() {
		return lastReply;
	}

	public void setLastReply(MailVo lastReply) {
		this.lastReply = lastReply;
	}

	public boolean isExistAttachment() {
		return existAttachment;
	}

	public void setExistAttachment(boolean existAttachment) {
		this.existAttachment = existAttachment;
	}

	public int describeContents() {
		return 0;
	}




	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(rtime);
		dest.writeLong(utime);
		dest.writeInt(mcount);
		dest.writeInt(newMc);
		dest.writeInt(status);
		dest.writeLong(dtime);
		// A null mail or reply is allowed and is read back as null.
		dest.writeParcelable(mail, 0);
		dest.writeParcelable(lastReply, 0);
		// The flag travels as the text true or false, and Boolean.valueOf turns it back; any other
		// text would read as false.
		dest.writeString(String.valueOf(existAttachment));
		// The followers list is written element by element; readArrayList needs the ContactVo
		// class loader to rebuild each ContactVo, and a null list reads back as null.
		dest.writeList(mailFollows);
	}
	
	/**
	 * Android locates this static CREATOR field to rebuild MailExtVo objects.
	 */
	public static final Parcelable.Creator<MailExtVo> CREATOR = new Parcelable.Creator<MailExtVo>() {
		
		public MailExtVo[] newArray(int size) {
			return new MailExtVo[size];
		}
		
		public MailExtVo createFromParcel(Parcel source) {
			MailExtVo model = new MailExtVo();
			model.rtime = source.readLong();
			model.utime = source.readLong();
			model.mcount = source.readInt();
			model.newMc = source.readInt();
			model.status = source.readInt();
			model.dtime = source.readLong();
			// Reads must match the write order exactly, or every later field gets the wrong
			// values.
			model.mail = (MailVo) source.readParcelable(MailVo.class.getClassLoader());
			model.lastReply = (MailVo) source.readParcelable(MailVo.class.getClassLoader());
			model.existAttachment = Boolean.valueOf(source.readString());
			model.mailFollows = source.readArrayList(ContactVo.class.getClassLoader());
			return model;
		}
	};

}
