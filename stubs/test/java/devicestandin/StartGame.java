// Device stand-in (test scope): the start command. Starts the game through its launcher activity on the stand-in
// device, runs the frames and taps given on the command line and writes what the screen shows as PNG files. The
// studio's servers are the loopback stand-in (Backend), which the JVM's network hands every *.example request.
//   arguments: frames=N  tap=FRAME:X,Y[;FRAME:X,Y...]  shot=FRAME[,FRAME...]  relaunch=FRAME[,FRAME...]  out=DIR  size=WxH
package devicestandin;

import com.badlogic.gdx.backends.android.AndroidApplication;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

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
		Map<Integer, int[]> taps = new HashMap<>();
		for (String tap : System.getProperty("start.tap", "").split(";")) {
			if (!tap.isEmpty()) {
				String[] at = tap.split("[:,]");
				taps.put(Integer.parseInt(at[0]), new int[] {Integer.parseInt(at[1]), Integer.parseInt(at[2])});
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

		Backend backend = Backend.start();
		Class<? extends AndroidApplication> launcher = (Class<? extends AndroidApplication>) Class.forName(LAUNCHER);
		Device device = Device.start(launcher, Integer.parseInt(size[0]), Integer.parseInt(size[1]));
		for (int frame = 1; frame <= frames; frame++) {
			if (relaunches.contains(frame)) {
				device.relaunch();
			}
			int[] tap = taps.get(frame);
			if (tap != null) {
				device.tap(tap[0], tap[1]);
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
