// Stand-in for the iFlytek MSC SDK's downloader (obfuscated name kept): the real one signed in to and fetched from the vendor's server, which cannot be had here, so this one checks the credentials locally and reads files on the device.
package com.iflytek.msc.b;

import android.content.Context;

import com.iflytek.speech.SpeechError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class d {

	private static final int TYPE = 30000;
	private static final int ERROR_NO_CONTEXT = 20;
	private static final int ERROR_NO_APPID = 21;

	public d() {
	}

	/** Checks what a session needs; IOException stays declared for the sign-in the real one made over the network. */
	public static void a(Context ctx, String appId, String appSecret, String sessionKey)
			throws SpeechError, IOException {
		if (ctx == null) {
			throw new SpeechError(ERROR_NO_CONTEXT, TYPE);
		}
		if (appId == null || appId.trim().length() == 0) {
			throw new SpeechError(ERROR_NO_APPID, TYPE);
		}
	}

	/** The bytes of the file at path (relative paths are under the app's files folder), or null when there is none. */
	public byte[] a(Context ctx, String path) throws IOException {
		if (path == null || path.length() == 0) {
			return null;
		}
		File file = new File(path);
		if (!file.isAbsolute()) {
			file = new File(ctx.getFilesDir(), path);
		}
		if (!file.isFile()) {
			return null;
		}
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/** Posting data to the vendor's server has no local counterpart. */
	public byte[] a(Context ctx, String params, byte[] data, String path) throws IOException {
		throw new IOException("no speech server here: cannot post " + (data == null ? 0 : data.length)
				+ " bytes to " + path);
	}
}
