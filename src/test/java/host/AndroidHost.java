package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;

/**
 * Does Unity's part and Android's where Robolectric only records: it makes the activity that Unity
 * runs the plug-in in, starts the services and activities that intents name, feeds the microphone
 * and waits for what reaches Unity. Used by the tests and the start.
 */
public final class AndroidHost {

	private static final long WAIT_MILLIS = 60000;

	private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

	private static ByteArrayInputStream microphone;

	public static Activity startUnity() {
		services.clear();
		UnityPlayer.messages.clear();
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		return UnityPlayer.currentActivity;
	}

	/** Hands each intent that startService recorded to its service, and returns the last service. */
	public static Service deliverServices() throws ClassNotFoundException {
		Service service = null;
		for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> controller = services.get(name);
			if (controller == null) {
				controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
				services.put(name, controller);
			}
			service = controller.withIntent(intent).startCommand(0, 1).get();
			if (shadowOf(service).isStoppedBySelf()) {
				services.remove(name).destroy();
			}
		}
		return service;
	}

	/** Waits for the next activity that startActivity recorded, from any thread. */
	public static Intent awaitActivity() throws InterruptedException {
		long end = System.currentTimeMillis() + WAIT_MILLIS;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent != null) {
				return intent;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no activity started");
	}

	public static Activity launch(Intent intent) throws ClassNotFoundException {
		String name = intent.getComponent().getClassName();
		return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).create().get();
	}

	/** Waits for the next message to "object.method", passing over messages to others. */
	public static String awaitMessage(String method) throws InterruptedException {
		long end = System.currentTimeMillis() + WAIT_MILLIS;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			String[] message = UnityPlayer.messages.poll(20, TimeUnit.MILLISECONDS);
			if (message != null && method.equals(message[0] + "." + message[1])) {
				return message[2];
			}
		}
		throw new AssertionError("no message to " + method);
	}

	/** Feeds raw 16 kHz mono 16-bit audio to every AudioRecord; once it is all read, reads give nothing. */
	public static void microphone(byte[] pcm) {
		final ByteArrayInputStream in = new ByteArrayInputStream(pcm);
		microphone = in;
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				return Math.max(0, in.read(data, offset, size));
			}
		});
	}

	/** Waits until the microphone has handed on all its audio. */
	public static void awaitMicrophone() throws InterruptedException {
		long end = System.currentTimeMillis() + WAIT_MILLIS;
		while (microphone.available() > 0 && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
	}

	/** Speech for the words, made by espeak-ng and turned by sox into 16 kHz mono 16-bit raw audio. */
	public static byte[] speak(String words) throws IOException, InterruptedException {
		File wav = File.createTempFile("speech", ".wav");
		File raw = File.createTempFile("speech", ".raw");
		run("espeak-ng", "-w", wav.getPath(), words);
		run("sox", wav.getPath(), "-r", "16000", "-c", "1", "-b", "16", "-e", "signed-integer", "-t", "raw", raw.getPath());
		byte[] pcm = Files.readAllBytes(raw.toPath());
		wav.delete();
		raw.delete();
		return pcm;
	}

	private static void run(String... command) throws IOException, InterruptedException {
		if (new ProcessBuilder(command).inheritIO().start().waitFor() != 0) {
			throw new IOException(String.join(" ", command) + " failed");
		}
	}
}
