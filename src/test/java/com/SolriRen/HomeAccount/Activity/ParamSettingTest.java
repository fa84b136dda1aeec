/*
 * Tests the settings screen reached through the maintenance menu: the account type list and the
 * family member list. Names are added through an edit box and a button, and rows are deleted
 * through a row button and a confirm dialog. Rows are read by asking each list's adapter to build
 * the view of every position, so rows off screen count too, and Screen.texts turns a row into its
 * visible texts, one per line. Stored results are checked through AccountTypeService and
 * FamilyService.
 */
package com.SolriRen.HomeAccount.Activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.SolriRen.HomeAccount.domain.AccountType;
import com.SolriRen.HomeAccount.domain.Family;
import com.SolriRen.HomeAccount.service.AccountTypeService;
import com.SolriRen.HomeAccount.service.FamilyService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Settings (参数设置): account types and family members. */
@RunWith(RobolectricTestRunner.class)
public class ParamSettingTest {
	private static HomeAccount open() {
		HomeAccount app = HomeAccountTest.startAndLogin();
		HomeAccountTest.menu(app, R.id.menu_maintenace, "参数设置");
		return app;
	}

	private static void click(HomeAccount app, int iId) {
		app.findViewById(iId).performClick();
		shadowOf(getMainLooper()).idle();
	}

	private static void add(HomeAccount app, int iEditId, int iButtonId, String sName) {
		((EditText) app.findViewById(iEditId)).setText(sName);
		click(app, iButtonId);
	}

	private static View row(HomeAccount app, int iListId, int iRow) {
		ListView list = (ListView) app.findViewById(iListId);
		// A fresh row is built with no recycled view, so it does not need to be attached to the
		// list for its texts or its button click.
		return list.getAdapter().getView(iRow, null, list);
	}

	/** The texts of all rows of a list, shown on screen or not. */
	private static String rows(HomeAccount app, int iListId) {
		StringBuilder sb = new StringBuilder();
		// Each row adds its texts in order, for example the number, the kind, the name and the
		// button label 删 除, each followed by a newline.
		for (int i = 0; i < ((ListView) app.findViewById(iListId)).getAdapter().getCount(); i++) {
			sb.append(Screen.texts(row(app, iListId, i)));
		}
		return sb.toString();
	}

	/** Clicks the 删 除 button of a list row. */
	private static void delete(HomeAccount app, int iListId, int iRow, int iButtonId) {
		row(app, iListId, iRow).findViewById(iButtonId).performClick();
		shadowOf(getMainLooper()).idle();
	}

	private static void confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Clicks the positive button of the latest AlertDialog, so it must follow the click that
		// opened the confirm dialog.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void accountTypesListAddAndDelete() {
		HomeAccount app = open();
		// Four default types are present after the first login, numbered from 1.
		assertEquals("1\n支出\n生活费用\n删 除\n2\n支出\n奢侈花费\n删 除\n3\n收入\n工资收入\n删 除\n4\n收入\n额外收入\n删 除\n",
				rows(app, R.id.setting_typelist_body));

		((RadioButton) app.findViewById(R.id.setting_type_rb_in)).setChecked(true);
		add(app, R.id.setting_typename_ed, R.id.setting_add_bt, "奖金");
		assertTrue(rows(app, R.id.setting_typelist_body).endsWith("5\n收入\n奖金\n删 除\n"));

		// Deleting row 0 first asks for confirmation and names the type in the message.
		delete(app, R.id.setting_typelist_body, 0, R.id.setting_type_listitem_bt);
		assertEquals("你确定要删除'生活费用'吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		confirm();
		// After the delete the service returns the types in list order: four are left, and 奖金 is
		// last at index 3.
		List<AccountType> types = new AccountTypeService(app).getScrollData();
		assertEquals(4, types.size());
		assertEquals("奢侈花费", types.get(0).getTypeName());
		assertEquals("奖金", types.get(3).getTypeName());
		assertEquals(AccountType.INCOME, types.get(3).getAccountType());
		// The numbers are list positions, so the list renumbers from 1 after the first row goes.
		assertTrue(rows(app, R.id.setting_typelist_body).startsWith("1\n支出\n奢侈花费\n"));
	}

