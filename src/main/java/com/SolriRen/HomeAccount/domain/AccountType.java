/*
 * Describes an income or expense category by id, name and type code.
 */
package com.SolriRen.HomeAccount.domain;

//收入、支出分类定义
public class AccountType {	
	public static final Integer PAYOUT=0;			//支出
	public static final Integer INCOME=1;				//收入
	private Integer TypeId;						//编号
	private String TypeName;						//分类名称
	private Integer AccountType;					//类别 0 支出，1 收入
	
	public Integer getTypeId() {
		return TypeId;
	}
	public void setTypeId(Integer id) {
		TypeId = id;
	}
	
	public void setAccountType(Integer iAccountType) {
		AccountType = iAccountType;
	}
	
	public Integer getAccountType() {
		return AccountType;
	}
	public String getAccountTypeStr() {
		// Any code other than INCOME, PAYOUT included, gives the expense label; equals is called
		// on the field, so it must be set first.
		return (AccountType.equals(INCOME)?"收入":"支出");
	}
		
	//分类名称
	public String getTypeName() {
		return TypeName;
	}
	public void setTypeName(String sTypeName) {
		TypeName = sTypeName;
	}
}
