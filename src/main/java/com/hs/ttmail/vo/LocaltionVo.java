/*
 * Carries one place between Android components as a Parcel: two doubles for the point, then
 * address, name and city code as strings. writeToParcel and the CREATOR's createFromParcel walk
 * the five fields in the same order, so adding or moving a field means changing both in step.
 * Coordinates that were never set read 0.0, and the strings read null.
 */
package com.hs.ttmail.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable place: a point (degrees) with its address, and for places found nearby a name and
 * city code.
 */
public class LocaltionVo implements Parcelable {
	private double longitude;
	private double latitude;
	private String address;
	private String name;
	private String cityCode;
	
	public LocaltionVo() {
	}
	
	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	/**
	 * Returns 0 because none of the parcelled fields is a file descriptor.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * Write order must match createFromParcel exactly.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(longitude);
		dest.writeDouble(latitude);
		dest.writeString(address);
		dest.writeString(name);
		dest.writeString(cityCode);
	}
	
	/**
	 * Android finds the reader through this public static field named CREATOR. MailAttachmentVo's
	 * readParcelable call with this class's loader depends on it.
	 */
	public static final Parcelable.Creator<LocaltionVo> CREATOR = new Parcelable.Creator<LocaltionVo>() {
		
		public LocaltionVo[] newArray(int size) {
			return new LocaltionVo[size];
		}
		
		public LocaltionVo createFromParcel(Parcel source) {
			LocaltionVo model = new LocaltionVo();
			model.longitude = source.readDouble();
			model.latitude = source.readDouble();
			model.address = source.readString();
			model.name = source.readString();
			model.cityCode = source.readString();
			return model;
		}
	};
	
	/**
	 * Joins all five fields for logs; a null string prints as null.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("LocaltionVo=[")
		  .append("longitude=").append(longitude)
		  .append(",latitude=").append(latitude)
		  .append(",address=").append(address)
		  .append(",name=").append(name)
		  .append(",cityCode=").append(cityCode).append("]");
		return sb.toString();
	}
}
