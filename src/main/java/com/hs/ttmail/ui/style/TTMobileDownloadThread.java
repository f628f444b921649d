/*
 * Fetches one inclusive byte range of a URL into a shared file. It uses an HTTP Range header and
 * seeks a RandomAccessFile to the range start, so several instances can fill separate parts of the
 * same file. While run writes, another thread reads getDownloadSize and isFinished to track
 * progress.
 */
package com.hs.ttmail.ui.style;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class TTMobileDownloadThread extends Thread {
	private static final String TAG = "TTMobileDownloadThread";
	private static final int BUFFER_SIZE = 1024;
	boolean downloading = true;     
	private boolean finished = false;     
	private int startPosition;     // the thread start position of file
	private int endPosition;       // the thread finished position of file
	/**
	 * Starts at startPosition and moves forward by each chunk written.
	 */
	private int curPosition;       // the current position of downloading file, it's for continuous download
	private int downloadSize = 0;
	private File file;
    private boolean pause = false;
	private URL url;

	public TTMobileDownloadThread() {

	}

	public TTMobileDownloadThread(URL url, File file, int startPosition, int endPosition) {
		this.url = url;
		this.file = file;
		this.startPosition = startPosition;
		this.curPosition = startPosition;
		this.endPosition = endPosition;
	}

	public void run() {
		// int byte buff
		byte[] buf = new byte[BUFFER_SIZE];
		BufferedInputStream bis = null;
		RandomAccessFile fos = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setAllowUserInteraction(true);
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(5 * 1000);
			// Both ends of the range are inclusive, so start 0 and end 99 asks for 100 bytes.
			conn.setRequestProperty("Range", "bytes=" + startPosition + "-" + endPosition);
			// "rwd" mode writes file content to storage synchronously on each write.
			fos = new RandomAccessFile(file, "rwd");

			fos.seek(startPosition);
			bis = new BufferedInputStream(conn.getInputStream());
			while (curPosition <= endPosition) {
				int len = bis.read(buf, 0, BUFFER_SIZE);
				if (len == -1) {
					break;
				}
				fos.write(buf, 0, len);
				curPosition = curPosition + len;
				// Counts only bytes up to endPosition. Example: range 0-99 with reads of 64 and 64
				// brings cur to 128, and the second read adds 64-(128-99)+1=36, for a total of
				// 100.
				if (curPosition > endPosition) {
					downloadSize += len - (curPosition - endPosition) + 1;
				} else {
					downloadSize += len;
				}
			}
			
			// EOF before endPosition leaves finished false.
			if (curPosition >= endPosition) {
				finished = true;
			}
			
			bis.close();
			fos.close();
			downloading = false;
		} catch (Exception e) {
			// After an exception finished stays false and downloading stays true.
			Log.d(getName() + " Error:", e.getMessage());
		}
	}

	/**
	 * run never reads downloading, so this call does not stop a transfer in progress.
	 */
	public void downLoad(){
		this.downloading = false;
	}

	public boolean getDownload(){
		return this.downloading;
	}

	public boolean isFinished() {
		return finished;
	}

	public void pauseThread() {
		this.pause = true;
	}
	public int getDownloadSize() {
		return downloadSize;
	}

}
