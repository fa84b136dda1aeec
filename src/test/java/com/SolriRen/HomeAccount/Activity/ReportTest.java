/*
 * Tests the detail and summary report screens and the condition dialog they share, which sets the
 * dates, the kinds, the person and the rows per page. Records are saved straight through
 * AccountService, then a report is opened from the operation menu, which at first shows only
 * today's records. Results are read from the list adapters' items, which are maps keyed by column
 * names such as SerialNo, and from the status bar that shows the page and the page count. The
 * condition dialog closes only when its inputs pass the checks, and only then stores the rows per
 * page.
 */
package com.SolriRen.HomeAccount.Activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.SolriRen.HomeAccount.service.AccountService;
import com.SolriRen.HomeAccount.service.ServiceTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.Map;

/** Detail report (AccountQueRpt), summary report (AccountSumRpt) and their condition dialog. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {
	/**
	 * Today's date in the same yyyy-MM-dd form that the report shows, so the default condition
	 * text can be rebuilt.
	 */
	static final String TODAY = android.text.format.DateFormat.format("yyyy-MM-dd", new Date()).toString();

	static void add(HomeAccount app, int iType, String sType, String sWho, String sDay, double dFee) {
		// iType 0 saves an expense and 1 an income, as the net of 5000 minus 12.5 in the first
		// test shows.
		new AccountService(app).save(ServiceTest.account(iType, sType, sWho, sDay, dFee, "备注"));
	}

	static void click(HomeAccount app, int iId) {
		app.findViewById(iId).performClick();
		shadowOf(getMainLooper()).idle();
	}

	/** Clicks 检 索 and fills the condition dialog's start date and rows per page. */
	static Dialog condition(HomeAccount app, int iQueryId, String sStart, String sCnt) {
		// The dialog is taken as the latest one, straight after the query button opened it.
		click(app, iQueryId);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.condition_startdate_et)).setText(sStart);
		((EditText) dialog.findViewById(R.id.condition_rpt_cnt_et)).setText(sCnt);
		return dialog;
	}

	static void ok(Dialog dialog) {
		dialog.findViewById(R.id.positiveButton).performClick();
		shadowOf(getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	static String cell(HomeAccount app, int iListId, int iRow, String sKey) {
		ListView list = (ListView) app.findViewById(iListId);
		// Each adapter item is a map from a column key to its shown text, so the header row
		// answers with the column title.
		return ((Map<String, String>) list.getAdapter().getItem(iRow)).get(sKey);
	}

	static int rows(HomeAccount app, int iListId) {
		return ((ListView) app.findViewById(iListId)).getAdapter().getCount();
	}

	static String status(HomeAccount app) {
		return ((TextView) app.findViewById(R.id.bottom_statusbar)).getText().toString();
	}

	@Test
	public void detailReportQueriesAndPages() {
		HomeAccount app = HomeAccountTest.startAndLogin();
		add(app, 0, "生活费用", "本人", TODAY, 12.5);
		add(app, 1, "工资收入", "爱人", TODAY, 5000);
		add(app, 1, "额外收入", "本人", "2026-11-01", 30);
		// Twelve expenses spread over the first three days of one month, with i % 3 picking the
		// day: four per day, with fees of 1 to 12.
		for (int i = 0; i < 12; i++) {
			add(app, 0, "生活费用", "本人", "2026-11-0" + (1 + i % 3), 1 + i);
		}
		HomeAccountTest.menu(app, R.id.menu_operation, "明细报表");
		assertEquals("明细报表", ((TextView) app.findViewById(R.id.app_title)).getText().toString());
		assertEquals("日期:" + TODAY + " ~ " + TODAY + "    类型:所有    经办人:所有",
				((TextView) app.findViewById(R.id.query_rpt_condition)).getText().toString());
		assertEquals(4, rows(app, R.id.query_rpt_list_body)); // header, two records, the day's total
		// The day total row shows the net: an income of 5000 minus an expense of 12.5 gives
		// 4987.5.
		assertEquals("净:4987.5", cell(app, R.id.query_rpt_list_body, 3, "Decription"));
		assertEquals("第 1 页/共 1 页", status(app));

		// 本人's expenses since 2026-11-01, 10 rows a page: 13 records and 4 day totals
		Dialog dialog = condition(app, R.id.accountquery_query, "2026-11-01", "10");
		((CheckBox) dialog.findViewById(R.id.condition_type_in_cb)).setChecked(false);
		((Spinner) dialog.findViewById(R.id.condition_consumer_spinner)).setSelection(1);
		ok(dialog);
		assertFalse(dialog.isShowing());
		// Rows per page is stored only once the dialog is accepted.
		assertEquals(10, app.getSharedPreferences("AppSetting_Info", 0).getInt("RptShowCntOfPage", 0));
		assertEquals("日期:2026-11-01 ~ " + TODAY + "    类型:支出    经办人:本人",
				((TextView) app.findViewById(R.id.query_rpt_condition)).getText().toString());
		assertEquals("序号", cell(app, R.id.query_rpt_list_body, 0, "SerialNo"));
		// Day totals take rows too: 13 records and 4 totals make 17 rows, so page 1 holds the
		// header and 10 rows and a second page is needed.
		assertEquals(11, rows(app, R.id.query_rpt_list_body));
		assertEquals("第 1 页/共 2 页", status(app));

		// Each step holds the button label, used as the assertion message, the page expected and
		// the serial number of the first data row; next on the last page and previous on the first
		// page leave the page as it is.
		String[][] steps = { { "下 页", "2", "11" }, { "下 页", "2", "11" }, { "上 页", "1", "1" },
				{ "上 页", "1", "1" }, { "末 页", "2", "11" }, { "首 页", "1", "1" } };
		int[] ids = { R.id.accountquery_next, R.id.accountquery_next, R.id.accountquery_pre,
				R.id.accountquery_pre, R.id.accountquery_last, R.id.accountquery_first };
		for (int i = 0; i < ids.length; i++) {
			click(app, ids[i]);
			assertEquals(steps[i][0], "第 " + steps[i][1] + " 页/共 2 页", status(app));
			assertEquals(steps[i][0], steps[i][2], cell(app, R.id.query_rpt_list_body, 1, "SerialNo"));
		}
		click(app, R.id.accountquery_last);
		assertEquals(8, rows(app, R.id.query_rpt_list_body)); // 3 records and 4 day totals
		assertEquals("总收入", cell(app, R.id.query_rpt_list_body, 7, "ConsumeTime"));

		dialog = condition(app, R.id.accountquery_query, "2026-11-01", "10");
		// Cancel closes the dialog without storing anything.
		dialog.findViewById(R.id.negativeButton).performClick();
		assertFalse(dialog.isShowing());
		click(app, R.id.accountquery_query);
		// Reopening shows the stored rows per page of 10 rather than the value typed before
		// cancel.
		assertEquals("10", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.condition_rpt_cnt_et))
				.getText().toString());
	}

	@Test
	public void summaryReportOneRowPerTypeAndTotal() {
		HomeAccount app = HomeAccountTest.startAndLogin();
		add(app, 1, "工资收入", "本人", TODAY, 100);
		for (int i = 0; i < 10; i++) {
			// Ten types alternate expense and income, five of each kind, each with a fee of 10.
			add(app, i % 2, "类型" + i, "本人", "2026-11-02", 10);
		}
		HomeAccountTest.menu(app, R.id.menu_operation, "汇总报表");
		// The header, the single income type of today and the total row.
		assertEquals(3, rows(app, R.id.summary_rpt_list_body));
		assertEquals("账本汇总", cell(app, R.id.summary_rpt_list_body, 2, "ConsumeType"));

		Dialog dialog = condition(app, R.id.account_sum_query, "2026-11-01", "10");
		CheckBox in = (CheckBox) dialog.findViewById(R.id.condition_type_in_cb);
		CheckBox out = (CheckBox) dialog.findViewById(R.id.condition_type_out_cb);
		assertTrue(in.isChecked() && out.isChecked());
		// The summary always covers both kinds, so both boxes come ticked and cannot be changed.
		assertFalse(in.isEnabled() || out.isEnabled());
		ok(dialog);
		assertFalse(dialog.isShowing());
		assertEquals("日期:2026-11-01 ~ " + TODAY + "        经办人:所有",
				((TextView) app.findViewById(R.id.summary_rpt_condition)).getText().toString());
		// Eleven types plus the total make 12 rows; page 1 holds the header and 10 of them.
		assertEquals(11, rows(app, R.id.summary_rpt_list_body));
		assertEquals("第 1 页/共 2 页", status(app));
		click(app, R.id.account_sum_next);
		assertEquals("第 2 页/共 2 页", status(app));
		assertEquals(3, rows(app, R.id.summary_rpt_list_body));
		// Page 2 holds the eleventh type and the total row, numbered 12: income 100 plus five
		// incomes of 10 makes 150, five expenses of 10 make 50, and the net is 100.
		assertEquals("12", cell(app, R.id.summary_rpt_list_body, 2, "SerialNo"));
		assertEquals("账本汇总", cell(app, R.id.summary_rpt_list_body, 2, "ConsumeType"));
		assertEquals("150", cell(app, R.id.summary_rpt_list_body, 2, "Income"));
		assertEquals("50", cell(app, R.id.summary_rpt_list_body, 2, "Fee"));
		assertEquals("100", cell(app, R.id.summary_rpt_list_body, 2, "Netincome"));
	}

	@Test
	public void conditionChecksKeepTheDialogOpen() {
		HomeAccount app = HomeAccountTest.startAndLogin();
		HomeAccountTest.menu(app, R.id.menu_operation, "明细报表");
		// With no records the status shows page 0 of 0, and next leaves it there.
		assertEquals("第 0 页/共 0 页", status(app));
		click(app, R.id.accountquery_next);
		assertEquals("第 0 页/共 0 页", status(app));

		Dialog dialog = condition(app, R.id.accountquery_query, "2026-02-01", "12");
		((EditText) dialog.findViewById(R.id.condition_enddate_et)).setText("2026-01-31");
		ok(dialog);
		assertTrue(dialog.isShowing());
		assertEquals("输入的开始时间不允许大于结束时间，请重新输入！", ShadowToast.getTextOfLatestToast());

		((EditText) dialog.findViewById(R.id.condition_enddate_et)).setText("2026-02-01");
		// 9 and 21 lie outside 10 to 20 and abc is not a number; all three give the same toast.
		for (String sCnt : new String[] { "9", "21", "abc" }) {
			((EditText) dialog.findViewById(R.id.condition_rpt_cnt_et)).setText(sCnt);
			ok(dialog);
			assertTrue(sCnt, dialog.isShowing());
			assertEquals("每页显示行数取值必须在10~20之间，请重新设定！", ShadowToast.getTextOfLatestToast());
		}

		((EditText) dialog.findViewById(R.id.condition_rpt_cnt_et)).setText("20");
		((CheckBox) dialog.findViewById(R.id.condition_type_in_cb)).setChecked(false);
		((CheckBox) dialog.findViewById(R.id.condition_type_out_cb)).setChecked(false);
		ok(dialog);
		assertTrue(dialog.isShowing());
		assertEquals("未选记账类型，请重新选择！", ShadowToast.getTextOfLatestToast());
		// None of the refused attempts stored a rows-per-page value.
		assertFalse(app.getSharedPreferences("AppSetting_Info", 0).contains("RptShowCntOfPage"));

		dialog.findViewById(R.id.condition_startdate_bt).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The picker opens on the date in the start field, whose day is 1.
		assertEquals(1, picker.getDatePicker().getDayOfMonth());
		// Months in updateDate count from 0, so 2 is the third month and shows as 03 in the field.
		picker.updateDate(2025, 2, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals("2025-03-05", ((EditText) dialog.findViewById(R.id.condition_startdate_et)).getText().toString());

		dialog.findViewById(R.id.negativeButton).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void dayTotalsCountInThePages() {
		HomeAccount app = HomeAccountTest.startAndLogin();
		// Nine records on nine days, one each, so every record brings its own day total: 18 rows,
		// with 10 on page 1 and 8 on page 2.
		for (int i = 1; i <= 9; i++) {
			add(app, 0, "生活费用", "本人", "2026-10-0" + i, i);
		}
		HomeAccountTest.menu(app, R.id.menu_operation, "明细报表");
		Dialog dialog = condition(app, R.id.accountquery_query, "2026-10-01", "10");
		((EditText) dialog.findViewById(R.id.condition_enddate_et)).setText("2026-10-09");
		ok(dialog);
		assertEquals("第 1 页/共 2 页", status(app)); // 9 records and 9 day totals
		click(app, R.id.accountquery_last);
		assertEquals(9, rows(app, R.id.query_rpt_list_body)); // header and 8 day totals
	}
}
