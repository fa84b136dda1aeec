/*
 * Robolectric tests that drive the daily-records module through its toolbar labels, which are
 * found by their text. They check the list, the status bar totals, the toasts and the stored
 * TB_Account rows. open() logs in and picks 日常记账 from the operation menu. Each click idles the
 * main looper so that posted work finishes before the assertions.
 */
package com.SolriRen.HomeAccount.Activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.SolriRen.HomeAccount.service.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Daily records (AccountingMng) from the Operation menu. */
@RunWith(RobolectricTestRunner.class)
public class AccountingMngTest {
	/** Clicks the toolbar label with this text. */
	static void click(HomeAccount app, String sText) {
		// Tries all seven toolbar ids and clicks whichever shows the text. If a label's text
		// changes, the click does nothing, with no error.
		for (int id : new int[] {R.id.accountting_add, R.id.accountting_modify, R.id.accountting_del,
				R.id.accountting_query, R.id.accountting_save, R.id.accountting_cancel, R.id.accountting_close}) {
			TextView tv = (TextView) app.findViewById(id);
			if (tv.getText().toString().equals(sText)) tv.performClick();
		}
		shadowOf(getMainLooper()).idle();
	}

	static void setText(HomeAccount app, int id, String sText) {
		((EditText) app.findViewById(id)).setText(sText);
	}

	static HomeAccount open() {
		HomeAccount app = HomeAccountTest.startAndLogin();
		HomeAccountTest.menu(app, R.id.menu_operation, "日常记账");
		return app;
	}

	static String text(HomeAccount app, int id) {
		return ((TextView) app.findViewById(id)).getText().toString();
	}

	@Test
	public void addModifyDeleteAndQueryThroughTheMenu() {
		HomeAccount app = open();
		// Both totals read 0.0 before any record is added.
		assertEquals("收入合计:0.0元   支出合计:0.0元", text(app, R.id.bottom_statusbar));
		click(app, "增 加");
		((Spinner) app.findViewById(R.id.spinner_account_type)).setSelection(2); // 工资收入
		setText(app, R.id.accountting_fee_et, "100");
		setText(app, R.id.accountting_remark_et, "工资");
		click(app, "应 用");
		click(app, "增 加");
		((Spinner) app.findViewById(R.id.spinner_account_type)).setSelection(0); // 生活费用
		setText(app, R.id.accountting_fee_et, "30.5");
		setText(app, R.id.accountting_remark_et, "买菜");
		click(app, "应 用");
		ListView list = (ListView) app.findViewById(R.id.accontting_list_body);
		assertEquals(2, list.getCount());
		// The status bar sums income and expenses apart: 100 from the salary record, 30.5 from the
		// grocery one.
		assertEquals("收入合计:100.0元   支出合计:30.5元", text(app, R.id.bottom_statusbar));

		// Row 1 is the second record added, 买菜; selecting it loads its fields so that 修改 edits
		// this record.
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		assertEquals("买菜", text(app, R.id.accountting_remark_et));
		click(app, "修 改");
		setText(app, R.id.accountting_fee_et, "40");
		click(app, "应 用");
		// The expense total moves from 30.5 to 40; income is unchanged.
		assertEquals("收入合计:100.0元   支出合计:40.0元", text(app, R.id.bottom_statusbar));

		// Row 0 is the income record; deleting it needs the confirm alert's positive button.
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		click(app, "删 除");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals(1, list.getCount());
		Cursor rows = new DatabaseHelper(app).getReadableDatabase()
				.rawQuery("select AccountType, ConsumeType, Fee, Decription from TB_Account", null);
		assertEquals(1, rows.getCount());
		rows.moveToFirst();
		// Only the modified expense remains: type 0, fee 40.0, its remark intact.
		assertEquals("0 生活费用 40.0 买菜", rows.getInt(0) + " " + rows.getString(1) + " " + rows.getDouble(2) + " " + rows.getString(3));
		rows.close();

		click(app, "查 询");
		app.findViewById(R.id.accountting_date_bt).performClick();
		shadowOf(getMainLooper()).idle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month argument is zero-based, so 0 gives January, shown as 2025-01-05.
		picker.updateDate(2025, 0, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals("2025-01-05", text(app, R.id.accountting_date_et));
		click(app, "应 用");
		// Neither remaining record is dated 2025-01-05, so the query empties the list.
		assertEquals(0, list.getCount());

		click(app, "关 闭");
		// Closing the module restores the app title and shows the points text again.
		assertEquals("家庭记账", text(app, R.id.app_title));
		assertEquals(View.VISIBLE, app.findViewById(R.id.bottom_points_text).getVisibility());
	}

	@Test
	public void emptyOrNonNumericAmountStaysInAddMode() {
		HomeAccount app = open();
		click(app, "增 加");
		click(app, "应 用");
		assertEquals("金额不允许为空，请输入金额！", ShadowToast.getTextOfLatestToast());
		setText(app, R.id.accountting_fee_et, "abc");
		click(app, "应 用");
		// A non-numeric amount is refused like an empty one.
		assertEquals("金额必须为数字，输入不和法，请重新输入！", ShadowToast.getTextOfLatestToast());
		// The field is cleared and 应用 stays enabled, so the user can retry in add mode; the list
		// stays empty because nothing was saved.
		assertEquals("", text(app, R.id.accountting_fee_et));
		assertTrue(app.findViewById(R.id.accountting_save).isEnabled());
		assertEquals(0, ((ListView) app.findViewById(R.id.accontting_list_body)).getCount());
	}

	@Test
	public void modifyAndDeleteNeedASelectedRecord() {
		HomeAccount app = open();
		click(app, "修 改");
		// With no row selected, 修改 and 删除 only show a toast and leave 增加 enabled.
		assertEquals("无要修改的记录，请选择要修改的记录后，再点'修改'按钮。", ShadowToast.getTextOfLatestToast());
		click(app, "删 除");
		assertEquals("无要删除的记录，请选择要删除的记录后，再点'删除'按钮。", ShadowToast.getTextOfLatestToast());
		assertTrue(app.findViewById(R.id.accountting_add).isEnabled());
	}
}
