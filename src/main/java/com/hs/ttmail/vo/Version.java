/*
 * Describes one app release from the update check, with every value kept as a string. Because it
 * implements Serializable, it can be written with Java serialization.
 */
package com.hs.ttmail.vo;

import java.io.Serializable;

/**
 * A published version of the app, as the update check returns it.
 */
public class Version implements Serializable {
	/**
	 * The fixed value lets a stored or sent Version still deserialize after recompiling. Changing
	 * it makes earlier serialized copies fail to load with InvalidClassException.
	 */
	private static final long serialVersionUID = 3127744201758860417L;
	
	/**
	 * desc: 更新说明
	 * mustup: "1" 为强制更新
	 * pubtime: 发布时间
	 * size: 安装包大小
	 * url: 安装包下载地址
	 * version: 版本号, 如 "0.1.0"
	 */
	private String desc;
	/**
	 * All values, including size and the force flag, stay as the text received; nothing here
	 * parses them.
	 */
	private String mustup;
	private String pubtime;
	private String size;
	private String url;
	private String version;
	
	public Version() {
	}
	
	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getMustup() {
		return mustup;
	}

	public void setMustup(String mustup) {
		this.mustup = mustup;
	}

	public void setPubtime(String pubtime) {
		this.pubtime = pubtime;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Prints every field, with the description last.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Version=[")
		  .append("version=").append(version)
		  .append(",mustup=").append(mustup)
		  .append(",pubtime=").append(pubtime)
		  .append(",size=").append(size)
		  .append(",url=").append(url)
		  .append(",desc=").append(desc).append("]");
		return sb.toString();
	}
}
