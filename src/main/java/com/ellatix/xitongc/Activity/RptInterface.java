package com.ellatix.xitongc.Activity;

/**
 * Report callbacks: a summary, or a detail query by account type, per date range and consumer.
 */
public interface RptInterface {
	public void OnSumRpt(String sBegin, String sEnd, String sConsumer);

	public void OnQueryRpt(String sBegin, String sEnd, int iAccountType, String sConsumer);
}
