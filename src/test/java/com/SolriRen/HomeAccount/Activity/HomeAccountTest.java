/*
 * Robolectric tests of app start, the login dialog and the welcome notice, plus static helpers
 * that the other test classes in this package reuse. start builds and resumes the activity and
 * drains the main looper so the login dialog is up. login types into that latest dialog and clicks
 * login. startAndLogin chains both and ticks the welcome box so the notice closes. menu clicks a
 * top menu and picks an item by its label. Each helper idles the main looper after a click because
 * later getLatestDialog lookups depend on what the app posted there having run.
 */
package com.SolriRen.HomeAccount.Activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.SolriRen.lib.CommonDialog.PopMenuDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Start, login and the welcome notice. */
@RunWith(RobolectricTestRunner.class)
public class HomeAccountTest {
	/**
	 * setup() takes the activity through create, start and resume; the idle then runs whatever
	 * those steps posted, such as showing the login dialog.
	 */
	static HomeAccount start() {
		HomeAccount app = Robolectric.buildActivity(HomeAccount.class).setup().get();
		shadowOf(getMainLooper()).idle();
		return app;
	}

	/** Starts the app and logs in with the given password; returns the login dialog. */
	static Dialog login(HomeAccount app, String sPassword) {
		// Works on the latest dialog, so it must be called while the login dialog is the newest
		// one; the app argument is not read.
		Dialog login = ShadowDialog.getLatestDialog();
		((EditText) login.findViewById(R.id.password)).setText(sPassword);
		login.findViewById(R.id.button_login).performClick();
		shadowOf(getMainLooper()).idle();
		return login;
	}

	/** Starts, logs in with 123 and closes the welcome notice for good. */
	static HomeAccount startAndLogin() {
		HomeAccount app = start();
		login(app, "123");
		// The notice may not be showing, for example when the stored setting hides it, so it is
		// only closed when it is up.
		AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
		if (welcome != null && welcome.isShowing()) {
			((CheckBox) welcome.findViewById(R.id.welcome_hint_cb)).setChecked(true);
			welcome.findViewById(R.id.welcome_ok_bt).performClick();
			shadowOf(getMainLooper()).idle();
		}
		return app;
	}

	/** Clicks a main menu and picks an item of its list. */
	static void menu(HomeAccount app, int iMenuId, String sItem) {
		app.findViewById(iMenuId).performClick();
		shadowOf(getMainLooper()).idle();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		ShadowAlertDialog shadow = shadowOf(menu);
		// Every item whose label equals sItem is clicked; if none matches, nothing is clicked and
		// only later lookups fail.
		for (int i = 0; i < shadow.getItems().length; i++) {
			if (shadow.getItems()[i].toString().equals(sItem)) {
				shadow.clickOnItem(i);
			}
		}
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void startShowsMainScreenAndLoginDialog() {
		HomeAccount app = start();
		assertEquals("家庭记账", ((TextView) app.findViewById(R.id.app_title)).getText().toString());
		// The coin text starts at 0 before any score update reaches the activity.
		assertEquals("金币:0", ((TextView) app.findViewById(R.id.bottom_points_text)).getText().toString());
		Dialog login = ShadowDialog.getLatestDialog();
		assertTrue(login.isShowing());
		assertEquals("用户登录", ((TextView) login.findViewById(R.id.title)).getText().toString());
		// The password field is prefilled with 123 at first start, which is the password the other
		// tests log in with.
		assertEquals("123", ((EditText) login.findViewById(R.id.password)).getText().toString());
	}

	@Test
	public void rightPasswordShowsWelcomeAndSavesRememberBox() {
		HomeAccount app = start();
		Dialog login = ShadowDialog.getLatestDialog();
		((CheckBox) login.findViewById(R.id.remember_pwd_cb)).setChecked(false);
		login(app, "123");
		assertFalse(login.isShowing());
		// An unticked remember box is stored as the string 0 under REMEMBER_PWD once the login
		// succeeds.
		assertEquals("0", app.getSharedPreferences(LoginMng.SETTING_INFOS, 0).getString(LoginMng.REMEMBER_PWD, ""));
		AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(welcome.isShowing());
		assertEquals("欢迎使用", shadowOf(welcome).getTitle().toString());
	}

	@Test
	public void wrongPasswordKeepsDialog() {
		HomeAccount app = start();
		Dialog login = login(app, "999");
		assertTrue(login.isShowing());
		// A wrong password keeps the dialog open, shows the wrong_pwd_hint toast and clears the
		// field for the next try.
		assertEquals(app.getString(R.string.wrong_pwd_hint), ShadowToast.getTextOfLatestToast());
		assertEquals("", ((EditText) login.findViewById(R.id.password)).getText().toString());
	}

	@Test
	public void menuTitleSetBeforeTheMenuFirstShows() {
		HomeAccount app = start();
		// The title is set after the menu data and before the first show, and must still reach the
		// shown AlertDialog.
		PopMenuDialog menu = new PopMenuDialog(app);
		menu.SetMenuData(Arrays.asList("日常记账"));
		menu.SetTile("选择模块");
		menu.ShowDiaLog();
		assertEquals("选择模块", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void welcomeOkNeedsTheBoxAndStoresShowHint() {
		HomeAccount app = start();
		login(app, "123");
		AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
		Button ok = (Button) welcome.findViewById(R.id.welcome_ok_bt);
		// The OK button starts disabled, and only ticking the box enables it.
		assertFalse(ok.isEnabled());
		((CheckBox) welcome.findViewById(R.id.welcome_hint_cb)).setChecked(true);
		assertTrue(ok.isEnabled());
		ok.performClick();
		assertFalse(welcome.isShowing());
		// Closing with the box ticked stores 0 under SHOWHINT in the AppSetting_Info preferences.
		assertEquals("0", app.getSharedPreferences("AppSetting_Info", Activity.MODE_PRIVATE).getString("SHOWHINT", ""));
	}
}
