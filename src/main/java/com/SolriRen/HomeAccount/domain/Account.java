/*
 * Holds one ledger entry as a plain bean that AccountService fills from TB_Account rows and reads
 * back to bind insert and update parameters. The fee is held twice: Fee as a number for writes,
 * and ShowFee as text that the paged report queries fill from a cast column while leaving Fee at
 * 0.
 */
package com.SolriRen.HomeAccount.domain;

public class Account {
	public static final int ACCOUNTTYPE_OUT = 0;			//支出
	public static final int ACCOUNTTYPE_IN = 1;			//收入

	private Integer _id;
	private Integer AccountType;					//账本类型 0:支出，1:收入
	private String ConsumeType;						//消费类型
	private String Consumer;						//消费人
	private String ConsumeTime;						//消费时间
	private double Fee;								//费用
	private String ShowFee;							//费用
	private String Decription;						//描述
	
	//设置编号
	public Integer getId() {
		return _id;
	}
	public void setId(Integer id) {
		_id = id;
	}
	
	//账本类型 
	public Integer getAccountType() {
		return AccountType;
	}
	public void setAccountType(Integer iAccountType) {
		AccountType = iAccountType;
	}
	
	//账本类型  只读
	public String getAccountTypeName() {
		// Maps the stored type code to a label: 0 gives the expense label, 1 the income label, and
		// any other code keeps the unknown default, such as the 2 that report summary rows carry.
		String sRtn="未知";
		switch(AccountType) {
			case ACCOUNTTYPE_OUT:
				sRtn="支出";
				break;
			case ACCOUNTTYPE_IN:
				sRtn="收入";
				break;
		}
		return sRtn;
	}
	
	//消费类型
	public String getConsumeType() {
		return ConsumeType;
	}
	public void setConsumeType(String sConsumeType) {
		ConsumeType = sConsumeType;
	}
	
	//消费人
	public String getConsumer() {
		return Consumer;
	}
	public void setConsumer(String sConsumer) {
		Consumer = sConsumer;
	}
	
	//描述
	public String getDecription() {
		return Decription;
	}
	public void setDecription(String sDecription) {
		Decription = sDecription;
	}
	
	//消费时间
	public String getConsumeTime() {
		return ConsumeTime;
	}
	public void setConsumeTime(String sConsumeTime) {
		ConsumeTime = sConsumeTime;
	}
	
	//费用
	public double getFee() {
		return Fee;
	}
	public void setFee(double dFee) {
		Fee = dFee;
	}
	
	public String getFeeStr() {
		return ShowFee;
	}
	public void setFeeStr(String sShowFee) {
		ShowFee = sShowFee;
	}
}
