package com.taltavik.riextensions.InstallReferrer;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.riextensions.utilities.Storage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import devicestandin.Backend;
import devicestandin.Device;
import devicestandin.ShadowAndroidGraphics;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.badlogic.gdx.backends.android", shadows = ShadowAndroidGraphics.class)
public class InstallReferrerReceiverTest {

	/**
	 * The store's install-referrer broadcast reaches the receiver the manifest registers while the game runs: the
	 * campaign receiver keeps each referrer parameter prefixed with "CR_", and once the SDK is up the referrer is
	 * kept and posted to the fulfillment server.
	 */
	@Test
	public void theInstallReferrerIsKeptAndPostedToTheFulfillmentServer() throws Exception {
		Backend backend = Backend.start();
		Device device = Device.start(AndroidLauncher.class, 480, 800);
		Context context = RuntimeEnvironment.getApplication();
		context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(context.getPackageName())
				.putExtra("referrer", "campaign=spring,medium=banner"));
		List<Backend.Request> posted = backend.received("fulfillment.example", "/InstallReferrer/GiveLinkFulfillment.php");
		device.framesUntil(() -> !posted.isEmpty(), 2400);
		assertEquals("campaign=spring,medium=banner", posted.get(0).param("payload"));
		assertEquals("true", Storage.getValue("Referred", null));
		assertEquals("CR_campaign=spring&CR_medium=banner", context.getSharedPreferences("com.taltavik.extension",
				Context.MODE_PRIVATE).getString("campaignReferrerFromBroadcast", null));
		device.close();
		backend.stop();
	}
}
