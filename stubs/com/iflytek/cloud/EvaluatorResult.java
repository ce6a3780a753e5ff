/* Plain stand-in for the iFlytek evaluator, a cloud service this project can't have: the members this plug-in calls. */
package com.iflytek.cloud;

public class EvaluatorResult {

	private final String result;

	public EvaluatorResult(String result) {
		this.result = result;
	}

	public String getResultString() {
		return result;
	}
}
