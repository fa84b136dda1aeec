/*
 * Robolectric tests of the data maintenance module, opened from the maintenance menu after login.
 * Export and import run on a worker thread after a confirm dialog. For that reason run() notes the
 * toast count, clicks the button and confirms. It then polls the main looper until the worker's
 * report toast appears, failing after ten seconds. Files go to a JUnit TemporaryFolder. rows()
 * reads the stored accounts back through AccountService, and reflection reaches the private CSV
 * row parser.
 */
package com.SolriRen.HomeAccount.Activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.SolriRen.HomeAccount.domain.Account;
import com.SolriRen.HomeAccount.domain.AccountType;
import com.SolriRen.HomeAccount.domain.Family;
import com.SolriRen.HomeAccount.service.AccountService;
import com.SolriRen.HomeAccount.service.AccountTypeService;
import com.SolriRen.HomeAccount.service.FamilyService;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Data maintenance (维护 / 数据维护): delete history, export and import CSV, the file chooser. */
@RunWith(RobolectricTestRunner.class)
public class DataMaintenanceTest {
	/**
	 * JUnit creates a fresh folder before each test and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Set by open(), or by start() alone in the tests that skip login.
	 */
	private HomeAccount app;

	private void open() {
		app = HomeAccountTest.startAndLogin();
		HomeAccountTest.menu(app, R.id.menu_maintenace, "数据维护");
	}

	private void click(int iId) {
		app.findViewById(iId).performClick();
		shadowOf(getMainLooper()).idle();
	}

	private void text(int iId, String sText) {
		((EditText) app.findViewById(iId)).setText(sText);
	}

