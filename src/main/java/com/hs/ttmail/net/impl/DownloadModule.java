/*
 * Fetches server resources and images over HTTP, returning the body either as a byte array or by
 * writing it to a local file. Each public method builds a full URL with getResUrl or getImageUrl,
 * opens an HttpURLConnection with a 10-second connect timeout, and treats any status other than
 * 200 as failure. Every exception, including the status failure thrown inside the try, is caught
 * and rethrown as a TTException with the network connection error code. The progress variant also
 * rejects attachment names that are not plain file names before writing.
 */
package com.hs.ttmail.net.impl;

import android.os.Handler;

import com.hs.tt.exception.TTException;
import com.hs.tt.module.ModuleManager;
import com.hs.ttmail.config.NetworkConstants;
import com.hs.ttmail.error.NetworkErrorCode;
import com.hs.ttmail.net.IDownloadModule;
import com.hs.ttmail.net.IUserPrivacyModule;
import com.hs.ttmail.net.intercepter.UserPrivacy;
import com.hs.ttmail.net.intercepter.UserPrivacyHandler;
import com.hs.ttmail.util.HttpUtil;
import com.hs.ttmail.vo.MailAttachmentVo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadModule implements IDownloadModule {
	
	/**
	 * Only this exact status counts as success; any other code, including other 2xx codes such as
	 * 204, fails the download.
	 */
	static final int CONNECT_OK = 200;
	static final int READ_BUFF_SIZE = 1024;
	
	/**
	 * The rid is appended directly after rid= by plain concatenation, with no encoding.
	 */
	private final static String imageUrl = NetworkConstants.IMAGE_HOST + "/rc/getcuttedpicture?ua=mobileandroid&rid=";
	
	private final static String resourceUrl = NetworkConstants.IMAGE_HOST + "/rc/getresource?ua=mobileandroid&rid=";
	
	private String getImageUrl(String rid, int w, int h){
		String result = "";
		if (rid != null && !rid.equals("")) {
			if (rid.indexOf("/rc/geticon?rid=") > -1
					|| rid.indexOf("/data/res/pic/") > -1) {
				
				String wUrl = (w <= 0 ? "" : "&w=" + w);
				String hUrl = (h <= 0 ? "" : "&h=" + h);
				result = rid.concat(wUrl).concat(hUrl);
			} else{
				if(rid.startsWith("http://")){
					result = rid;
				}else{
					// For example, rid abc with w=100 and h=0 becomes imageUrl + abc&w=100&cut=2,
					// while rid abc_gif gets no cut parameter.
					result = imageUrl.concat(rid)
					.concat(w <= 0 ? "" : "&w=" + w)
					.concat(h <= 0 ? "" : "&h=" + h);
					
					// gif images and explicit needcut=false requests are not cut
					if ((result.indexOf("_gif") < 0 && result.indexOf("_GIF") < 0)
							&& result.indexOf("&needcut=false") <= 0) {
						result = result.concat("&cut=2");
					}
				}
				
			}
		}
		return result;
	}
	
	/**
	 * True when the name has no directory part: File.getName must return it unchanged, it has no
	 * backslash, and it is neither . nor .., so ../x and a/b both fail. A null name passes the
	 * check.
	 */
	private static boolean isPlainFileName(String name) {
		if (name == null) {
			return true;
		}
		return name.equals(new File(name).getName())
				&& name.indexOf('\\') < 0
				&& !name.equals(".") && !name.equals("..");
	}
	
	/**
	 * A rid that already contains the getresource path is used as the complete URL; any other
	 * non-empty rid is appended to resourceUrl. A null or empty rid yields an empty string, which
	 * new URL rejects.
	 */
	private String getResUrl(String rid) {
		String result = "";
		if (rid != null && !rid.equals("")) {
			if (rid.indexOf("/rc/getresource?rid=") > -1) {
				result = rid;
			}else{
				result = resourceUrl.concat(rid);
			}
		}
		return result;
	}
	
	@Override
	public byte[] downloadUrlResource(String rid) throws TTException {
		try {
			URL url = new URL(getResUrl(rid));
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10000);
			conn.connect();// 开始连接
			// This throw happens inside the try, so the catch below replaces it with an equivalent
			// new TTException after printing its stack trace.
			if (CONNECT_OK != conn.getResponseCode()) {
				conn.disconnect();// 关闭连接
				throw new TTException(NetworkErrorCode.NET_CONNECTION_ERROR
						.getCode(),
						NetworkErrorCode.NET_CONNECTION_ERROR
								.getDescription());
			}
			InputStream in = conn.getInputStream();// 输入流
			byte[] result = HttpUtil.loadData(in);
			in.close();// 关闭输入流
			conn.disconnect();// 关闭连接

			return result;
		} catch (Throwable e) {
			e.printStackTrace();
			throw new TTException(
					NetworkErrorCode.NET_CONNECTION_ERROR.getCode(),
					NetworkErrorCode.NET_CONNECTION_ERROR.getDescription());
		}
	}

	@Override
	public int downloadUrlResource(String rid, String localUrl)
			throws TTException {
		try {
			URL url = new URL(getResUrl(rid));
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10000);
			conn.connect();// 开始连接
			if (CONNECT_OK != conn.getResponseCode()) {
				conn.disconnect();// 关闭连接
				throw new TTException(NetworkErrorCode.NET_CONNECTION_ERROR
						.getCode(),
						NetworkErrorCode.NET_CONNECTION_ERROR
								.getDescription());
			}
			InputStream in = conn.getInputStream();// 输入流
			
			 FileOutputStream out = new FileOutputStream(localUrl);//输出流
			 int size = HttpUtil.loadData(in, out);
			
			 conn.disconnect();// 关闭连接

			return size;
		} catch (Throwable e) {
			e.printStackTrace();
			throw new TTException(
					NetworkErrorCode.NET_CONNECTION_ERROR.getCode(),
					NetworkErrorCode.NET_CONNECTION_ERROR.getDescription());
		}
	}
	
	@Override
	public byte[] downloadResizedImage(String rid, int w, int h)
			throws TTException {
		try {
			URL url = new URL(getImageUrl(rid, w, h));
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10000);
			conn.connect();// 开始连接
			if (CONNECT_OK != conn.getResponseCode()) {
				conn.disconnect();// 关闭连接
				throw new TTException(NetworkErrorCode.NET_CONNECTION_ERROR
						.getCode(),
						NetworkErrorCode.NET_CONNECTION_ERROR
								.getDescription());
			}
			InputStream in = conn.getInputStream();// 输入流
			byte[] result = HttpUtil.loadData(in);
			in.close();// 关闭输入流
			conn.disconnect();// 关闭连接

			return result;
		} catch (Throwable e) {
			e.printStackTrace();
			throw new TTException(
					NetworkErrorCode.NET_CONNECTION_ERROR.getCode(),
					NetworkErrorCode.NET_CONNECTION_ERROR.getDescription());
		}
	}

	@Override
	public int downloadResizedImage(String rid, String localUrl, int w, int h)
			throws TTException {
		try {
			
			 String aid = null;
			 // ModuleManager supplies the privacy module; a null handler, a null record or a null
			 // sid leaves aid null.
			 IUserPrivacyModule UserPrivacyModule = ModuleManager.getInstance().newModule(IUserPrivacyModule.class);
			 UserPrivacyHandler upHandler =	UserPrivacyModule.getUserPrivacyHandler();
			 if(upHandler != null)
			 {
				 UserPrivacy userPrivacy = upHandler.load();
				 if(userPrivacy != null)
				 {
					 if(userPrivacy.getSid()  != null){
						 aid= userPrivacy.getSid();
					 }
				 }
			 }
			 
			URL url = new URL(getImageUrl(rid, w, h));
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10000);
			conn.connect();// 开始连接
			if (CONNECT_OK != conn.getResponseCode()) {
				conn.disconnect();// 关闭连接
				throw new TTException(NetworkErrorCode.NET_CONNECTION_ERROR
						.getCode(),
						NetworkErrorCode.NET_CONNECTION_ERROR
								.getDescription());
			}
			InputStream in = conn.getInputStream();// 输入流
			
			 FileOutputStream out = new FileOutputStream(localUrl);//输出流
			 int size = HttpUtil.loadData(in, out);
			
			 conn.disconnect();// 关闭连接

			return size;
		} catch (Throwable e) {
			e.printStackTrace();
			throw new TTException(
					NetworkErrorCode.NET_CONNECTION_ERROR.getCode(),
					NetworkErrorCode.NET_CONNECTION_ERROR.getDescription());
		}
	}

	@Override
	public int downloadUrlResourceByProgress(MailAttachmentVo attachVo, Handler mHandler)
			throws TTException {
		try {
			URL url = new URL(getResUrl(attachVo.getRid()));
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10000);
			conn.connect();// 开始连接
			if (CONNECT_OK != conn.getResponseCode()) {
				conn.disconnect();// 关闭连接
				throw new TTException(NetworkErrorCode.NET_CONNECTION_ERROR
						.getCode(),
						NetworkErrorCode.NET_CONNECTION_ERROR
								.getDescription());
			}
			InputStream in = conn.getInputStream();// 输入流
			
			String attachName = attachVo.getName();
			// The check runs after the connection is open, so the stream and connection are closed
			// before rejecting. A name such as ../x or a/b never reaches getAttachResLocalUrl, and
			// the rejection uses the same connection error code.
			if (!isPlainFileName(attachName)) {
				in.close();// 关闭输入流
				conn.disconnect();// 关闭连接
				throw new TTException(NetworkErrorCode.NET_CONNECTION_ERROR
						.getCode(),
						NetworkErrorCode.NET_CONNECTION_ERROR
								.getDescription());
			}
			String resUrl = ResourceModule.getAttachResLocalUrl(attachName);
			FileOutputStream out = new FileOutputStream(resUrl);//输出流
			
			int size = HttpUtil.loadDataByProgress(in,out,attachVo,mHandler);
			
			 conn.disconnect();// 关闭连接
			 return size;
			
		} catch (Throwable e) {
			e.printStackTrace();
			throw new TTException(
					NetworkErrorCode.NET_CONNECTION_ERROR.getCode(),
					NetworkErrorCode.NET_CONNECTION_ERROR.getDescription());
		}
	}
}
