/*
 * Tests the trial check after login, the SMS purchase offer once the trial has ended, coin
 * spending when a record is added, and the monthly fee screen. Preconditions are written straight
 * into the app's SharedPreferences before the activity starts: an encrypted trial start date, or a
 * use window with a coin balance. PaidConnect sets PayConnect's instance field so that a payment
 * reports success, and install(false) puts null back, which is the state the unpaid test runs in.
 * Expected dates are built from today's calendar, so they move with the day of the run.
 */
package com.SolriRen.HomeAccount.Activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.SolriRen.lib.AdWallMng;
import com.SolriRen.lib.DesTool;
import com.wanpu.pay.PayConnect;
import com.wanpu.pay.PayResultListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Trial check after login, SMS purchase, coins and the monthly fee screen (GfanPaySDK). */
@RunWith(RobolectricTestRunner.class)
public class TrialAndPayTest {
	/** Pay stand-in answering paid; lives among the tests only. */
	static class PaidConnect extends PayConnect {
		/**
		 * Writes PayConnect's instance field, so every later payment in the same process gets this
		 * object until null is put back.
		 */
		static void install(boolean bPaid) {
			instance = bPaid ? new PaidConnect() : null;
		}

		@Override
		public void pay(Context context, String orderId, String userId, float price, String goodsName,
				String goodsDesc, String notifyUrl, PayResultListener listener) {
			// Reports the payment as finished at once on the caller's thread, passing the order,
			// the price and the goods name back.
			listener.onPayFinish(context, orderId, 0, "支付成功", 1, price, goodsName);
		}
	}

	/**
	 * Today moved by iAmount units of the Calendar field, for example MONTH and 1 give the same
	 * day next month, in the yyyy-MM-dd form that the app stores.
	 */
	static String date(int iField, int iAmount) {
		Calendar dtDate = Calendar.getInstance();
		dtDate.add(iField, iAmount);
		return DateFormat.format("yyyy-MM-dd", dtDate.getTime()).toString();
	}

