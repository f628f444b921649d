/*
 * Thread that calls d.a once with its downloader's context, app id, secret and session key, prints
 * any SpeechError or IOException, and logs the elapsed milliseconds.
 */
package com.iflytek.msc.b;

import android.os.SystemClock;

import com.iflytek.msc.a.g;
import com.iflytek.speech.SpeechError;

import java.io.IOException;

class b extends Thread {
	final a a_3;

	b(a downloader) {
		this.a_3 = downloader;
	}

	public void run() {
		long startupTime = SystemClock.elapsedRealtime();
		try {
			d.a(a_3.a_3, a_3.d_3, a_3.e, a.c);
		} catch (SpeechError e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		g.a("-----"+ "MSPDownLoader" +  
		" init request time:" + (SystemClock.elapsedRealtime() - startupTime));
	}
}
