// Stand-in for the iFlytek speech SDK's SpeechError: an error code and type, or a wrapped exception.
package com.iflytek.speech;

public class SpeechError extends Exception {

	private static final long serialVersionUID = 1L;

	private final int code;
	private final int type;

	public SpeechError(int code, int type) {
		super("speech error " + code + " (type " + type + ")");
		this.code = code;
		this.type = type;
	}

	public SpeechError(Exception cause) {
		super(cause);
		this.code = -1;
		this.type = -1;
	}

	@Override
	public String toString() {
		if (getCause() != null) {
			return "SpeechError: " + getCause();
		}
		return "SpeechError code=" + code + " type=" + type;
	}
}
