package com.SolriRen.HomeAccount.Activity;

/**
 * Report requests over a date range. Only OnQueryRpt takes an account type.
 */
public interface RptInterface 
{
	void OnQueryRpt(String sStartDate,String sEndDate,int iAccountType,String sConsumer);

	void OnSumRpt(String sStartDate,String sEndDate,String sConsumer);
}
