/*
 * Maps remote resource URLs to files in fixed directories on external storage, and uploads icons
 * or other files to the image host. The private path builders create the target directory and name
 * each cache file from TTUtil.getMD5 of the URL. The two synchronized load methods call these
 * builders and ask the download module for the file only when the cached copy is absent or empty.
 * The two upload methods read session data from the user privacy module to build the query string,
 * post the stream as multipart data and return the "rid" field of a JSON reply whose "code" is
 * "1".
 */
package com.hs.ttmail.net.impl;

import android.os.Environment;

import com.hs.tt.exception.TTException;
import com.hs.tt.module.ModuleManager;
import com.hs.ttmail.config.NetworkConstants;
import com.hs.ttmail.error.NetworkErrorCode;
import com.hs.ttmail.net.IDownloadModule;
import com.hs.ttmail.net.IResourceModule;
import com.hs.ttmail.net.IUserPrivacyModule;
import com.hs.ttmail.net.intercepter.UserPrivacy;
import com.hs.ttmail.net.intercepter.UserPrivacyHandler;
import com.hs.ttmail.util.TTUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class ResourceModule implements IResourceModule{
	
	/**
	 * Passed to setConnectTimeout, which takes milliseconds, so connecting waits up to 10 seconds;
	 * no read timeout is set, so reading the reply can block.
	 */
	final int TIME_OUT_SECONDS = 10000;
	/**
	 * Icon upload endpoint; uploadIcon appends either uid= or sid= after the trailing ampersand.
	 */
	private static final String uploadLogoUrl=NetworkConstants.IMAGE_HOST+"/rc/uploadicon?ua=mobileandroid&";
	private static final String uploadResUrl=NetworkConstants.IMAGE_HOST+"/rc/upload?ua=mobileandroid&";
	
	/**
	 * Resource type tags; of these, getCachePath branches only on AUDIO and DOWNLOAD.
	 */
	public static final String IMAGE = "image";
	public static final String AUDIO = "audio";
	public static final String DOWNLOAD = "download";
	public static final String VIDEO = "video";
	public static final String ATTACH = "attach";
	static final int CONNECT_OK = 200;
	
	/**
	 * 获取附件本地的存储路径
	 */
	public static String getAttachResLocalUrl(String filePath){
		// Creates the attach directory if needed and then appends filePath with no separator
		// added; the file itself is not created.
		String domain=Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		domain=TTUtil.appendUri(domain, "/tt/ttmail/attach/");
		File file=new File(domain);
		if(!file.exists()){
			file.mkdirs();
		}
		domain=domain+filePath;
		return domain;
	}
	
	/**
	 * Returns the photo directory path, creating the directory on first use.
	 */
	public static String getPhotosPath() {
		String domain=Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		domain=TTUtil.appendUri(domain, "/tt/ttmail/photo/");
		File file=new File(domain);
		if(!file.exists()){
			file.mkdirs();
		}
		
		return domain;
	}
	
	/**
	 * Builds the image directory path plus the hashed URL, adding a size suffix only when both
	 * dimensions are positive: specw=120 and spech=80 give <md5>_120x80, while 0 in either gives
	 * the plain name, so each requested size of one image is cached separately.
	 */
	private String getImageCachePath(String resourceUrl,int specw,int spech) {
		String domain=null;
		try {
			domain=Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			domain=TTUtil.appendUri(domain, "/tt/ttmail/image/");
			File file=new File(domain);
			if(!file.exists()){
				file.mkdirs();
			}
			domain=TTUtil.getMD5(resourceUrl);
			if(specw>0&&spech>0){
				domain=domain+"_"+specw+"x"+spech;
			}
			
			// The directory part is rebuilt because domain was overwritten with the hashed name
			// above.
			domain=TTUtil.appendUri(Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					, "/tt/ttmail/image/")+domain;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return domain;
	}

	/**
	 * Uses the same naming as getImageCachePath but without a size suffix; AUDIO maps to record/,
	 * DOWNLOAD to download/, and any other type passes an empty subpath to TTUtil.appendUri.
	 */
	private String getCachePath(String resourceUrl,String resourceType) {
		String domain=null;
		try {
			domain=Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			String filepath="";
			if (resourceType.equals(AUDIO)) {
				filepath="/tt/ttmail/record/";
			} else if (resourceType.equals(DOWNLOAD)) {
				filepath="/tt/ttmail/download/";
			}
			domain=TTUtil.appendUri(domain, filepath);
			File file=new File(domain);
			if(!file.exists()){
				file.mkdirs();
			}
			domain=TTUtil.getMD5(resourceUrl);
			domain=TTUtil.appendUri(Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					, filepath)+domain;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return domain;
	}

	/**
	 * Synchronized, so only one load runs at a time on this instance and concurrent calls cannot
	 * write the same cache file together. Returns null for a null URL or a failed download,
	 * otherwise the local path.
	 */
	@Override
	public synchronized String loadImage(String resourceUrl,int specw,int spech) throws TTException {
		String localuri=null;
		if(resourceUrl==null)return localuri;
		
		localuri = getImageCachePath(resourceUrl,specw,spech);
		File file =new File(localuri);
		// A zero-length file counts as missing, which also covers the empty file left by an
		// earlier failed download, so that download is retried.
		if(!file.exists()||file.length()==0)
		{
			IDownloadModule download=ModuleManager.getInstance().newModule(IDownloadModule.class);
			try {
				// The file is recreated empty before the download writes into it; if the download
				// fails, the file stays empty and the length check above retries it on the next
				// call.
				file.delete();
				file.createNewFile();
				int rst = download.downloadResizedImage(resourceUrl, localuri,specw,spech);
				
				// A result of zero or below is treated as a failed download.
				if(rst<=0)
				{
					localuri=null;
				}

			} catch (IOException e) {
				e.printStackTrace();
				throw new TTException(NetworkErrorCode.NET_LOADIMAGE_FAILED.getCode(),NetworkErrorCode.NET_LOADIMAGE_FAILED.getDescription());
			}	
		}
		
		
		return localuri;
	}

	
	@Override
	public String uploadIcon(String category,InputStream is,String filename)
			throws TTException {
		try{
			String key="";
			String sid="";
			IUserPrivacyModule userModule = ModuleManager.getInstance().newModule(IUserPrivacyModule.class);
			UserPrivacyHandler userhandler = userModule.getUserPrivacyHandler();
			// If the handler, the privacy record or a field is missing, key and sid stay empty in
			// the query.
			if(userhandler!=null)
			{
				UserPrivacy privacy = userhandler.load();
				if(privacy!=null&&privacy.getSpaceId()!=null)
					key = privacy.getSpaceId();
				if(privacy!=null&&privacy.getSid()!=null)
					sid=privacy.getSid();
			}
			String url="";
			// Only "space" and "member" set a URL; any other category leaves it empty, so new URL
			// throws and the catch below reports it as an upload failure.
			if(category!=null&&category.equals("space"))//空间Logo
			{
				url = uploadLogoUrl.concat("uid="+key);
			}
			else if(category!=null&&category.equals("member"))//成员LOGO
			{
				url = uploadLogoUrl.concat("sid="+sid);
			}
			String twoHyphens = "--";
			String boundary = "*****"; //分隔符  
			String crlf = "\r\n";  
  
			//发送请求  
			URL u = new URL(url);  
			HttpURLConnection urlConnection = (HttpURLConnection) u  
					.openConnection();  
			urlConnection.setConnectTimeout(TIME_OUT_SECONDS);
			urlConnection.setDoInput(true);  
			urlConnection.setDoOutput(true);  
			urlConnection.setUseCaches(false);  
			urlConnection.setRequestMethod("POST");  
			urlConnection.setRequestProperty("Connection", "Keep-Alive");  
			urlConnection.setRequestProperty("Charset", "UTF-8");  
			urlConnection.setRequestProperty("Content-Type",  
					"multipart/form-data;boundary=" + boundary);  
  
			// 创建输出流  
			DataOutputStream dos = new DataOutputStream(urlConnection  
					.getOutputStream());  
			// The multipart body is written in this order: opening boundary, part header, blank
			// line, raw file bytes, CRLF, then the closing boundary with trailing dashes.
			// writeBytes keeps only the low byte of each char of the filename.
			dos.writeBytes(twoHyphens + boundary + crlf);  
			dos.writeBytes("Content-Disposition: form-data; "  
					+ "name=\"file1\";filename=\"" + filename + "\"" + crlf);  
			dos.writeBytes(crlf);  
			// 读入输入流  
			DataInputStream importDataInputStream = new DataInputStream(
					is); 
			int bufferSize = 1024;  
			int size = 0;
			byte[] buffer = new byte[bufferSize];  
			while ((size = importDataInputStream.read(buffer)) != -1) 
			{
				dos.write(buffer, 0, size);
			}
			dos.writeBytes(crlf);  
			dos.writeBytes(twoHyphens + boundary + twoHyphens + crlf);  
			// Closing the wrapper also closes the caller's stream.
			importDataInputStream.close();  
			dos.flush();  
			// Getting the input stream sends the request and waits for the reply; each reply byte
			// is appended as one char.
			InputStream inputStream = urlConnection.getInputStream();  
			StringBuffer returnString = new StringBuffer();  
			int ch;  
			while( (ch=inputStream.read()) !=-1)
			{
				returnString.append((char) ch);  
			} 
			dos.close();  
			JSONObject json =new JSONObject(returnString.toString());
			String code="0";
			if(json!=null)
				code=json.getString("code");
			// Success requires code "1"; a missing "code" or "rid" key makes getString throw, and
			// the catch below turns that into the same upload failure.
			if(code==null||!code.equals("1"))
			{
				throw new TTException(NetworkErrorCode.NET_UPLOAD_FAILED.getCode(),"上传失败");
			}
			return json.getString("rid");
		}
		catch(Throwable e)
		{
			e.printStackTrace();
			// A TTException passes through unchanged; anything else, including IO and JSON errors,
			// becomes NET_UPLOAD_FAILED.
			if(e instanceof TTException)
				throw (TTException)e;
			else
				throw new TTException(NetworkErrorCode.NET_UPLOAD_FAILED.getCode(),"上传失败");
		}
	}

	/**
	 * Follows the same flow as loadImage, with the type choosing the cache directory; it shares
	 * the instance lock with loadImage.
	 */
	@Override
	public synchronized String loadResource(String resourceUrl,String resourceType)
			throws TTException {
		String localuri = null;
		if(resourceUrl==null)return localuri;
	
		localuri=getCachePath(resourceUrl,resourceType);
		File file =new File(localuri);
		if(!file.exists()||file.length()==0)
		{
			IDownloadModule download=ModuleManager.getInstance().newModule(IDownloadModule.class);
			try {
				file.delete();
				file.createNewFile();
				int rst = download.downloadUrlResource(resourceUrl, localuri);
				if(rst<=0)
				{
					localuri=null;
				}

			} catch (IOException e) {
				e.printStackTrace();
				throw new TTException(NetworkErrorCode.NET_LOADRESOURCE_FAILED.getCode(),NetworkErrorCode.NET_LOADRESOURCE_FAILED.getDescription());
			}	
		}
		
		
		return localuri;
	}


	/**
	 * Sends the same multipart request as uploadIcon, but always keyed by sid and sent to the
	 * resource endpoint.
	 */
	@Override
	public String uploadResource(InputStream is, String filename)
			throws TTException {
		try{
			
			String sid="";
			IUserPrivacyModule userModule = ModuleManager.getInstance().newModule(IUserPrivacyModule.class);
			UserPrivacyHandler userhandler = userModule.getUserPrivacyHandler();
			if(userhandler!=null)
			{
				UserPrivacy privacy = userhandler.load();
				if(privacy!=null&&privacy.getSid()!=null)
					sid=privacy.getSid();
			}
			String url = uploadResUrl.concat("sid="+sid);
			String twoHyphens = "--";
			String boundary = "*****"; //分隔符  
			String crlf = "\r\n";  
  
			//发送请求  
			URL u = new URL(url);  
			HttpURLConnection urlConnection = (HttpURLConnection) u  
					.openConnection();  
			urlConnection.setConnectTimeout(TIME_OUT_SECONDS);
			urlConnection.setDoInput(true);  
			urlConnection.setDoOutput(true);  
			urlConnection.setUseCaches(false);  
			urlConnection.setRequestMethod("POST");  
			urlConnection.setRequestProperty("Connection", "Keep-Alive");  
			urlConnection.setRequestProperty("Charset", "UTF-8");  
			urlConnection.setRequestProperty("Content-Type",  
					"multipart/form-data;boundary=" + boundary);  
  
			// 创建输出流  
			DataOutputStream dos = new DataOutputStream(urlConnection  
					.getOutputStream());  
			dos.writeBytes(twoHyphens + boundary + crlf);  
			dos.writeBytes("Content-Disposition: form-data; "  
					+ "name=\"file1\";filename=\"");
			// The filename is encoded as UTF-8 here, unlike in uploadIcon, so characters wider
			// than one byte are sent intact.
			dos.write(filename.getBytes("UTF-8"));
			dos.writeBytes("\"" + crlf);  
			dos.writeBytes(crlf);  
			// 读入输入流  
			DataInputStream importDataInputStream = new DataInputStream(
					is); 
			int bufferSize = 1024;  
			int size = 0;  
			
			byte[] buffer = new byte[bufferSize];  
			while ((size = importDataInputStream.read(buffer)) != -1) 
			{
				dos.write(buffer, 0, size);
			}
	 
			dos.writeBytes(crlf);
			
			dos.writeBytes(twoHyphens + boundary + twoHyphens + crlf);  
			importDataInputStream.close();  
			dos.flush();  
			InputStream inputStream = urlConnection.getInputStream();  
			//从返回流中读取数据
			StringBuffer returnString = new StringBuffer();  
			int ch;  
			while( (ch=inputStream.read()) !=-1)
			{
				returnString.append((char) ch);  
			} 
			dos.close();  
			JSONObject json =new JSONObject(returnString.toString());
			String code="0";
			if(json!=null)
				code=json.getString("code");
			if(code==null||!code.equals("1"))
			{
				throw new TTException(NetworkErrorCode.NET_UPLOAD_FAILED.getCode(),"上传失败");
			}
			return json.getString("rid");
		}
		catch(Throwable e)
		{
			e.printStackTrace();
			if(e instanceof TTException)
				throw (TTException)e;
			else
				throw new TTException(NetworkErrorCode.NET_UPLOAD_FAILED.getCode(),"上传失败");
		}

	}



}
