// Stand-in for the iFlytek MSC SDK's callback handler (obfuscated name kept for the given com.iflytek.msc files): delivers a download's outcome on its looper.
package com.iflytek.msc.b;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.iflytek.speech.SpeechError;

class e extends Handler {

	private final a.b owner;

	e(a.b owner, Looper looper) {
		super(looper);
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		if (owner.a == null) {
			return;
		}
		switch (msg.what) {
		case 0:
			owner.a.a((SpeechError) msg.obj);
			break;
		case 1:
			owner.a.a((byte[]) msg.obj);
			break;
		default:
			break;
		}
	}
}
