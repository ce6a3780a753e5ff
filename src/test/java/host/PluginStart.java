/*
 * Runs each plug-in once, in the order Unity would: WeChat register, login, share, order and pay,
 * then recording and its playback, MP3 and PCM playback, evaluation and recognition. AndroidHost
 * launches each activity and awaits each Unity message. The file named by -Daudio serves both as
 * PCM for PlayPCM and as microphone input.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.calvivex.english.Utils;
import com.calvivex.english.WeixinPlugin;
import com.evdaren.androidplugin.Recorder;
import com.evdaren.androidplugin.RecorderService;
import com.evdaren.androidplugin.SpeechRecongnize;
import com.solvevex.speech.PlayMp3;
import com.solvevex.speech.PlayPCM;
import com.solvevex.speech.SpeechEvaluate;

import example.service.AppServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The start: does Unity's part once for each job, with what Unity would hand in taken from -D
 * properties, and prints what each call returns and each message that reaches Unity. It asserts
 * nothing, and the default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginStart {

	/** A -D property; one with no fallback must be given. */
	private static String arg(String name, String... fallback) {
		// The fallback is the first extra argument. With none, null makes a missing property
		// throw, while an empty fallback such as des's still counts as a value.
		String value = System.getProperty(name, fallback.length > 0 ? fallback[0] : null);
		if (value == null) {
			throw new IllegalArgumentException("give -D" + name + "=...");
		}
		return value;
	}

	/**
	 * Text that is not a number makes Integer.parseInt throw.
	 */
	private static int number(String name, String fallback) {
		return Integer.parseInt(arg(name, fallback));
	}

	private static void print(String call, Object value) {
		System.out.println(call + " -> " + value);
	}

	@Test
	public void start() throws Exception {
		// The properties audio, title, url, mediaUrl, uid, word, dic and lm must be given. audio
		// is read first, so a bad path fails before any call runs.
		Activity unity = AndroidHost.startUnity();
		byte[] audio = Files.readAllBytes(Paths.get(arg("audio")));
		AppServer server = AppServer.start();

		WeixinPlugin weixin = WeixinPlugin.getInstance();
		print("register", weixin.register());
		print("isWXAppInstalled", weixin.isWXAppInstalled());

		print("getUserInfo", weixin.getUserInfo());
		AndroidHost.launch(AndroidHost.awaitActivity());
		AndroidHost.awaitMessage("ShareManager.OnAuthorizeResult");

		// des defaults to empty, shareType to 1 and scene to 0.
		weixin.shareMedia(arg("title"), arg("des", ""), arg("url"), arg("mediaUrl"), number("shareType", "1"),
				number("scene", "0"));
		AndroidHost.launch(AndroidHost.awaitActivity());
		AndroidHost.awaitMessage("ShareManager.OnShareResult");

		// The order URL points at the local AppServer, so unifiedOrder's post lands in its order
		// queue.
		String orderUrl = server.url("/order");
		weixin.unifiedOrder(orderUrl, arg("uid"), number("gid", "1"), number("type", "1"), arg("payType", "wechat"),
				number("device", "1"));
		JSONObject order = server.orders.poll(60, TimeUnit.SECONDS);
		print("order the server received", order);
		// Unity asks its server for the prepay order, and hands it to pay.
		String prepay = new JSONObject(Utils.post(orderUrl, order.toString())).getString("d");
		weixin.pay(prepay);
		AndroidHost.launch(AndroidHost.awaitActivity());
		AndroidHost.awaitMessage("ShareManager.OnPaymentResult");

		// The recording goes to records/<word>.amr under the activity's files dir.
		String recording = new File(unity.getFilesDir(), "records/" + arg("word") + ".amr").getPath();
		Recorder.instance().startRecordering(unity, recording);
		AndroidHost.deliverServices();
		print("isRecordering", RecorderService.isRecordering());
		print("getOutputFilePath", RecorderService.getOutputFilePath());
		print("getStartTime", RecorderService.getStartTime());
		Recorder.instance().stopRecordering(unity);
		AndroidHost.deliverServices();
		print("isRecordering", RecorderService.isRecordering());

		// Robolectric's MediaPlayer plays nothing it has not been told of.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording), new ShadowMediaPlayer.MediaInfo(1000, 0));
		Recorder.instance().play(unity, recording);
		AndroidHost.deliverServices();
		Recorder.instance().stopPlay(unity);
		AndroidHost.deliverServices();

		// PlayMp3 plays the same recording, which works only because its media info was registered
		// above.
		print("PlayMp3.Play", PlayMp3.Play(recording));
		print("PlayMp3.IsPlaying", PlayMp3.IsPlaying());
		print("PlayMp3.Pause", PlayMp3.Pause());
		print("PlayMp3.PlayByPause", PlayMp3.PlayByPause());
		print("PlayMp3.Stop", PlayMp3.Stop());

		print("PlayPCM.Play", PlayPCM.Play(arg("audio")));
		print("PlayPCM.IsPlaying", PlayPCM.IsPlaying());
		print("PlayPCM.Stop", PlayPCM.Stop());

		// appid falls back to the same value the evaluation tests use.
		SpeechEvaluate.Init(arg("appid", "5a1b2c3d"));
		SpeechEvaluate.SetParameter("result_level", "plain");
		print("CheckServiceInstalled", SpeechEvaluate.CheckServiceInstalled());
		print("GetServiceUrl", SpeechEvaluate.GetServiceUrl());
		// The microphone is fed again before each consumer, because a fed stream gives nothing
		// once it has been read.
		AndroidHost.microphone(audio);
		print("SpeechEvaluate.Start", SpeechEvaluate.Start(arg("word")));
		print("isEvaluating", SpeechEvaluate.isEvaluating());
		AndroidHost.awaitMicrophone();
		SpeechEvaluate.Stop();
		AndroidHost.awaitMessage("SpeechEvaluator.onResult");

		SpeechRecongnize speech = SpeechRecongnize.instance();
		speech.init(arg("dic"), arg("lm"), unity);
		AndroidHost.microphone(audio);
		speech.startSpeech(10000);
		AndroidHost.awaitMicrophone();
		speech.endSpeech();
		// The recognition result is read only after the main looper has run what endSpeech posted.
		shadowOf(Looper.getMainLooper()).idle();
		print("getSpeechResult", speech.getSpeechResult());
		speech.destory();
	}
}
