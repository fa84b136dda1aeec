/*
 * Tests the change-password dialog opened from the System menu and the operation manual opened
 * from the Help menu, driving both through the HomeAccountTest helpers. modify opens the dialog
 * through the menu, fills the old, new and confirm fields, clicks modify and returns the dialog. A
 * test then checks whether the dialog stayed open and which toast it showed.
 */
package com.SolriRen.HomeAccount.Activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Change password (System menu) and the operation manual (Help menu). */
@RunWith(RobolectricTestRunner.class)
public class ModifyPwdTest {
	private Dialog modify(HomeAccount app, String sOld, String sNew, String sConfirm) {
		HomeAccountTest.menu(app, R.id.menu_system, "修改密码");
		// Read straight after the menu pick, so the latest dialog is the one that the menu opened.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.old_pwd)).setText(sOld);
		((EditText) dialog.findViewById(R.id.new_pwd)).setText(sNew);
		((EditText) dialog.findViewById(R.id.confirm_pwd)).setText(sConfirm);
		dialog.findViewById(R.id.button_modify).performClick();
		shadowOf(getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void changedPasswordIsNeededAtNextLogin() {
		HomeAccount app = HomeAccountTest.startAndLogin();
		assertFalse(modify(app, "123", "456", "456").isShowing());

		// A second activity in the same test reads the same stored settings, so it needs the new
		// password, and its field is no longer prefilled.
		HomeAccount next = HomeAccountTest.start();
		Dialog login = ShadowDialog.getLatestDialog();
		assertEquals("", ((EditText) login.findViewById(R.id.password)).getText().toString());
		HomeAccountTest.login(next, "123");
		// The old password no longer closes the login dialog.
		assertTrue(login.isShowing());
		HomeAccountTest.login(next, "456");
		assertFalse(login.isShowing());
	}

	@Test
	public void badInputKeepsDialogWithItsMessage() {
		HomeAccount app = HomeAccountTest.startAndLogin();
		// Each bad case opens a new dialog through the menu, so every toast check belongs to the
		// call just before it.
		assertTrue(modify(app, "000", "456", "456").isShowing());
		assertEquals(app.getString(R.string.wrong_old_pwd_hint), ShadowToast.getTextOfLatestToast());
		assertTrue(modify(app, "123", "456", "789").isShowing());
		assertEquals(app.getString(R.string.unconfirm_pwd_hint), ShadowToast.getTextOfLatestToast());
		// Empty new and confirm values give the confirm_null_pwd_hint toast, even though the two
		// values match.
		assertTrue(modify(app, "123", "", "").isShowing());
		assertEquals(app.getString(R.string.confirm_null_pwd_hint), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void manualOpensAndCloses() {
		HomeAccount app = HomeAccountTest.startAndLogin();
		HomeAccountTest.menu(app, R.id.menu_help, "操作手册");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("操作手册", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		assertEquals(app.getString(R.string.help_user_manual),
				((TextView) dialog.findViewById(R.id.help_manual_text)).getText().toString());
		// The manual text sits inside a ScrollView so that long text can scroll.
		assertTrue(dialog.findViewById(R.id.help_manual_sv) instanceof ScrollView);
		dialog.findViewById(R.id.help_ok_bt).performClick();
		assertFalse(dialog.isShowing());
	}
}
