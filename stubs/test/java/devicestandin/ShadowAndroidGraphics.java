// Device stand-in (test scope): no phone GPU here, so libGDX's Android backend is told that GL ES 2.0 is there;
// Device gives it a desktop GL context instead.
package devicestandin;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AndroidGraphics.class)
public class ShadowAndroidGraphics {
	@Implementation
	protected boolean checkGL20() {
		return true;
	}
}
