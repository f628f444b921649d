// Stand-in for the iFlytek speech SDK's SpeechConfig: the audio sample rates a recogniser accepts.
package com.iflytek.speech;

public class SpeechConfig {

	public enum RATE {
		rate8k, rate11k, rate16k, rate22k
	}
}
