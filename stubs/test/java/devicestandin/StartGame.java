// Device stand-in (test scope): the start command. Starts the game through its launcher activity on the stand-in
// device, runs the frames, taps, drags, held touches, keys and typed text given on the command line and writes what
// the screen shows as PNG files (a touch lands on the top window: a dialog over the game, where the phone shows it;
// text goes into its focused field). The studio's servers are the loopback stand-in (Backend), which the JVM's
// network hands every *.example request.
//   arguments: frames=N  tap=FRAME:X,Y[;FRAME:X,Y...]  drag=FRAME:X1,Y1>X2,Y2:FRAMES[;...]  hold=FRAME:X,Y:FRAMES[;...]
//              key=FRAME:back|space|...[;...]  text=FRAME:STRING[;...]  shot=FRAME[,FRAME...]  relaunch=FRAME[,FRAME...]
//              offline=FRAME  online=FRAME  out=DIR  size=WxH  locale=LANGUAGE
package devicestandin;

import android.view.KeyEvent;

import com.badlogic.gdx.backends.android.AndroidApplication;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.badlogic.gdx.backends.android", shadows = ShadowAndroidGraphics.class)
public class StartGame {
	public static final String LAUNCHER = "com.taltavik.newgameproject.android.AndroidLauncher";

	public static void main(String[] args) {
		for (String arg : args) {
			int eq = arg.indexOf('=');
			System.setProperty("start." + arg.substring(0, eq), arg.substring(eq + 1));
		}
		Result result = new JUnitCore().run(StartGame.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void run() throws Exception {
		int frames = Integer.parseInt(System.getProperty("start.frames", "300"));
		String[] size = System.getProperty("start.size", "480x800").split("x");
		File out = new File(System.getProperty("start.out", "target/shots"));
		// Each input starts at its frame; it runs the frames it takes (a tap two, a drag or hold its count and two, text
		// one).
		Map<Integer, Consumer<Device>> inputs = new HashMap<>();
		for (String kind : new String[] {"tap", "drag", "hold", "key", "text"}) {
			for (String input : System.getProperty("start." + kind, "").split(";")) {
				if (input.isEmpty()) {
					continue;
				}
				if (kind.equals("text")) {
					String[] at = input.split(":", 2);
					inputs.put(Integer.parseInt(at[0].trim()), d -> d.text(at[1]));
					continue;
				}
				String[] at = input.split("[:,>]");
				int[] n = new int[at.length];
				for (int i = 1; i < at.length && !kind.equals("key"); i++) {
					n[i] = Integer.parseInt(at[i].trim());
				}
				int code = kind.equals("key") ? KeyEvent.keyCodeFromString("KEYCODE_" + at[1].toUpperCase()) : 0;
				if (kind.equals("key") && code == KeyEvent.KEYCODE_UNKNOWN) {
					throw new IllegalArgumentException("unknown key: " + at[1]);
				}
				inputs.put(Integer.parseInt(at[0].trim()), kind.equals("tap") ? d -> d.tap(n[1], n[2])
						: kind.equals("drag") ? d -> d.drag(n[1], n[2], n[3], n[4], n[5])
						: kind.equals("hold") ? d -> d.hold(n[1], n[2], n[3])
						: code == KeyEvent.KEYCODE_BACK ? Device::back : d -> d.press(code));
			}
		}
		Set<Integer> shots = new HashSet<>();
		for (String shot : System.getProperty("start.shot", String.valueOf(frames)).split(",")) {
			shots.add(Integer.parseInt(shot.trim()));
		}

		Set<Integer> relaunches = new HashSet<>();
		for (String relaunch : System.getProperty("start.relaunch", "").split(",")) {
			if (!relaunch.isEmpty()) {
				relaunches.add(Integer.parseInt(relaunch.trim()));
			}
		}

		int offline = Integer.parseInt(System.getProperty("start.offline", "0"));
		int online = Integer.parseInt(System.getProperty("start.online", "0"));
		// locale=LANGUAGE (es): the phone's language.
		if (System.getProperty("start.locale") != null) {
			RuntimeEnvironment.setQualifiers(System.getProperty("start.locale"));
		}

		Backend backend = Backend.start();
		Class<? extends AndroidApplication> launcher = (Class<? extends AndroidApplication>) Class.forName(LAUNCHER);
		Device device = Device.start(launcher, Integer.parseInt(size[0]), Integer.parseInt(size[1]));
		for (int frame = 1; frame <= frames; frame++) {
			if (relaunches.contains(frame)) {
				device.relaunch();
			}
			if (frame == offline || frame == online) {
				device.network(frame == online);
			}
			Consumer<Device> input = inputs.get(frame);
			if (input != null) {
				input.accept(device);
			} else {
				device.frame();
			}
			if (shots.contains(frame)) {
				File file = new File(out, String.format("frame-%05d.png", frame));
				device.screenshot(file);
				System.out.println("screen at frame " + frame + ": " + file);
			}
		}
		device.close();
		backend.stop();
	}
}
