/*
 * Path strings for stored files, each a subfolder of ROOT_PATH ending in a slash; for example,
 * ATTACH_PATH is "/tt/ttmail/attach/".
 */
package com.hs.ttmail.util;

public class TTConstant {
	/**
	 * 文件保存根目录
	 */
	public static final String ROOT_PATH = "/tt/ttmail/";
	/**
	 * 附件路径
	 */
	public static final String ATTACH_PATH = ROOT_PATH + "attach/";
	
	/**
	 * 图片保存路径
	 */
	public static final String IMAGE_PATH = ROOT_PATH + "image/";
	
	/**
	 * 录音文件保存路径
	 */
	public static final String RECORD_PATH = ROOT_PATH + "record/";
	
	/**
	 * 拍照文件保存路径
	 */
	public static final String TAKEPHOTO_PATH = ROOT_PATH + "photo/";
	
	/**
	 * 下载文件路径
	 */
	public static final String DOWNLOAD_PATH = ROOT_PATH + "download/";
}
