/*
 * Shows a speech-recognition dialog and passes its text results and errors to a
 * VoiceRecogCallback. showVoiceDialog stores the callback before showing the dialog.
 * recognizerListener then forwards each result batch and each non-null error to whichever callback
 * was stored last.
 */
package com.hs.ttmail.util;

import android.content.Context;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;

import java.util.ArrayList;

public class TTVoicecloudUtil {

	private RecognizerDialog voice2TextDialog = null;
	//无特殊情况替换APPID为自己的ID
	private static final String APP_ID = "YOUR_APP_ID";
	private VoiceRecogCallback voiceCallBack;

	/**
	 * Creates a new dialog on each call, configured with "appid=" + APP_ID, the "sms" engine and
	 * 16 kHz sampling, and attaches recognizerListener before showing it.
	 */
	public void showVoiceDialog(Context context, VoiceRecogCallback callback) {
		voiceCallBack = callback;
		voice2TextDialog = new RecognizerDialog(context, "appid=" + APP_ID);
		voice2TextDialog.setListener(recognizerListener);
		voice2TextDialog.setEngine("sms", null, null);
		voice2TextDialog.setSampleRate(SpeechConfig.RATE.rate16k);
		voice2TextDialog.show();
	}

	/**
	 * Xunfei语音识别结果监听器
	 */
	final RecognizerDialogListener recognizerListener = new RecognizerDialogListener() {

		// Concatenates the text of every result in the batch and calls OnResult once per batch,
		// whether or not isLast is set; a null batch sends an empty string.
		@Override
		public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {

			StringBuilder buffer = new StringBuilder();
			if (results != null) {
				for (RecognizerResult recognizerResult : results) {
					buffer.append(recognizerResult.text);
				}
			}
			if (voiceCallBack != null) {
				voiceCallBack.OnResult(buffer.toString());
			}
		}

		// Only a non-null error reaches the callback, so a normal end is not reported.
		@Override
		public void onEnd(SpeechError error) {
			if (error != null) {
				if (voiceCallBack != null) {
					voiceCallBack.onEnd(error);
				}
			}
		}
	};

	public interface VoiceRecogCallback {
		void OnResult(String result);

		void onEnd(SpeechError error);
	}
}