	/** Clicks a button of the latest alert dialog and returns that dialog's message. */
	private String answer(int iButton) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Read before the click, because the click can dismiss the dialog or open the next one.
		String sMessage = shadowOf(dialog).getMessage().toString();
		dialog.getButton(iButton).performClick();
		shadowOf(getMainLooper()).idle();
		return sMessage;
	}

	/** Waits for the worker thread's message to reach the Handler and returns the toast it shows. */
	private String workerToast(int iToastsBefore) throws InterruptedException {
		// The toast count, not the text, marks the report, so the caller must take the count
		// before starting the action. Each idle delivers anything the worker posted to the main
		// looper; sleeping alone would never show the toast.
		long lEnd = System.currentTimeMillis() + 10000;
		while (ShadowToast.shownToastCount() == iToastsBefore) {
			if (System.currentTimeMillis() > lEnd) fail("no message from the worker thread");
			Thread.sleep(20);
			shadowOf(getMainLooper()).idle();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	/** Clicks 导出数据 or 导入数据, confirms and returns the worker's report. */
	private String run(int iButton) throws InterruptedException {
		int iToasts = ShadowToast.shownToastCount();
		click(iButton);
		answer(AlertDialog.BUTTON_POSITIVE);
		return workerToast(iToasts);
	}

	/**
	 * Only the type, time, fee and description vary; consume type and consumer are fixed.
	 */
	private static Account account(int iType, String sTime, double dFee, String sDecription) {
		Account account = new Account();
		account.setAccountType(iType);
		account.setConsumeType("生活费用");
		account.setConsumer("本人");
		account.setConsumeTime(sTime);
		account.setFee(dFee);
		account.setDecription(sDecription);
		return account;
	}

	private List<String> rows() {
		List<String> rows = new ArrayList<String>();
		// Each account is rendered as time, fee string and description, in the order the service
		// returns them.
		for (Account account : new AccountService(app).getRawScrollData("0", "9", 2, "所有", 0, 100)) {
			rows.add(account.getConsumeTime() + " " + account.getFeeStr() + " " + account.getDecription());
		}
		return rows;
	}

	@Test
	public void deleteTabDeletesOnlyRecordsBeforeTheDate() throws Exception {
		open();
		AccountService service = new AccountService(app);
		service.save(account(0, "2022-12-31", 10, "旧"));
		service.save(account(0, "2023-01-01", 20, "当天"));
		service.save(account(1, "2024-05-06", 30, "新"));
		// The delete tab is the one shown when the module opens.
		assertTrue(app.findViewById(R.id.data_manage_delete_tab).isShown());
		((DatePicker) app.findViewById(R.id.data_manage_delete_date_dp)).updateDate(2023, 0, 1);
		click(R.id.data_manage_delete_bt);
		assertEquals("你确定要删除2023-01-01前的记账数据吗？", answer(AlertDialog.BUTTON_POSITIVE));
		assertEquals("已成功删除2023-01-01前的记账数据！", ShadowToast.getTextOfLatestToast());
		assertEquals("[2023-01-01 20 当天, 2024-05-06 30 新]", rows().toString());
	}

	@Test
	public void exportThenImportEachKind() throws Exception {
		open();
		File dir = tmp.newFolder("out");
		AccountService service = new AccountService(app);
		service.save(account(0, "2024-03-01", 12.5, "早餐"));
		service.save(account(1, "2024-03-31", 3000, "工资"));
		service.save(account(0, "2024-04-01", 8, "范围外"));
		click(R.id.data_manage_export);
		assertTrue(app.findViewById(R.id.data_manage_export_tab).isShown());
		text(R.id.data_manage_export_startdate_et, "2024-03-01");
		text(R.id.data_manage_export_enddate_et, "2024-03-31");
		text(R.id.data_manage_export_dir_ed, dir.getPath());
		// The file name joins the start and end dates without dashes.
		String sPath = dir.getPath() + "/AccountList(20240301_20240331).csv";
		assertEquals("成功导出数据到" + sPath + "文件中！", run(R.id.data_manage_export_bt));
		// Every field is quoted and lines end in CRLF; the file is decoded here as gb2312. The
		// 2024-04-01 record is outside the range and left out, and 3000 is written without a
		// decimal part.
		assertEquals("\"AccountType\",\"ConsumeType\",\"Consumer\",\"ConsumeTime\",\"FeeStr\",\"Decription\"\r\n"
				+ "\"0\",\"生活费用\",\"本人\",\"2024-03-01\",\"12.5\",\"早餐\"\r\n"
				+ "\"1\",\"生活费用\",\"本人\",\"2024-03-31\",\"3000\",\"工资\"\r\n",
				new String(Files.readAllBytes(new File(sPath).toPath()), "gb2312"));

		// a second export asks before overwriting
		int iToasts = ShadowToast.shownToastCount();
		// The first answer confirms the export, the second confirms overwriting the existing file;
		// only then does the worker report.
		click(R.id.data_manage_export_bt);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("文件" + sPath + "已经存在，是否要覆盖？", answer(AlertDialog.BUTTON_POSITIVE));
		workerToast(iToasts);

		((RadioButton) app.findViewById(R.id.data_manage_export_type_rb_2)).setChecked(true);
		// The other two kinds write AccountType.csv and FamilyMember.csv into the same folder,
		// which the imports below read.
		run(R.id.data_manage_export_bt);
		((RadioButton) app.findViewById(R.id.data_manage_export_type_rb_3)).setChecked(true);
		run(R.id.data_manage_export_bt);

		// Records, one account type and one family member are deleted through the services, so the
		// imports below have something to restore.
		service.deleteByTime("9");
		new AccountTypeService(app).delete(1);
		new FamilyService(app).delete(1);
		click(R.id.data_manage_import);
		text(R.id.data_manage_import_file_ed, sPath);
		// The report counts 2 rows; the header line is not counted.
		assertEquals("成功导入" + sPath + "数据到系统中,导入记录数:2条！", run(R.id.data_manage_import_bt));
		assertEquals("[2024-03-01 12.5 早餐, 2024-03-31 3000 工资]", rows().toString());

		((RadioButton) app.findViewById(R.id.data_manage_import_type_rb_2)).setChecked(true);
		text(R.id.data_manage_import_file_ed, dir.getPath() + "/AccountType.csv");
		// Four types are listed afterwards, in their stored order.
		assertTrue(run(R.id.data_manage_import_bt).endsWith("导入记录数:4条！"));
		List<String> types = new ArrayList<String>();
		for (AccountType type : new AccountTypeService(app).getScrollData()) types.add(type.getTypeName());
		assertEquals("[生活费用, 奢侈花费, 工资收入, 额外收入]", types.toString());

		((RadioButton) app.findViewById(R.id.data_manage_import_type_rb_3)).setChecked(true);
		text(R.id.data_manage_import_file_ed, dir.getPath() + "/FamilyMember.csv");
		assertTrue(run(R.id.data_manage_import_bt).endsWith("导入记录数:3条！"));
		List<String> members = new ArrayList<String>();
		for (Family member : new FamilyService(app).getScrollData()) members.add(member.getMemberName());
		assertEquals("[本人, 爱人, 小孩]", members.toString());
	}

	@Test
	public void importRefusesWrongKindAndMissingFile() throws Exception {
		open();
		File members = tmp.newFile("FamilyMember.csv");
		FileOutputStream out = new FileOutputStream(members);
		out.write("\"MemberName\"\r\n\"甲\"\r\n".getBytes("UTF-8"));
		out.close();
		click(R.id.data_manage_import);
		text(R.id.data_manage_import_file_ed, members.getPath());
		// A family-member file is refused both as accounts and as types, and the refused type
		// import adds nothing: 4 types remain.
		assertEquals("导入失败:导入文件数据格式与所选的数据类型不一致！", run(R.id.data_manage_import_bt));
		((RadioButton) app.findViewById(R.id.data_manage_import_type_rb_2)).setChecked(true);
		assertEquals("导入失败:导入文件数据格式与所选的数据类型不一致！", run(R.id.data_manage_import_bt));
		assertEquals(4, new AccountTypeService(app).getRecordCount());
		text(R.id.data_manage_import_file_ed, tmp.getRoot() + "/none.csv");
		// A missing file is reported with its path; this message uses a full-width colon, unlike
		// the format error.
		assertEquals("导入失败：文件" + tmp.getRoot() + "/none.csv不存在！", run(R.id.data_manage_import_bt));
	}

	@Test
	public void chooserListsFoldersFirstMovesAndFillsTheField() throws Exception {
		open();
		File root = tmp.newFolder("root");
		new File(root, "b.csv").createNewFile();
		new File(root, "A.csv").createNewFile();
		new File(root, "Zed").mkdir();
		new File(root, "sub").mkdir();
		new File(root, "sub/in.csv").createNewFile();
		click(R.id.data_manage_import);
		text(R.id.data_manage_import_file_ed, root.getPath());
		click(R.id.data_manage_import_selfile_bt);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = (ListView) dialog.findViewById(R.id.selfile_filelist_lv);
		// The refresh and parent entries come first, then folders, then files, each group sorted
		// without regard to case: sub before Zed, A.csv before b.csv.
		assertEquals("[.(刷新), ..(上一层目录), sub, Zed, A.csv, b.csv]", names(list));
		// Position 2 is the first folder, sub; in the next step, position 1 goes back up.
		list.performItemClick(null, 2, 2);
		assertEquals("[.(刷新), ..(上一层目录), in.csv]", names(list));
		list.performItemClick(null, 1, 1);
		// a folder gone since the list was made reads as empty
		new File(root, "Zed").delete();
		list.performItemClick(null, 3, 3);
		assertEquals("[.(刷新), ..(上一层目录)]", names(list));
		list.performItemClick(null, 1, 1);
		// With Zed gone, the re-read root puts A.csv at position 3; picking a file fills the
		// full-name field with its path.
		list.performItemClick(null, 3, 3);
		assertEquals(root.getPath() + "/A.csv", ((EditText) dialog.findViewById(R.id.selfile_fullname_et)).getText().toString());
		// OK copies the full name into the import field.
		dialog.findViewById(R.id.selfile_ok_bt).performClick();
		assertEquals(root.getPath() + "/A.csv", ((EditText) app.findViewById(R.id.data_manage_import_file_ed)).getText().toString());
	}

	@Test
	public void exportRefusesAShortDate() throws Exception {
		open();
		click(R.id.data_manage_export);
		// 2024-3-1 lacks zero padding, so it is refused before any confirm dialog opens; the
		// identity check on the latest alert shows that no new alert appeared.
		text(R.id.data_manage_export_startdate_et, "2024-3-1");
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		click(R.id.data_manage_export_bt);
		assertEquals("日期格式不对，请按yyyy-MM-dd输入！", ShadowToast.getTextOfLatestToast());
		assertTrue(before == ShadowAlertDialog.getLatestAlertDialog());

		// the second copy of the screen does the same
		View root = new com.ellatix.xitongc.Activity.DataMaintenance(app).getFrameRoot();
		((EditText) root.findViewById(R.id.data_manage_export_enddate_et)).setText("");
		root.findViewById(R.id.data_manage_export_bt).performClick();
		assertEquals("日期格式不对，请按yyyy-MM-dd输入！", ShadowToast.getTextOfLatestToast());
		assertTrue(before == ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void chooserOfTheAppPackageReadsAFolderGoneAsEmpty() throws Exception {
		// start() without login is enough, since the chooser is built directly on a plain
		// EditText.
		app = HomeAccountTest.start();
		File gone = tmp.newFolder("gone");
		EditText field = new EditText(app);
		field.setText(gone.getPath());
		SelFileDialog chooser = new SelFileDialog(app, field);
		// The folder is removed after the chooser is built and before it is shown, and the list
		// then holds only the refresh and parent entries.
		gone.delete();
		chooser.ShowDiaLog();
		ListView list = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.selfile_filelist_lv);
		assertEquals("[.(刷新), ..(上一层目录)]", names(list));
	}

	private static String names(ListView list) {
		List<Object> names = new ArrayList<Object>();
		// Each adapter row is a map, and its FileName entry is the shown name.
		for (int i = 0; i < list.getCount(); i++) names.add(((HashMap<?, ?>) list.getItemAtPosition(i)).get("FileName"));
		return names.toString();
	}

	@Test
	public void rowParserCases() throws Exception {
		app = HomeAccountTest.start();
		// The parser is private, so the test opens it by reflection.
		Method make = DataMaintenance.class.getDeclaredMethod("MakeAccountObj", String.class);
		make.setAccessible(true);
		DataMaintenance module = new DataMaintenance(app);
		Account account = (Account) make.invoke(module, "\"1\",\"工资收入\",\"爱人\",\"2024-01-02\",\"12.5\",\"奖金\"");
		assertEquals("1 工资收入 爱人 2024-01-02 12.5 奖金", account.getAccountType() + " " + account.getConsumeType() + " "
				+ account.getConsumer() + " " + account.getConsumeTime() + " " + account.getFee() + " " + account.getDecription());
		// An empty last field or too few fields makes the parser return null.
		assertNull(make.invoke(module, "\"1\",\"工资收入\",\"爱人\",\"2024-01-02\",\"12.5\","));
		assertNull(make.invoke(module, "\"1\",\"工资收入\""));
		try {
			// A non-numeric type throws NumberFormatException, which invoke wraps in
			// InvocationTargetException.
			make.invoke(module, "\"x\",\"a\",\"b\",\"c\",\"1\",\"d\"");
			fail();
		} catch (InvocationTargetException e) {
			assertTrue(e.getCause() instanceof NumberFormatException);
		}
	}
}