	static SharedPreferences prefs(String sName) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(sName, Context.MODE_PRIVATE);
	}

	/** Trial started 40 days ago. */
	static void expireTrial() {
		// Forty days back puts the trial start past its end; the date is stored encrypted with
		// DesTool under START_USE.
		prefs(LoginMng.SETTING_INFOS).edit()
				.putString(LoginMng.START_USE, DesTool.encrypt(date(Calendar.DATE, -40))).commit();
	}

	/** A use window that has ended and the given coin balance. */
	static void endUseWindow(int iCoins) {
		// A use window that ended in the past means the next add has to spend coins or ask for the
		// fee.
		prefs(AdWallMng.ADSETTING).edit().putString(AdWallMng.CAN_USE_BEGIN, "2020-01-01")
				.putString(AdWallMng.CAN_USE_END, "2020-02-01").putInt(AdWallMng.LAST_SCORE, iCoins).commit();
	}

	static void loginWithSim(String sImsi) {
		HomeAccount app = HomeAccountTest.start();
		// The subscriber id must be set before login so that the check run after login sees it.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(sImsi);
		HomeAccountTest.login(app, "123");
	}

	static void click(View view) {
		view.performClick();
		shadowOf(getMainLooper()).idle();
	}

	/** Reaches the monthly fee screen the way a user does: 增 加 short of coins, then 支付月租. */
	static HomeAccount openMonthlyFee() {
		// 50 coins fall short of the 100 a month costs, so 增 加 opens the short-of-coins dialog,
		// and its negative button leads to the fee screen.
		endUseWindow(50);
		HomeAccount app = HomeAccountTest.startAndLogin();
		HomeAccountTest.menu(app, R.id.menu_operation, "日常记账");
		AccountingMngTest.click(app, "增 加");
		click(ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton));
		return app;
	}

	static void pay(HomeAccount app, String sMonths) {
		((EditText) app.findViewById(R.id.gfanpay_paymonth_ed)).setText(sMonths);
		click(app.findViewById(R.id.gfanpay_pay_bt));
	}

	@Test
	public void loginWithinTheTrialShowsTheDaysLeft() {
		HomeAccountTest.startAndLogin();
		// With no stored start date, the toast after login counts 35 days left.
		assertEquals("你还可以免费使用35天", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void expiredTrialWithChinaMobileSendsThePaySmsAndWaits() {
		expireTrial();
		// Each kind of subscriber id leads either to its own notice or to the SMS offer.
		loginWithSim("460001234567890");
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("只需支付费用8元，即可享受更多更精彩的内容，请您确认是否付费？", shadowOf(ask).getMessage().toString());
		click(ask.getButton(DialogInterface.BUTTON_POSITIVE));
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("1065880004", sms.getDestinationAddress());
		assertEquals("003404#134140#00340401", sms.getText());
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait instanceof ProgressDialog && wait.isShowing());
		// No authorization is stored while the wait dialog is up for a reply.
		assertEquals("", prefs(LoginMng.SETTING_INFOS).getString(LoginMng.AUTHORIZATION, ""));
		wait.dismiss(); // else SMSPayDailog's 30 s timer dismisses it from its thread during a later test
	}

	@Test
	public void expiredTrialWithAnotherSimOrNoSimShowsItsNotice() {
		expireTrial();
		loginWithSim("460011234567890");
		assertEquals("联通用户，暂不能购买本系统，试使用期限已到，谢谢你的试使用！",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// A null subscriber id is treated as no SIM.
		loginWithSim(null);
		assertEquals("未插SIM卡，你的试使用期限已到，请使用中国移动的电话卡购买，谢谢你的试使用！",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void addSpends100CoinsOnceTheUseWindowHasEnded() {
		endUseWindow(0);
		HomeAccount app = HomeAccountTest.startAndLogin();
		// Feeds a balance of 150 through the score callback, and the bottom text shows it.
		app.updateScoreSuccess(1, 150, 0, null);
		assertEquals("金币:150", ((TextView) app.findViewById(R.id.bottom_points_text)).getText().toString());
		HomeAccountTest.menu(app, R.id.menu_operation, "日常记账");
		AccountingMngTest.click(app, "增 加");
		assertEquals("初始化未完成, 请稍候", ShadowToast.getTextOfLatestToast());
		// The add goes ahead: saving is enabled, 100 coins are set aside under TOBESPEN_SCORD and
		// the use window now ends one month from today.
		assertTrue(app.findViewById(R.id.accountting_save).isEnabled());
		assertEquals(100, prefs(AdWallMng.ADSETTING).getInt(AdWallMng.TOBESPEN_SCORD, 0));
		assertEquals(date(Calendar.MONTH, 1), AdWallMng.GetCanUseEndDate(app));
	}

	@Test
	public void shortOfCoinsOffersTheWallAndTheMonthlyFee() {
		endUseWindow(50);
		HomeAccount app = HomeAccountTest.startAndLogin();
		HomeAccountTest.menu(app, R.id.menu_operation, "日常记账");
		AccountingMngTest.click(app, "增 加");
		Dialog shortOfCoins = ShadowDialog.getLatestDialog();
		assertEquals("您的余额不足,当前账户余额为:50金币,每月扣100金币！",
				((TextView) shortOfCoins.findViewById(R.id.message)).getText().toString());
		// When short of coins, saving stays disabled until the user picks a way on.
		assertFalse(app.findViewById(R.id.accountting_save).isEnabled());
		click(shortOfCoins.findViewById(R.id.positiveButton));
		assertEquals("初始化未完成, 请稍候", ShadowToast.getTextOfLatestToast());
		AccountingMngTest.click(app, "增 加");
		// The negative button opens the fee screen, which hides the accounting view and shows the
		// old end date.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton));
		assertEquals("支付月租", ((TextView) app.findViewById(R.id.app_title)).getText().toString());
		assertEquals(View.VISIBLE, app.findViewById(R.id.gfanpay_view_root).getVisibility());
		assertEquals(View.INVISIBLE, app.findViewById(R.id.account_view_root).getVisibility());
		assertEquals("2020-02-01", ((EditText) app.findViewById(R.id.gfanpay_enddate_ed)).getText().toString());
	}

	@Test
	public void monthlyFeeChecksTheCountAndStaysUnpaid() {
		HomeAccount app = openMonthlyFee();
		// Empty, zero and non-numeric counts each stop with their own toast before any confirm
		// dialog opens.
		pay(app, "");
		assertEquals("请输入续费的月数！", ShadowToast.getTextOfLatestToast());
		pay(app, "0");
		assertEquals("最少续费一个月！", ShadowToast.getTextOfLatestToast());
		pay(app, "abc");
		assertEquals("续费月数必须输入大于0的数值！", ShadowToast.getTextOfLatestToast());
		pay(app, "2");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Two months cost 2 in total, one for each month.
		assertEquals("你确定要支付2个月的月租（共2元）吗？", shadowOf(confirm).getMessage().toString());
		click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
		// With PayConnect's instance left unset the payment fails, and the end date stays put both
		// on screen and in the stored settings.
		assertEquals("支付失败：未支付", ((TextView) app.findViewById(R.id.gfanpay_pay_status_text)).getText().toString());
		assertEquals("2020-02-01", ((EditText) app.findViewById(R.id.gfanpay_enddate_ed)).getText().toString());
		assertEquals("2020-02-01", AdWallMng.GetCanUseEndDate(app));
	}

	@Test
	public void paidMonthsExtendTheUseWindow() {
		HomeAccount app = openMonthlyFee();
		// Installed after the fee screen is open and removed in finally, so a failed assertion
		// cannot leave it in place for other tests.
		PaidConnect.install(true);
		try {
			pay(app, "2");
			click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		} finally {
			PaidConnect.install(false);
		}
		// The new end date counts two months from today, not from the old end date.
		assertEquals(date(Calendar.MONTH, 2), ((EditText) app.findViewById(R.id.gfanpay_enddate_ed)).getText().toString());
		click(app.findViewById(R.id.gfanpay_close));
		HomeAccountTest.menu(app, R.id.menu_operation, "日常记账");
		AccountingMngTest.click(app, "增 加");
		// With the window extended, adding no longer asks for coins and saving is enabled.
		assertTrue(app.findViewById(R.id.accountting_save).isEnabled());
	}
}
