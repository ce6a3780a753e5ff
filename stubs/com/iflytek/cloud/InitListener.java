/* Plain stand-in for the iFlytek evaluator, a cloud service this project can't have: the members this plug-in calls. */
package com.iflytek.cloud;

public interface InitListener {

	void onInit(int code);
}
