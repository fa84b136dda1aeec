package com.SolriRen.HomeAccount.Activity;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The start command: launches HomeAccount as a launcher would, prints what it shows and saves
 * target/start.png. It asserts nothing; run it by name: mvn test -Dtest=StartApp */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		HomeAccount app = Robolectric.buildActivity(HomeAccount.class).setup().get();
		shadowOf(getMainLooper()).idle();
		System.out.println("== Main screen ==\n" + Screen.texts(app.getWindow().getDecorView()));
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== Dialog ==\n" + Screen.texts(dialog.getWindow().getDecorView()));
		}
		System.out.println("Screen saved to " + Screen.save(app, dialog, "start"));
	}
}
