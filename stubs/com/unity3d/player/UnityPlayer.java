/*
 * Plain stand-in for Unity's player, which no registry serves: no engine. It holds the activity
 * that Unity would run the plug-in in, and prints and keeps each message that reaches a C# object.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class UnityPlayer {

	public static Activity currentActivity;

	/** Each message as {gameObject, method, text}, in the order they were sent. */
	public static final BlockingQueue<String[]> messages = new LinkedBlockingQueue<String[]>();

	public static void UnitySendMessage(String gameObject, String method, String text) {
		System.out.println("UnitySendMessage " + gameObject + "." + method + "(" + text + ")");
		messages.add(new String[] { gameObject, method, text });
	}
}
