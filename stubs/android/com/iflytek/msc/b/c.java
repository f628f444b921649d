// Stand-in for the iFlytek MSC SDK's download callback (obfuscated name kept for the given com.iflytek.msc files).
package com.iflytek.msc.b;

import com.iflytek.speech.SpeechError;

public interface c {
	/** The download failed; null after a successful one. */
	void a(SpeechError error);

	void a(byte[] data);
}
