/* Plain stand-in for the iFlytek evaluator, a cloud service this project can't have: the members this plug-in calls. */
package com.iflytek.cloud;

public class SpeechError extends Exception {

	private final int code;

	public SpeechError(int code, String description) {
		super(description);
		this.code = code;
	}

	public String getPlainDescription(boolean withCode) {
		return withCode ? getMessage() + " (code " + code + ")" : getMessage();
	}
}
