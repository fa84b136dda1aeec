/*
 * Robolectric tests of the analysis module. open() logs in, saves eight records from 2025-12-31 to
 * 2026-07-01, and opens the module through the operation menu. Each test then fills an end date
 * and a duration and clicks the tab's analyse button. Results are read back by reflection from
 * each ChartView's mData list (one map per bar or point, keyed by series) and its mdtStart date.
 * The scale test feeds values straight to MakeHistogram and reads the computed tick unit, tick
 * counts and origin.
 */
package com.SolriRen.HomeAccount.Activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.SolriRen.HomeAccount.domain.Account;
import com.SolriRen.HomeAccount.service.AccountService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** Analysis (统计分析): the monthly histogram, the daily line graph and ChartView's scale. */
@RunWith(RobolectricTestRunner.class)
public class AccountAnalyseTest {
	/**
	 * Type 0 saves an expense as 生活费用 and any other type saves with 工资收入. The record goes straight
	 * through AccountService, not the entry screen.
	 */
	private static void record(HomeAccount app, int iType, String sDate, double dFee) {
		Account account = new Account();
		account.setAccountType(iType);
		account.setConsumeType(iType == 0 ? "生活费用" : "工资收入");
		account.setConsumer("本人");
		account.setConsumeTime(sDate);
		account.setFee(dFee);
		account.setDecription("");
		new AccountService(app).save(account);
	}

	/** Records across months and days, then opens 统计分析 through the menu. */
	private static HomeAccount open() {
		HomeAccount app = HomeAccountTest.startAndLogin();
		record(app, 0, "2025-12-31", 50);
		record(app, 0, "2026-04-10", 120.5);
		record(app, 0, "2026-04-20", 30);
		record(app, 0, "2026-05-04", 7);
		// Two records on one day check that sums add them: 2026-06-01 totals 250.
		record(app, 0, "2026-06-01", 200);
		record(app, 0, "2026-06-01", 50);
		record(app, 1, "2026-06-02", 1000);
		// Dated after both the 2026-06 and the 2026-06-02 windows used below, so it lands in
		// neither.
		record(app, 0, "2026-07-01", 999);
		HomeAccountTest.menu(app, R.id.menu_operation, "统计分析");
		return app;
	}

	private static void analyse(HomeAccount app, int iDate, String sDate, int iDuration, String sDuration, int iButton) {
		((EditText) app.findViewById(iDate)).setText(sDate);
		((EditText) app.findViewById(iDuration)).setText(sDuration);
		app.findViewById(iButton).performClick();
	}

	/**
	 * Unchecked cast of the chart's private field, so a rename in ChartView fails only at run
	 * time.
	 */
	@SuppressWarnings("unchecked")
	private static List<Map<String, Float>> data(HomeAccount app, int iChart) {
		return (List<Map<String, Float>>) ReflectionHelpers.getField(app.findViewById(iChart), "mData");
	}

	private static String day(HomeAccount app, int iChart) {
		// Start date of the chart's current window, formatted as yyyy-MM-dd.
		return new SimpleDateFormat("yyyy-MM-dd").format((Date) ReflectionHelpers.getField(app.findViewById(iChart), "mdtStart"));
	}

	/** Picks a date in the picker the button opens and returns the field's text. */
	private static String pick(HomeAccount app, int iButton, int iField) {
		app.findViewById(iButton).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month argument is zero-based, so 2 picks March.
		picker.updateDate(2026, 2, 9);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs anything posted to the main looper before the field is read.
		shadowOf(getMainLooper()).idle();
		return ((EditText) app.findViewById(iField)).getText().toString();
	}

