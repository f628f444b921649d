/*
 * Sends one HTTP request and returns the reply body parsed as a JSONObject, plus stream-copy
 * helpers used for downloads. execRequest opens and configures a connection through initConnSet,
 * writes the body with writeRequestData for POST, PUT and DELETE, and then readResponseData reads
 * the whole body, unzips it when Content-Encoding contains "zip", decodes it and parses it; once a
 * connection exists it is disconnected on every path. Network and parse failures surface as
 * TTException carrying a NetworkErrorCode. The remaining helpers copy a stream in READ_BUFF_SIZE
 * chunks, and loadDataByProgress also posts download progress to a Handler.
 */
package com.hs.ttmail.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.hs.tt.exception.TTException;
import com.hs.ttmail.constants.Constants;
import com.hs.ttmail.error.NetworkErrorCode;
import com.hs.ttmail.vo.MailAttachmentVo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {

	public static final String HTTP_GET = "GET";
	public static final String HTTP_POST = "POST";
	private static final String HTTP_PUT = "PUT";
	private static final String HTTP_DELETE = "DELETE";

	static final int CONNECT_OK = 200;

	/**
	 * Chunk size in bytes used by every read loop below.
	 */
	static final int READ_BUFF_SIZE = 1024;

	/** 默认的连接超时时间 */
	final static int TIME_OUT_SECONDS = 5 * 1000;
	/** 默认地读取超时时间 */
	final static int READ_TIME_OUT_SECONDS = 5 * 3000;

	/**
	 * 从网络上获取响应信息
	 * 
	 * @param contentType
	 * @param requestUrl
	 * @param GETorPOST
	 * @param Jstr
	 * @return JSONObject
	 * @throws TTException 
	 */
	public static JSONObject execRequest(String contentType, String requestUrl, String GETorPOST, String Jstr) throws TTException

	{

		HttpURLConnection conn = null;
		JSONObject jsonObject = null;

		try {
			// GET carries Jstr in the URL's query; POST, PUT and DELETE send it as the body, which
			// is why initConnSet sets doOutput for them; any other method sends nothing.
			conn = initConnSet(contentType, HTTP_GET.equals(GETorPOST) ? requestUrl + "?" + Jstr : requestUrl, GETorPOST);
			if (HTTP_POST.equals(GETorPOST) || HTTP_PUT.equals(GETorPOST) || HTTP_DELETE.equals(GETorPOST)) {
				writeRequestData(conn, Jstr);
			}
			jsonObject = readResponseData(conn);

		}catch (TTException e) {
        	// A TTException from a helper is rethrown with the NET_UNKNOWN_ERROR code but keeps
        	// the caught exception's message.
        	e.printStackTrace();
        	throw new TTException(NetworkErrorCode.NET_UNKNOWN_ERROR.getCode(), e.getMessage());
		} catch (Throwable e) {
			// Any other failure, including runtime exceptions, becomes NET_UNKNOWN_ERROR with its
			// standard description.
			e.printStackTrace();
			throw new TTException(NetworkErrorCode.NET_UNKNOWN_ERROR.getCode(), NetworkErrorCode.NET_UNKNOWN_ERROR.getDescription());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return jsonObject;

	}

	private static HttpURLConnection initConnSet(String contentType, String requestUrl, String GETorPOST) throws TTException {
		HttpURLConnection conn = null;
		try {

			// 1.设置连接超时时间
			URL resUrl = new URL(requestUrl);
			conn = (HttpURLConnection) resUrl.openConnection();
			// Both setters take milliseconds, so the connect limit is 5 s and the read limit 15 s.
			conn.setConnectTimeout(TIME_OUT_SECONDS);
			conn.setReadTimeout(READ_TIME_OUT_SECONDS);
			// 设置doOutput if you want to post/put data
			if (HTTP_POST.equals(GETorPOST) || HTTP_PUT.equals(GETorPOST)) {
				// POST and PUT turn on output and input and skip caches, DELETE turns on only
				// output so a body can be written, GET turns output off, and any other method
				// keeps the defaults.
				conn.setDoOutput(true);
				conn.setDoInput(true);
				conn.setUseCaches(false);
			} else if (HTTP_DELETE.equals(GETorPOST)) {
				conn.setDoOutput(true);
			} else if (HTTP_GET.equals(GETorPOST)) {
				conn.setDoOutput(false);
			}
			// An unknown method name makes setRequestMethod throw ProtocolException, an
			// IOException, so it ends as NET_CONNECTION_ERROR like a bad URL or a failed connect.
			conn.setRequestMethod(GETorPOST);
			// 设置数据包头
			conn.setRequestProperty("Content-type", contentType);
			// 启用压缩功能
			conn.setRequestProperty("Accept-Encoding", "gzip,deflate");
			// The connection is open before execRequest writes the body.
			conn.connect();
		} catch (IOException e) {
			e.printStackTrace();
			Log.i("ttmail", e.getMessage());
			throw new TTException(NetworkErrorCode.NET_CONNECTION_ERROR.getCode(),NetworkErrorCode.NET_CONNECTION_ERROR.getDescription());
		} catch (Exception e1) {
			// Non-IO exceptions are only printed, and conn is returned in whatever state it
			// reached.
			e1.printStackTrace();
		}
		return conn;
	}

	/**
	 * 提交数据到服务器
	 * 
	 * @param httpUrlConnection
	 * @throws IOException
	 */
	private static void writeRequestData(HttpURLConnection httpUrlConnection, String Jstr) throws IOException {
		OutputStream outStrm = httpUrlConnection.getOutputStream();
		DataOutputStream out = new DataOutputStream(outStrm);
		try {
			// The body is always sent as UTF-8, whatever Content-type was given.
			out.write(Jstr.getBytes("utf-8"));
			out.flush();
		} catch (IOException e) {
			// A failure while writing or flushing is printed and not rethrown, so execRequest goes
			// on to read the response; only a failing getOutputStream reaches the caller.
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (outStrm != null) {
					outStrm.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	private static JSONObject readResponseData(HttpURLConnection conn) throws TTException

	{

		JSONObject jobj = null;
		InputStream is = null;
		TimeCalcuate time = new TimeCalcuate("DateHttp");
		// HttpURLConnection's getInputStream throws IOException for an error status, which lands
		// in the NET_CONNECTION_ERROR branch below.
		try {
			is = conn.getInputStream();
			String charSet = getCharset(conn);

			boolean isZip = checkZipped(conn);

			// The whole body is buffered first; a zipped body is then inflated from that buffer in
			// a second pass.
			byte[] bout = loadData(is);
			if (isZip) {
				ByteArrayInputStream aInputStream = new ByteArrayInputStream(bout);
				GZIPInputStream gzipInputStream = new GZIPInputStream(aInputStream);
				bout = loadData(gzipInputStream);
			}

			// Before parsing, each \":null becomes \":\"\", so {"a":null} parses as {"a":""},
			// while a spaced form such as ": null" is left unchanged.
			String data = null;
			if (charSet == null) {
				// Without a charset parameter the platform default charset decodes the bytes.
				data = new String(bout);
			} else {
				data = new String(bout, charSet);
			}

			// 将 null 值替换为空字符串
			jobj = new JSONObject(data.replaceAll("\":null", "\":\"\""));

		} catch (IOException e1) {
			Log.i("ttmail", "异常信息： " + e1.getMessage()+"   "+e1.getLocalizedMessage());
			e1.printStackTrace();
			throw new TTException(NetworkErrorCode.NET_CONNECTION_ERROR.getCode(), NetworkErrorCode.NET_CONNECTION_ERROR.getDescription());
		} catch (JSONException e) {
			e.printStackTrace();
			throw new TTException(NetworkErrorCode.NET_UNKNOWN_ERROR.getCode(), NetworkErrorCode.NET_UNKNOWN_ERROR.getDescription());
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// In finally, so the timing line is logged after failures too.
			time.logOut("Connection finished----------------");
		}
		return jobj;

	}

	private static boolean checkZipped(HttpURLConnection conn) {
		boolean isZip = false;
		// "gzip" contains "zip" and matches; "deflate" does not.
		String encodeType = conn.getHeaderField("Content-Encoding");
		if (encodeType != null && encodeType.contains("zip")) {
			isZip = true;
		}
		return isZip;
	}

	private static String getCharset(HttpURLConnection conn) {
		String charset = null;
		String contentTypeString = conn.getHeaderField("Content-Type");
		String key = "charset=";
		if (contentTypeString != null && contentTypeString.contains(key)) {
			// Everything after the last "charset=" is taken: "application/json; charset=utf-8"
			// gives "utf-8", and a missing header or parameter gives null.
			charset = contentTypeString.substring(contentTypeString.lastIndexOf(key) + key.length());
		}
		return charset;
	}

	/**
	 * Load the data from the input stream
	 * 
	 * @param iStream
	 *            The input stream
	 * @return The data
	 * @throws IOException
	 */
	public static byte[] loadData(InputStream iStream) throws IOException {
		ByteArrayOutputStream mOStream = new ByteArrayOutputStream();
		byte[] buff = new byte[READ_BUFF_SIZE];
		int rc = 0;
		// The loop ends when read returns 0 or -1; the input stream is left open for the caller to
		// close.
		while ((rc = iStream.read(buff, 0, READ_BUFF_SIZE)) > 0) {
			mOStream.write(buff, 0, rc);
		}
		return mOStream.toByteArray();
	}

	/**
	 * Load the data from the input stream and write to output stream
	 * 
	 * @param iStream
	 *            The input stream
	 * @param oStream
	 *            The output stream
	 * @return The total number of read bytes
	 * @throws IOException
	 */
	public static int loadData(InputStream iStream, OutputStream oStream) throws IOException

	{
		int len = 0;
		byte[] buff = new byte[READ_BUFF_SIZE];
		int rc = 0;
		// Returns the number of bytes copied; neither stream is flushed or closed here.
		while ((rc = iStream.read(buff, 0, READ_BUFF_SIZE)) > 0) {
			oStream.write(buff, 0, rc);
			len += rc;
		}
		return len;
	}

	/**
	 * 将内存流转换成字节加载到内存中
	 * 
	 * @param inStream
	 * @return
	 * @throws IOException
	 */
	public static byte[] readStream(InputStream inStream) throws IOException {
		ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
		byte[] buffer = new byte[READ_BUFF_SIZE];
		int len = -1;
		while ((len = inStream.read(buffer)) != -1) {
			outSteam.write(buffer, 0, len);
		}
		outSteam.close();
		// Unlike loadData, this closes inStream, so the caller must not read it afterwards.
		inStream.close();
		return outSteam.toByteArray();
	}

	/**
	 * 带进度信息写入文件 每次5%变化的时候写入
	 * 
	 * @return
	 * @throws IOException
	 */
	public static int loadDataByProgress(InputStream iStream, OutputStream oStream, MailAttachmentVo vo,
			Handler uihandler) throws IOException

	{
		int len = 0;
		byte[] buff = new byte[READ_BUFF_SIZE];
		int rc = 0;
		while ((rc = iStream.read(buff, 0, READ_BUFF_SIZE)) > 0) {
			oStream.write(buff, 0, rc);
			len += rc;
			// Integer percent of vo.getSize(); a message goes out after every chunk whose percent
			// is a multiple of 5, so with a size of 10240 the first 1024-byte chunk gives 10 and
			// is sent, and several chunks at one percent each send a message.
			int progress = (int) (len * 100 / vo.getSize());
			if (progress % 5 == 0) {
				Message msg = uihandler.obtainMessage();
				msg.what = Constants.DOWNLOAD_PROGRESS_INDEX;
				vo.setDownLoading(true);
				vo.setProgress(progress);
				// Every message carries the same vo object, so the receiver reads whatever
				// progress it holds at handling time.
				msg.obj = vo;
				uihandler.sendMessage(msg);
			}

		}
		return len;
	}

}
