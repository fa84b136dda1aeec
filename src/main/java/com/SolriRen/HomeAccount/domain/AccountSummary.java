/*
 * Carries one row of the summary report: the type code and category it groups by, plus income,
 * expense and net totals kept as text just as read from the query's sum columns. A row with type
 * code 2 holds the grand total over all categories.
 */
package com.SolriRen.HomeAccount.domain;

//账本汇总信息
public class AccountSummary {
	private Integer AccountType;					//账本类型 
	private String ConsumeType;						//消费类型
	private String ShowIncome;							//收入
	private String ShowFee;							//支出
	private String ShowNetincome;							//净值
		
	//账本类型 
	public Integer getAccountType() {
		return AccountType;
	}
	public void setAccountType(Integer iAccountType) {
		AccountType = iAccountType;
	}
	
	//消费类型
	public String getConsumeType() {
		return ConsumeType;
	}
	public void setConsumeType(String sConsumeType) {
		ConsumeType = sConsumeType;
	}

	public String getShowFee() {
		return ShowFee;
	}
	public void setShowFee(String sShowFee) {
		ShowFee = sShowFee;
	}
	
	public String getShowIncome() {
		return ShowIncome;
	}
	public void setShowIncome(String sShowIncome) {
		ShowIncome = sShowIncome;
	}
	
	public String getShowNetincome() {
		return ShowNetincome;
	}
	public void setShowNetincome(String sShowNetincome) {
		ShowNetincome = sShowNetincome;
	}
}
