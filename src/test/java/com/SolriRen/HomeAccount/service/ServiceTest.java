/*
 * Checks the account, type and member services against the app database under Robolectric; each
 * test starts from the seeded types and members with no accounts. Tests add records through the
 * helper below, then read them back through paged lists, day-total reports and summaries,
 * asserting counts and derived totals.
 */
package com.SolriRen.HomeAccount.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.SolriRen.HomeAccount.domain.Account;
import com.SolriRen.HomeAccount.domain.AccountSummary;
import com.SolriRen.HomeAccount.domain.AccountType;
import com.SolriRen.HomeAccount.domain.Family;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The database rules the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
	private final Context mContext = RuntimeEnvironment.getApplication();
	private final AccountService mAccounts = new AccountService(mContext);

	/**
	 * Builds an unsaved record: type 0 is an expense and 1 an income, as the filters below treat
	 * them, and the remark goes into the description.
	 */
	public static Account account(int iType, String sConsumeType, String sConsumer, String sTime, double dFee, String sRemark) {
		Account account = new Account();
		account.setAccountType(iType);
		account.setConsumeType(sConsumeType);
		account.setConsumer(sConsumer);
		account.setConsumeTime(sTime);
		account.setFee(dFee);
		account.setDecription(sRemark);
		return account;
	}

	/**
	 * Three expenses (30 + 200 + 12.5 = 242.5) and one 5000 income; three belong to 本人, and three
	 * fall in January, on two days.
	 */
	private void seed() {
		mAccounts.save(account(0, "生活费用", "本人", "2026-01-05", 30, "午饭"));
		mAccounts.save(account(0, "奢侈花费", "爱人", "2026-01-05", 200, "衣服"));
		mAccounts.save(account(1, "工资收入", "本人", "2026-01-06", 5000, "工资"));
		mAccounts.save(account(0, "生活费用", "本人", "2026-02-01", 12.5, "早饭"));
	}

	/**
	 * Seed data holds four account types, the second of type 0 and the third of type 1, and three
	 * members in a fixed order.
	 */
	@Test
	public void seedRows() {
		List<AccountType> types = new AccountTypeService(mContext).getScrollData();
		assertEquals(4, types.size());
		assertEquals("生活费用", types.get(0).getTypeName());
		assertEquals(0, types.get(1).getAccountType().intValue());
		assertEquals(1, types.get(2).getAccountType().intValue());
		List<Family> members = new FamilyService(mContext).getScrollData();
		assertEquals(Arrays.asList("本人", "爱人", "小孩"),
				Arrays.asList(members.get(0).getMemberName(), members.get(1).getMemberName(), members.get(2).getMemberName()));
	}

	@Test
	public void saveFindUpdateDelete() {
		// The finds below rely on the first record on a fresh database getting id 1.
		assertEquals(1, mAccounts.save(account(0, "生活费用", "本人", "2026-01-05", 30, "午饭")));
		Account saved = mAccounts.find(1);
		assertEquals("午饭", saved.getDecription());
		assertEquals(30, saved.getFee(), 0.001);
		saved.setFee(45.5);
		saved.setConsumer("小孩");
		mAccounts.update(saved);
		assertEquals(45.5, mAccounts.find(1).getFee(), 0.001);
		assertEquals("小孩", mAccounts.find(1).getConsumer());
		mAccounts.delete(1);
		assertNull(mAccounts.find(1));
		mAccounts.save(account(0, "生活费用", "本人", "2026-01-01", 1, "a"));
		mAccounts.save(account(0, "生活费用", "本人", "2026-01-02", 1, "b"));
		// Only the 2026-01-02 record goes, so the wide range lists just the 2026-01-01 one.
		mAccounts.deleteByTime("2026-01-02");
		assertEquals(1, mAccounts.getRawScrollData("2000-01-01", "2099-12-31", 2, "所有", 0, 10).size());
	}

	@Test
	public void pagedListFilters() {
		seed();
		assertEquals(4, mAccounts.getRawScrollData("2026-01-01", "2026-12-31", 2, "所有", 0, 10).size());
		assertEquals(3, mAccounts.getRawScrollData("2026-01-01", "2026-12-31", 0, "所有", 0, 10).size());
		List<Account> mine = mAccounts.getRawScrollData("2026-01-01", "2026-12-31", 2, "本人", 0, 10);
		assertEquals(3, mine.size());
		// Type 2 and 所有 match everything; the last two arguments are page index and size, so page
		// 1 of size 3 skips three of four records, leaving the latest, 2026-02-01.
		assertEquals(1, mAccounts.getRawScrollData("2026-01-01", "2026-12-31", 2, "所有", 1, 3).size());
		assertEquals("2026-02-01", mAccounts.getRawScrollData("2026-01-01", "2026-12-31", 2, "所有", 1, 3).get(0).getConsumeTime());
		assertEquals(2, mAccounts.getRawScrollData("2026-01-05", "2026-01-05", 2, "所有", 0, 10).size());
		assertEquals(6, mAccounts.getQueRtpRecordCnt("2026-01-01", "2026-12-31", 2, "本人")); // 3 records on 3 days
	}

	@Test
	public void queryReportTotalRows() {
		seed();
		// January has three records on two days, and each day gets one type-2 total row labelled
		// 总支出, giving 5.
		List<Account> rows = mAccounts.getAccountQueRptData("2026-01-01", "2026-01-31", 2, "所有", 0, 20);
		assertEquals(5, rows.size());
		int iTotals = 0;
		for (Account row : rows) {
			if (row.getAccountType() == 2) {
				iTotals++;
				assertEquals("总支出", row.getConsumeType());
			}
		}
		assertEquals(2, iTotals);
		// the report's count holds the day totals too
		assertEquals(5, mAccounts.getQueRtpRecordCnt("2026-01-01", "2026-01-31", 2, "所有"));
		// Row 3 is the 2026-01-05 total: expenses 30 + 200 = 230, the consumer field holding that
		// day's income 0, net 0 - 230 = -230; replace strips the ".0" of formatted doubles.
		Account first = rows.get(3);
		assertEquals("0", first.getConsumer().replace(".0", ""));
		assertEquals("230", first.getFeeStr().replace(".0", ""));
		assertEquals("净:-230", first.getDecription().replace(".0", ""));
	}

	@Test
	public void summaryRowsAndCount() {
		seed();
		// The last row is the grand total 账本汇总, net 5000 - 242.5 = 4757.5.
		List<AccountSummary> rows = mAccounts.getAccountSumRptData("2026-01-01", "2026-12-31", "所有", 0, 20);
		assertEquals(4, rows.size());
		AccountSummary total = rows.get(3);
		assertEquals("账本汇总", total.getConsumeType());
		assertEquals(5000 - 242.5, Double.parseDouble(total.getShowNetincome()), 0.001);
		// The count is 3 while the list holds 4, so it leaves the grand total out; a range without
		// records counts 0.
		assertEquals(3, mAccounts.getSumRtpRecordCnt("2026-01-01", "2026-12-31", "所有"));
		assertEquals(0, mAccounts.getSumRtpRecordCnt("2030-01-01", "2030-12-31", "所有"));
	}

	@Test
	public void typeAndMemberSavesReplaceAllAndRollBack() {
		AccountTypeService types = new AccountTypeService(mContext);
		AccountType food = new AccountType();
		food.setAccountType(0);
		food.setTypeName("伙食");
		// saves replaces the whole table, so the seeded 生活费用 is gone.
		assertEquals(1, types.saves(new ArrayList<AccountType>(Arrays.asList(food))));
		assertEquals(1, types.getRecordCount());
		assertTrue(types.isExistAccountType("伙食"));
		assertFalse(types.isExistAccountType("生活费用"));
		// The getter throws while saves reads the batch; -1 and the unchanged count show the batch
		// is undone as a whole.
		AccountType broken = new AccountType() {
			@Override
			public String getTypeName() {
				throw new IllegalStateException("bad row");
			}
		};
		assertEquals(-1, types.saves(Arrays.asList(food, broken)));
		assertEquals(1, types.getRecordCount());

		FamilyService members = new FamilyService(mContext);
		Family dad = new Family();
		dad.setMemberName("爸爸");
		assertEquals(1, members.saves(Arrays.asList(dad)));
		assertTrue(members.isExistMember("爸爸"));
		assertFalse(members.isExistMember("本人"));
		Family brokenMember = new Family() {
			@Override
			public String getMemberName() {
				throw new IllegalStateException("bad row");
			}
		};
		// The failed member batch likewise leaves 爸爸 alone.
		assertEquals(-1, members.saves(Arrays.asList(dad, brokenMember)));
		assertEquals(1, members.getRecordCount());
	}
}
