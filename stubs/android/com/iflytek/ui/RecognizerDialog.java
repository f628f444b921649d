// Stand-in for the iFlytek speech SDK's RecognizerDialog: the user types what would be spoken, and OK hands it on as a recognition result.
package com.iflytek.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;

import java.util.ArrayList;

public class RecognizerDialog extends Dialog {

	private final String initParams;
	private RecognizerDialogListener listener;
	private String engine;
	private SpeechConfig.RATE sampleRate = SpeechConfig.RATE.rate16k;
	private EditText input;

	public RecognizerDialog(Context context, String initParams) {
		super(context);
		this.initParams = initParams;
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	/** params and grammar would tune a real recogniser; typed text needs neither. */
	public void setEngine(String engine, String params, String grammar) {
		this.engine = engine;
	}

	public void setSampleRate(SpeechConfig.RATE rate) {
		this.sampleRate = rate;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("语音输入");
		Log.d("RecognizerDialog", "typed input stands in for speech: " + initParams + ", engine " + engine
				+ ", " + sampleRate);
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		input = new EditText(getContext());
		input.setHint("输入要说的话");
		layout.addView(input, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Button ok = new Button(getContext());
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finishWith(input.getText().toString().trim());
			}
		});
		layout.addView(ok, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(layout);
	}

	/** Back key and outside touches end the session without a result. */
	@Override
	public void cancel() {
		super.cancel();
		if (listener != null) {
			listener.onEnd(null);
		}
	}

	private void finishWith(String typed) {
		dismiss();
		if (listener == null) {
			return;
		}
		if (typed.length() > 0) {
			RecognizerResult result = new RecognizerResult();
			// A recogniser ends a sentence with a full stop; the callers strip it again.
			result.text = typed.endsWith("。") ? typed : typed + "。";
			ArrayList<RecognizerResult> results = new ArrayList<RecognizerResult>();
			results.add(result);
			listener.onResults(results, true);
		}
		listener.onEnd(null);
	}
}
