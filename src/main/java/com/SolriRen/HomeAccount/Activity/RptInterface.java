package com.SolriRen.HomeAccount.Activity;

/**
 * Report requests over a date range. Only OnQueryRpt takes a report type.
 */
public interface RptInterface 
{
	void OnQueryRpt(String sStartDate,String sEndDate,int iReportType,String sFilter);

	void OnSumRpt(String sStartDate,String sEndDate,String sFilter);
}