	@Test
	public void compareTabShowsMonthSums() {
		HomeAccount app = open();
		assertEquals("统计分析", ((TextView) app.findViewById(R.id.app_title)).getText().toString());
		assertEquals(View.VISIBLE, app.findViewById(R.id.account_analyse_compare_tab).getVisibility());
		assertEquals(View.INVISIBLE, app.findViewById(R.id.account_analyse_trend_tab).getVisibility());
		// Before any analyse click, the charts already hold 6 months and 30 days.
		assertEquals(6, data(app, R.id.histogram_chart).size());
		assertEquals(30, data(app, R.id.linegraph_chart).size());

		// empty duration falls back to 6 months ending with the chosen month
		analyse(app, R.id.account_analyse_1_date_et, "2026-06", R.id.account_analyse_1_duration_et, "", R.id.account_analyse_1_bt);
		assertEquals("6", ((EditText) app.findViewById(R.id.account_analyse_1_duration_et)).getText().toString());
		// Six months ending 2026-06 start at 2026-01-01. Expenses are January to March 0, April
		// 120.5+30=150.5, May 7 and June 200+50=250; the 2025-12-31 record falls outside.
		assertEquals("2026-01-01", day(app, R.id.histogram_chart));
		float[] out = { 0, 0, 0, 150.5f, 7, 250 };
		for (int i = 0; i < 6; i++) {
			assertEquals(Collections.singletonMap("0", out[i]), data(app, R.id.histogram_chart).get(i));
		}

		// net, at most 12 months
		((RadioButton) app.findViewById(R.id.account_analyse_1_type_rb_netincome)).setChecked(true);
		analyse(app, R.id.account_analyse_1_date_et, "2026-06", R.id.account_analyse_1_duration_et, "20", R.id.account_analyse_1_bt);
		assertEquals("12", ((EditText) app.findViewById(R.id.account_analyse_1_duration_et)).getText().toString());
		assertEquals("2025-07-01", day(app, R.id.histogram_chart));
		// The series key becomes 2 for net income. Twelve months from 2025-07 put 2025-12 at index
		// 5 (net -50) and 2026-06 at index 11 (1000 income minus 250 expense = 750).
		assertEquals(Collections.singletonMap("2", -50f), data(app, R.id.histogram_chart).get(5));
		assertEquals(Collections.singletonMap("2", 750f), data(app, R.id.histogram_chart).get(11));

		// The month field keeps only the yyyy-MM part of the picked 2026-03-09.
		assertEquals("2026-03", pick(app, R.id.account_analyse_1_date_bt, R.id.account_analyse_1_date_et));

		// an end month not in yyyy-MM form falls back to this month
		analyse(app, R.id.account_analyse_1_date_et, "2026", R.id.account_analyse_1_duration_et, "6", R.id.account_analyse_1_bt);
		// Compared with the clock's current month, so the expected value changes with the test
		// date.
		assertEquals(DateFormat.format("yyyy-MM", new Date()).toString(),
				((EditText) app.findViewById(R.id.account_analyse_1_date_et)).getText().toString());
		assertEquals(6, data(app, R.id.histogram_chart).size());
	}

