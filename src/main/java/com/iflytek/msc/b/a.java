/*
 * Keeps one shared instance that holds a context, an app id, an app secret and a static session
 * key, and runs downloads on worker threads. Creating the instance starts a b thread. Each
 * download request cancels the previous a_2 and starts a new one, which calls d.a with the
 * credentials, fetches bytes through d and reports data or an error through a wrapper that posts
 * them to the main looper.
 */
package com.iflytek.msc.b;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.iflytek.msc.a.g;
import com.iflytek.speech.SpeechError;

public class a {
	
	private static a b = null;
	
	String d_3 = "";
	String e = "";
	static String c = "";
	protected Context a_3 = null;
	private a_2 f = null;
	
	/**
	 * 构造方法
	 * @param context				系统上下文对象
	 */
	private a(Context context, String appId, String appSecret, String sessionKey) {
		this.a_3 = context;
	    a.c = sessionKey;
	    this.d_3 = appId;
	    this.e = appSecret;
		a(context);
	}
	
	/**
	 * 获取单例对象，已存在时更新其参数
	 * @param context				系统上下文对象
	 */
	public static a a(Context context, String appId, String appSecret, String sessionKey) {
		// Only the first call constructs the instance and starts the init thread; later calls just
		// overwrite the stored values.
		if (null == b) {
			b = new a(context, appId, appSecret, sessionKey);
		}else {
			b.b(context, appId, appSecret, sessionKey);
		}
		return b;
	}

	/**
	 * 更新参数
	 */
	private void b(Context context, String appId, String appSecret, String sessionKey) {
		this.a_3 = context;
		a.c = sessionKey;
		this.d_3 = appId;
	    this.e = appSecret;
	}

	/*
	 * 启动初始化线程
	 */
	public synchronized void a(Context context) {
		com.iflytek.msc.b.b initThread = new com.iflytek.msc.b.b(this);
		initThread.start();
	}
	
	/*
	 * 取消上一个下载线程并开启新的下载线程
	 */
	public void a(c downloadListener, String paramsString) {
		// Cancelling only sets the old thread's flag; that thread keeps running, but run checks
		// the flag and skips the listener.
		if(null != f){
			f.a();
		}
		
		f = new a_2(a_3);
		f.a(new b(downloadListener), paramsString);
	}
	
	/**
	 * 下载线程
	 */
	public class a_2 extends Thread {
		protected Context a_3 = null;
		private String d_3 = "";
		private boolean e = false;
		private byte[] f = null;
		private String g_2 = "";
		private d h = null;
		private c i = null;
		private SpeechError j = null;
		protected volatile boolean b = false;

		public a_2(Context context) {
			this.a_3 = context;
			h = new d();
		}

		public void a() {
			this.b = true;
		}

		public void a(c downListener, String path) {
			i = downListener;
			this.d_3 = path;
			e = false;
			start();
		}

		public void run() {
			try {
				d.a(a_3, a.this.d_3, a.this.e, a.c);
				byte[] result;
				if(e){
					if(null == f || 0 >= f.length) {
						throw new SpeechError(13, 30000);
					}
					
					result = h.a(a_3, g_2, f, d_3);
				}else {
					result = h.a(a_3, d_3);
				}
				
				if (null == result) {
					throw new SpeechError(5, 30000);
				} else {
					if (b) {
						return;
					}
					if (null != i)
						i.a(result);
				}
				return;
			} catch (SpeechError e) {
				j = e;
				g.a("MSPDownloader Exception = " + e.toString());
			} catch (Exception e) {
				g.a("MSPDownloader Exception = " + e.toString());
				j = new SpeechError(e);
			} finally {
				// finally also runs after a successful return, so a listener that was not
				// cancelled gets a(result) and then a(j) with j still null.
				if (b) {
					return;
				}

				if (null != i)
					i.a(j);
			}
		}
	}

	/**
	 * 通过主线程的Handler转发回调
	 */
	final class b implements c {
		c a = null;
		private Handler c = new e(this, Looper.getMainLooper());

		public b(c callback) {
			a = callback;
		}

		@Override
		public void a(SpeechError error) {
			// Message what 0 carries an error and what 1 carries data; both are queued to handler
			// e on the main looper rather than called on the worker thread.
			Message msg = c.obtainMessage(0, error);
			c.sendMessage(msg);
		}

		@Override
		public void a(byte[] data) {
			Message msg = c.obtainMessage(1, data);
			c.sendMessage(msg);
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
}
