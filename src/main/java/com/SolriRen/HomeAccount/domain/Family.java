/*
 * Holds one family member's id and name as a plain bean with no logic.
 */
package com.SolriRen.HomeAccount.domain;

//家庭成员数据实体
public class Family {	
	private Integer MemberID;
	private String MemberName;
	
	//成员编号
	public Integer getMemberID() {
		return MemberID;
	}
	public void setMemberID(Integer id) {
		MemberID = id;
	}
	
	//成员姓名
	public String getMemberName() {
		return MemberName;
	}
	public void setMemberName(String sMemberName) {
		MemberName = sMemberName;
	}
}
