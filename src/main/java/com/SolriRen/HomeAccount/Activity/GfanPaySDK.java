/*
 * Shows a two-tab panel where the user buys months of use through the PayConnect library and sees
 * the resulting end date. The constructor wires up the tabs, the close control and the pay button,
 * and OnShow selects the pay tab. The button runs DoGfanPay, which checks the month count and asks
 * for confirmation; DoRealGfanPay then places the order. MyPayResultListener receives the outcome
 * and, on success, extends the stored end date through AdWallMng, updates the shown date and
 * confirms the order. The month count is carried from DoGfanPay to the listener in fields, because
 * the result arrives after those methods have returned.
 */
package com.SolriRen.HomeAccount.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.SolriRen.lib.AdWallMng;
import com.wanpu.pay.PayConnect;
import com.wanpu.pay.PayResultListener;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

public class GfanPaySDK extends ModuleBase {
	
	/**
	 * Both maps use the same tab title strings as keys. A clicked tab is looked up by its
	 * displayed text, so the layout text must equal these keys.
	 */
	private HashMap<String, TextView> mmapTabTitle;
	private HashMap<String, RelativeLayout> mmapTabRoot;
	private String msSelTab;
	private String msDivceId;
	/**
	 * Kept as a yyyy-MM-dd string. The result listener reads characters 0-4, 5-7 and 8-10 by
	 * position, so this format must hold.
	 */
	private String msEndDate;
	/**
	 * Set in DoGfanPay and read later by the listener, so a new payment request overwrites it
	 * before an earlier result arrives.
	 */
	private int miPayMonth = 0;
	/**
	 * Price in yuan at one per month, so once set it always equals miPayMonth.
	 */
	private int miPayNum = 0;
	
	private TextView mTVStatus;
	
	protected View.OnClickListener mOnClickTabTitle;
	
