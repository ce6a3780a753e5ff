/*
 * Carries a parsed evaluation result, of which SpeechEvaluate forwards only total_score to Unity.
 */
package com.solvevex.speech;

public class FinalResult
{
	public int ret;
	public float total_score;
}
