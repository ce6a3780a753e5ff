/*
 * Wraps the iFlytek SpeechEvaluator for Unity through static methods and one shared listener. Init
 * must run first, because it creates the utility and the evaluator in mIse that SetParameter,
 * Start, Stop, Cancel and isEvaluating call into. Start begins an evaluation, and the listener
 * forwards its progress and final score to the Unity object named in GameObjectName.
 */
package com.solvevex.speech;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;
import com.iflytek.cloud.SpeechUtility;
import com.unity3d.player.UnityPlayer;

public class SpeechEvaluate
{

	static SpeechEvaluator mIse;
	static String TAG = "SpeechEvaluator";
	static String GameObjectName = "SpeechEvaluator";

	public static void SetParameter(String key, String value)
	{
		mIse.setParameter(key, value);
	}

	public static boolean CheckServiceInstalled()
	{
		return SpeechUtility.getUtility().checkServiceInstalled();
	}

	public static String GetServiceUrl()
	{
		return SpeechUtility.getUtility().getComponentUrl();
	}

	public static void Init(String appid)
	{
		// 设置你申请的应用appid
		SpeechUtility.createUtility(UnityPlayer.currentActivity.getApplicationContext(),
				"appid=" + appid);

		// 创建SpeechEvaluator对象
		mIse = SpeechEvaluator.createEvaluator(UnityPlayer.currentActivity.getApplicationContext(),
				null);

	}

	public static boolean isEvaluating()
	{
		return mIse.isEvaluating();
	}

	public static int Start(String word)
	{
		Log.e(TAG, "===============word: " + word);
		// Prefixes the text with a "[word]" header line, so "apple" is sent as "[word]\napple";
		// the evaluator's return code is passed back unchanged.
		word = "[word]\n" + word;

		return mIse.startEvaluating(word, null, mEvaluatorListener);
	}

	public static void Stop()
	{
		mIse.stopEvaluating();
	}

	public static void Cancel()
	{
		mIse.cancel();
	}

	private static EvaluatorListener mEvaluatorListener = new EvaluatorListener()
	{
		@Override
		public void onResult(EvaluatorResult result, boolean isLast)
		{
			Log.d(TAG, "evaluator result :" + isLast);

			// Only the last result chunk is parsed, and earlier chunks are just logged. The parsed
			// total_score is sent as a string to onResult. Nothing is sent when the text is empty
			// or the parser returns null.
			if (isLast)
			{
				StringBuilder builder = new StringBuilder();
				builder.append(result.getResultString());

				if (!TextUtils.isEmpty(builder))
				{
					Log.e(TAG, "=========XML Result " + builder.toString());

					XmlResultParser resultParser = new XmlResultParser();
					FinalResult obj = resultParser.parse(builder.toString());
					Log.e(TAG, "=======parse Result " + obj);
					if (obj != null)
					{
						UnityPlayer.UnitySendMessage(GameObjectName, "onResult", String.valueOf(obj.total_score));
					}
				}
			}
		}

		@Override
		public void onError(SpeechError error)
		{

			// A null error is only logged and sends nothing to Unity.
			if (error != null)
			{
				UnityPlayer.UnitySendMessage(GameObjectName, "onError", error.getPlainDescription(true));
			}
			else
			{
				Log.d(TAG, "evaluator over");
			}
		}

		@Override
		public void onBeginOfSpeech()
		{
			Log.d(TAG, "evaluator begin");
			UnityPlayer.UnitySendMessage(GameObjectName, "onBeginOfSpeech", "");
		}

		@Override
		public void onEndOfSpeech()
		{
			Log.d(TAG, "evaluator stoped");
			UnityPlayer.UnitySendMessage(GameObjectName, "onEndOfSpeech", "");
		}

		@Override
		public void onVolumeChanged(int volume, byte[] data)
		{
			Log.d(TAG, "返回音频数据：" + data.length);
			// Unity receives only the volume; the audio bytes are logged by their length alone.
			UnityPlayer.UnitySendMessage(GameObjectName, "onVolumeChanged", String.valueOf(volume));
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj)
		{

		}
	};

}