	@Test
	public void trendTabShowsDaySums() {
		HomeAccount app = open();
		app.findViewById(R.id.account_analyse_trend).performClick();
		assertEquals(View.VISIBLE, app.findViewById(R.id.account_analyse_trend_tab).getVisibility());
		assertEquals(View.INVISIBLE, app.findViewById(R.id.account_analyse_compare_tab).getVisibility());

		// empty duration falls back to 30 days ending with the chosen day
		analyse(app, R.id.account_analyse_2_date_et, "2026-06-02", R.id.account_analyse_2_duration_et, "", R.id.account_analyse_2_bt);
		assertEquals("30", ((EditText) app.findViewById(R.id.account_analyse_2_duration_et)).getText().toString());
		// Thirty days ending 2026-06-02 start at 2026-05-04, which is index 0 with the 7. May 4 to
		// 31 takes indices 0 to 27, so 2026-06-01 is index 28 with 250. Index 29 is 2026-06-02,
		// whose only record is income.
		assertEquals("2026-05-04", day(app, R.id.linegraph_chart));
		List<Map<String, Float>> data = data(app, R.id.linegraph_chart);
		assertEquals(30, data.size());
		assertEquals(Collections.singletonMap("支出", 7f), data.get(0));
		assertEquals(Collections.singletonMap("支出", 0f), data.get(1));
		assertEquals(Collections.singletonMap("支出", 250f), data.get(28));
		assertEquals(Collections.singletonMap("支出", 0f), data.get(29));

		// income, at most 60 days
		((RadioButton) app.findViewById(R.id.account_analyse_2_type_rb_in)).setChecked(true);
		analyse(app, R.id.account_analyse_2_date_et, "2026-06-02", R.id.account_analyse_2_duration_et, "100", R.id.account_analyse_2_bt);
		assertEquals("60", ((EditText) app.findViewById(R.id.account_analyse_2_duration_et)).getText().toString());
		// Sixty days ending 2026-06-02 start at 2026-04-04 (27 April days, 31 May days, 2 June
		// days); the key becomes 收入 and the 1000 income is the last point, index 59.
		assertEquals("2026-04-04", day(app, R.id.linegraph_chart));
		assertEquals(Collections.singletonMap("收入", 1000f), data(app, R.id.linegraph_chart).get(59));

		// The day field keeps the full yyyy-MM-dd, unlike the month field.
		assertEquals("2026-03-09", pick(app, R.id.account_analyse_2_date_bt, R.id.account_analyse_2_date_et));

		// an end date not in yyyy-MM-dd form falls back to today
		analyse(app, R.id.account_analyse_2_date_et, "2026-06", R.id.account_analyse_2_duration_et, "30", R.id.account_analyse_2_bt);
		assertEquals(ReportTest.TODAY, ((EditText) app.findViewById(R.id.account_analyse_2_date_et)).getText().toString());
		assertEquals(30, data(app, R.id.linegraph_chart).size());
	}

	/**
	 * Wraps each value as a one-series bar and returns the tick unit, ticks above the origin,
	 * ticks below it and the origin's y in pixels.
	 */
	private static int[] scale(ChartView chart, float... values) {
		List<Map<String, Float>> data = new ArrayList<Map<String, Float>>();
		for (float value : values) {
			data.add(Collections.singletonMap("0", value));
		}
		chart.MakeHistogram(data, new Date(), 0);
		return new int[] { (Integer) ReflectionHelpers.getField(chart, "miSpanValueH"),
				(Integer) ReflectionHelpers.getField(chart, "miSpanCntUpH"),
				(Integer) ReflectionHelpers.getField(chart, "miSpanCntDownH"),
				(Integer) ReflectionHelpers.getField(chart, "miOriginH") };
	}

	@Test
	public void scaleIsRoundedUpToHundreds() {
		HomeAccount app = open();
		ChartView chart = (ChartView) app.findViewById(R.id.histogram_chart);
		// The plot area runs 25 pixels in from the top and bottom edges and is split into 6 spans,
		// using integer division.
		int iTop = 25, iBottom = chart.getHeight() - 25, iSpan = (iBottom - iTop) / 6;
		// all positive: origin at the bottom, 5 ticks up
		assertArrayEquals(new int[] { 60, 5, 0, iBottom }, scale(chart, 10, 230));
		assertArrayEquals(new int[] { 40, 5, 0, iBottom }, scale(chart, 200));
		assertArrayEquals(new int[] { 20, 5, 0, iBottom }, scale(chart, 0, 0));
		// all negative: origin at the top, 5 ticks down
		assertArrayEquals(new int[] { 60, 0, 5, iTop }, scale(chart, -230, -10));
		// mixed: the range 380 rounds to 400, unit 80, 4 ticks up and 2 down
		assertArrayEquals(new int[] { 80, 4, 2, iTop + 4 * iSpan }, scale(chart, 250, -130));
	}
}