	@Test
	public void familyMembersListAddAndDelete() {
		HomeAccount app = open();
		click(app, R.id.setting_family);
		// Switching to the family tab hides the account type tab.
		assertFalse(app.findViewById(R.id.setting_accouttype_tab).isShown());
		assertEquals("1\n本人\n删 除\n2\n爱人\n删 除\n3\n小孩\n删 除\n", rows(app, R.id.setting_family_body));

		add(app, R.id.setting_family_member_ed, R.id.setting_family_add_bt, "老人");
		delete(app, R.id.setting_family_body, 1, R.id.setting_family_listitem_bt);
		assertEquals("你确定要删除'爱人'吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		confirm();
		// The new member is appended at the end, and the remaining rows renumber from 1.
		assertEquals("1\n本人\n删 除\n2\n小孩\n删 除\n3\n老人\n删 除\n", rows(app, R.id.setting_family_body));
		assertEquals(3, new FamilyService(app).getRecordCount());
	}

	@Test
	public void emptyAndDuplicateNamesAreRefused() {
		HomeAccount app = open();
		// An empty name is refused with a toast before any lookup for duplicates.
		add(app, R.id.setting_typename_ed, R.id.setting_add_bt, "");
		assertEquals("账户名称不允许为空，请输入账户名称！", ShadowToast.getTextOfLatestToast());
		add(app, R.id.setting_typename_ed, R.id.setting_add_bt, "工资收入");
		assertEquals("该账户名称已经存在，账户名称不允许重复，请重新输入！", ShadowToast.getTextOfLatestToast());
		// Neither refused add stored anything, so the count stays at the four defaults.
		assertEquals(4, new AccountTypeService(app).getRecordCount());

		click(app, R.id.setting_family);
		add(app, R.id.setting_family_member_ed, R.id.setting_family_add_bt, "");
		assertEquals("家庭成员不允许为空，请输入家庭成员姓名！", ShadowToast.getTextOfLatestToast());
		add(app, R.id.setting_family_member_ed, R.id.setting_family_add_bt, "本人");
		assertEquals("该成员已经存在，家庭成员姓名不允许重复，请重新输入！", ShadowToast.getTextOfLatestToast());
		assertEquals(3, new FamilyService(app).getRecordCount());
	}

	@Test
	public void lastTypeAndLastMemberCannotBeDeleted() {
		HomeAccount app = HomeAccountTest.startAndLogin();
		// The counts of 1 at the end show that only one type and one member are stored here, which
		// lets the delete guards come into play.
		AccountType type = new AccountType();
		type.setAccountType(AccountType.PAYOUT);
		type.setTypeName("生活费用");
		new AccountTypeService(app).saves(Arrays.asList(type));
		Family member = new Family();
		member.setMemberName("本人");
		new FamilyService(app).saves(Arrays.asList(member));
		HomeAccountTest.menu(app, R.id.menu_maintenace, "参数设置");
		// Kept so the check at the end can prove that neither refused delete opened a confirm
		// dialog.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();

		delete(app, R.id.setting_typelist_body, 0, R.id.setting_type_listitem_bt);
		assertEquals("最少保留一个账户类型，不能删除！", ShadowToast.getTextOfLatestToast());
		click(app, R.id.setting_family);
		delete(app, R.id.setting_family_body, 0, R.id.setting_family_listitem_bt);
		assertEquals("最少保留一个家庭成员，不能删除！", ShadowToast.getTextOfLatestToast());

		// The same instance means that the latest AlertDialog did not change, so no confirmation
		// was asked for.
		assertTrue(before == ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(1, new AccountTypeService(app).getRecordCount());
		assertEquals(1, new FamilyService(app).getRecordCount());
	}
}