	public GfanPaySDK(Activity owner)
	{
		super(owner);
		
		LayoutInflater factory = LayoutInflater.from(owner); 
		
		mFrameRoot = (RelativeLayout)factory.inflate(R.layout.gfan_sdk_view, 
				(ViewGroup)owner.findViewById(R.id.gfanpay_view_root));
		mFrameRoot.setVisibility(View.INVISIBLE);
		
		Drawable top = owner.getResources().getDrawable(R.drawable.close);
		// setCompoundDrawables draws with the drawable's own bounds, so without these bounds the
		// close icon would have no size.
		top.setBounds(0, 0, 16, 16);
		
		TextView tmpTextView = (TextView)mFrameRoot.findViewById(R.id.gfanpay_close);
		tmpTextView.setOnClickListener(mOnClickListener);
		tmpTextView.setOnTouchListener(mOnTouchListener);
		tmpTextView.setCompoundDrawables(null, top, null, null);
		
		//初始化Tab点击处理,以及tab页
		mOnClickTabTitle = new View.OnClickListener() {
			public void onClick(View v) {
				String sClickStr = ((TextView)v).getText().toString();
				SelectTab(sClickStr);
			}
		};
		this.mmapTabTitle = new HashMap<String, TextView>();
		this.mmapTabRoot = new HashMap<String, RelativeLayout>();
		
		TextView tmpTextView1 = (TextView)mFrameRoot.findViewById(R.id.gfanpay_pay);
		tmpTextView1.setOnClickListener(mOnClickTabTitle);
		RelativeLayout tmpLayout =  (RelativeLayout)mFrameRoot.findViewById(R.id.gfanpay_pay_tab);
		this.mmapTabTitle.put("支付月租", tmpTextView1);
		this.mmapTabRoot.put("支付月租", tmpLayout);
		
		TextView tmpTextView2 = (TextView)mFrameRoot.findViewById(R.id.gfanpay_descript);
		tmpTextView2.setOnClickListener(mOnClickTabTitle);
		RelativeLayout tmpLayout1 =  (RelativeLayout)mFrameRoot.findViewById(R.id.gfanpay_descript_tab);
		this.mmapTabTitle.put("支付说明", tmpTextView2);
		this.mmapTabRoot.put("支付说明", tmpLayout1);
		
		this.msEndDate = AdWallMng.GetCanUseEndDate(owner);
		EditText tmpEditView = (EditText)mFrameRoot.findViewById(R.id.gfanpay_enddate_ed);
		tmpEditView.setText(this.msEndDate);
		
		TelephonyManager tm = (TelephonyManager)mOwnerAcivity.getSystemService(Context.TELEPHONY_SERVICE);
		this.msDivceId = tm.getDeviceId();
		
		// Called once here with the app id and channel, so it runs before the later
		// getInstance(activity) calls in this class.
		PayConnect.getInstance("YOUR_WAPS_APP_ID", "WAPS", mOwnerAcivity);
		
		this.mTVStatus = (TextView)mFrameRoot.findViewById(R.id.gfanpay_pay_status_text);
		
		Button tmpButton = (Button)mFrameRoot.findViewById(R.id.gfanpay_pay_bt);
		tmpButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				DoGfanPay();	
			}
		});
	}

	@Override
	protected void OnShow() {
		// Clearing the selection makes SelectTab reapply highlighting and visibility every time
		// the panel is shown, even if the pay tab was already selected.
		msSelTab = "";
		SelectTab(mmapTabTitle.get("支付月租").getText().toString());
	}
	
	@Override
	public void OnClose() {
		PayConnect.getInstance(mOwnerAcivity).close();
	}

	/**
	 * Highlights the tab whose key equals sTabTitle and shows its page, while clearing and hiding
	 * every other tab. Reselecting the current tab only updates the status text. If no key
	 * matches, every page is hidden and msSelTab is left unchanged.
	 */
	private void SelectTab(String sTabTitle)
	{
		setStatusBarText("正在操作 " + sTabTitle);
		
		if(sTabTitle.equals(this.msSelTab) == false)
		{
			Iterator<String> 	iter = this.mmapTabTitle.keySet().iterator();
			while(iter.hasNext()){
				String sKey = iter.next();
				TextView tabTitle = this.mmapTabTitle.get(sKey);
				
				if(sKey.equals(sTabTitle) == false) {	
					tabTitle.setBackgroundDrawable(null);
					if(mmapTabRoot.containsKey(sKey))
					{
						mmapTabRoot.get(sKey).setVisibility(View.INVISIBLE);
					}
					continue;
				}
				
				this.msSelTab = sTabTitle;
				tabTitle.setBackgroundResource(R.drawable.tab_gb_hight);
				if(mmapTabRoot.containsKey(sKey))
				{
					mmapTabRoot.get(sKey).setVisibility(View.VISIBLE);
				}
			}
		}
	}

	private void DoGfanPay()
	{
		EditText tmpEditView = (EditText)mFrameRoot.findViewById(R.id.gfanpay_paymonth_ed);
		String sPayMonth = tmpEditView.getText().toString();
		if(TextUtils.isEmpty(sPayMonth))
		{
			Toast.makeText(mOwnerAcivity.getApplicationContext(), "请输入续费的月数！", Toast.LENGTH_SHORT).show();
			tmpEditView.requestFocus();
			return;
		}
		
		// Empty, non-numeric and non-positive input each show a toast and put focus back on the
		// field. For example, "0" fails the check below, and "abc" throws and is caught.
		int iPayMonth = 0;
		try
		{
			iPayMonth = Integer.valueOf(sPayMonth).intValue();
			if(iPayMonth <= 0)
			{
				Toast.makeText(mOwnerAcivity.getApplicationContext(), "最少续费一个月！", Toast.LENGTH_SHORT).show();
				tmpEditView.requestFocus();
				return;
			}
		}
		catch(Exception e)
		{
			Toast.makeText(mOwnerAcivity.getApplicationContext(), "续费月数必须输入大于0的数值！", Toast.LENGTH_SHORT).show();
			tmpEditView.requestFocus();
			return;
		}
		
		// With one yuan per month, a request for 3 months gives a price of 3, so the dialog reads
		// 3 months for 3 yuan.
		this.miPayNum = iPayMonth;
		this.miPayMonth = iPayMonth;
		
		//提示是否确定购买
		AlertDialog.Builder builder = new AlertDialog.Builder(mOwnerAcivity);
		builder.setTitle("支付确认");
		builder.setMessage("你确定要支付" + String.valueOf(iPayMonth)
				+ "个月的月租（共" + String.valueOf(this.miPayNum) + "元）吗？");
		// The dialog cannot be cancelled, so it closes only through one of its two buttons.
		builder.setCancelable(false);
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int id) {
						DoRealGfanPay(miPayNum);
					}
		});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}					
		});
		builder.show();
	}
	
	private void DoRealGfanPay(int iPayNum)
	{
		try {
			// Joining the device id with the current millisecond gives a different order id for
			// each payment made on one device.
			String sOrderId = msDivceId + "-" + System.currentTimeMillis();
			//商品名称
			String sGoodsName = "家庭记账系统月租";
			//商品描述
			String sGoodsDesc = "支付月租(" + String.valueOf(iPayNum) + "个月)";
			//通知地址
			String sNotifyUrl = "";
			//客户端用户id
			String sUserId = PayConnect.getInstance(mOwnerAcivity).getDeviceId(mOwnerAcivity);
			//价格：每月1元
			float fPrice = iPayNum * 1.0F;
			
			// A new listener is created for each order, and its callback reads miPayMonth and
			// msEndDate from this object.
			PayConnect.getInstance(mOwnerAcivity).pay(mOwnerAcivity, sOrderId, sUserId,
					fPrice, sGoodsName, sGoodsDesc, sNotifyUrl, 
					new MyPayResultListener());
			
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}
	
	private class MyPayResultListener implements PayResultListener {
		
		public void onPayFinish(Context payViewContext, String orderId,
			int resultCode, String resultString, int payType, float amount, String goodsName) {
			if (resultCode == 0) { //支付成功
				Toast.makeText(mOwnerAcivity.getApplicationContext(),
						resultString + "：" + amount + "元", Toast.LENGTH_LONG).show();
				//关闭支付框...
				PayConnect.getInstance(mOwnerAcivity).closePayView(payViewContext);
				
				//按支付的月数延长可用期限
                Calendar dtDate = Calendar.getInstance();
                String sCurDate = DateFormat.format("yyyy-MM-dd", dtDate.getTime()).toString();
                String sCanUseEnd = null;
                // Both strings have the fixed-width yyyy-MM-dd format, so string comparison orders
                // them by date. If the paid period has not ended yet, the new months are added to
                // the old end date; otherwise they are added to today.
                if(sCurDate.compareToIgnoreCase(msEndDate) < 0)
                {
                	try 
                	{
                		int iYear = Integer.parseInt(msEndDate.substring(0, 4));
                    	// Calendar months are zero-based, hence the minus one.
                    	int iMonth = Integer.parseInt(msEndDate.substring(5, 7)) - 1;
                    	int iDay = Integer.parseInt(msEndDate.substring(8, 10));
                    	// If any part fails to parse, this set is skipped and dtDate stays at
                    	// today, so the extension counts from today.
                    	dtDate.set(iYear, iMonth, iDay);
					}
                	catch (Exception e)
                	{	
					}
                	// Paying 3 months moves the date three months forward. Calendar clamps the day
                	// when the target month is shorter.
                	dtDate.add(Calendar.MONTH, miPayMonth);
                    sCanUseEnd = DateFormat.format("yyyy-MM-dd", dtDate.getTime()).toString();
        			AdWallMng.SetCanUseDate(mOwnerAcivity, "", sCanUseEnd);
                }
                else
                {
                	dtDate.add(Calendar.MONTH, miPayMonth);
                    sCanUseEnd = DateFormat.format("yyyy-MM-dd", dtDate.getTime()).toString();
        			AdWallMng.SetCanUseDate(mOwnerAcivity, sCurDate, sCanUseEnd);
                }
				EditText tmpEditView = (EditText)mFrameRoot.findViewById(R.id.gfanpay_enddate_ed);
				tmpEditView.setText(sCanUseEnd);
				// Storing the new end date means a second payment in the same session extends from
				// it rather than from the old value.
				msEndDate = sCanUseEnd;
				
				mTVStatus.setText("支付成功：" + resultString + "(" + amount + "元)");
				
				//支付成功通知服务器
				PayConnect.getInstance(mOwnerAcivity).confirm(orderId, payType); 
			}
			else {//支付失败
				// On failure the end date and the stored period stay unchanged.
				mTVStatus.setText("支付失败：" + resultString);
				Toast.makeText(mOwnerAcivity.getApplicationContext(),
						"支付失败：" + resultString, Toast.LENGTH_LONG).show();
			}
		}

	}

}
