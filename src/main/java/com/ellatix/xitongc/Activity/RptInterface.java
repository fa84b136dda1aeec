package com.ellatix.xitongc.Activity;

/**
 * Report callbacks: a summary, or one query page, per date range and type.
 */
public interface RptInterface {
	public void OnSumRpt(String sBegin, String sEnd, String sType);

	public void OnQueryRpt(String sBegin, String sEnd, int iPageNo, String sType);
}
