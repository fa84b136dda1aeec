/*
 * Shows a pop-up payment panel with two tabs, one for paying a monthly fee and one for an
 * explanation, and extends the stored end date of allowed use after a successful payment. The
 * constructor inflates the layout, wires the tab titles and the pay button, reads the current end
 * date and device id, and sets up PayConnect. The pay button runs DoGfanPay, which checks the
 * month count, stores it in miPayMonth and miPayNum, and asks for confirmation. Confirming calls
 * DoRealGfanPay, and its MyPayResultListener later reads miPayMonth and msEndDate to work out and
 * save the new end date. OnShow resets the tab state and OnClose releases PayConnect.
 */
package com.ellatix.xitongc.Activity;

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

	private TextView mTVStatus;
	// 当前可以使用的结束日期
	private String msEndDate;
	// 当前的设备号
	private String msDivceId;

	// Tab的集合
	protected View.OnClickListener mOnClickTabTitle;
	/**
	 * Both maps use the same keys, the tab title strings, so a title and its page are looked up
	 * together: SelectTab walks mmapTabTitle and uses mmapTabRoot for the pages.
	 */
	private HashMap<String, TextView> mmapTabTitle;
	private HashMap<String, RelativeLayout> mmapTabRoot;
	/**
	 * Title of the highlighted tab. SelectTab skips its work when asked for this tab again, and
	 * OnShow clears it to force a refresh.
	 */
	private String msSelTab;

	// 支付的月数
	private int miPayMonth = 0;
	// 支付的金额（元）
	private int miPayNum = 0;

	public GfanPaySDK(Activity owner) {
		super(owner);

		// 从布局文件获取弹出层
		LayoutInflater inflater = LayoutInflater.from(owner);  
		mFrameRoot = (RelativeLayout)inflater.inflate(R.layout.gfan_sdk_view,
			(ViewGroup)owner.findViewById(R.id.gfanpay_view_root));
		mFrameRoot.setVisibility(View.INVISIBLE); // 开始时不显示
		
        // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set by
        // hand here to a 16 by 16 pixel icon placed above the text.
        Drawable top = owner.getResources().getDrawable(R.drawable.close);
        top.setBounds(0, 0, 16, 16); 
		TextView tmpTextView = (TextView)mFrameRoot.findViewById(R.id.gfanpay_close);
		tmpTextView.setOnClickListener(mOnClickListener);
		tmpTextView.setOnTouchListener(mOnTouchListener);
        tmpTextView.setCompoundDrawables(null, top, null, null);

        // 初始化Tab管理器
        mOnClickTabTitle = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView tabTitle = (TextView) v;
				// The tab's visible text is used as the map key, so it must equal the key strings
				// put in below. If it does not, no tab matches and SelectTab hides every page.
				String sClickStr = tabTitle.getText().toString();
				SelectTab(sClickStr);
			}
		};
        
		mmapTabTitle = new HashMap<String, TextView>();
		mmapTabRoot = new HashMap<String, RelativeLayout>();

		tmpTextView = (TextView)mFrameRoot.findViewById(R.id.gfanpay_pay);
		tmpTextView.setOnClickListener(mOnClickTabTitle);
		RelativeLayout tmpLayout = (RelativeLayout)mFrameRoot.findViewById(R.id.gfanpay_pay_tab);
		mmapTabTitle.put("支付月租", tmpTextView);
		mmapTabRoot.put("支付月租", tmpLayout);		

		tmpTextView = (TextView)mFrameRoot.findViewById(R.id.gfanpay_descript);
		tmpTextView.setOnClickListener(mOnClickTabTitle);
		tmpLayout = (RelativeLayout)mFrameRoot.findViewById(R.id.gfanpay_descript_tab);
		mmapTabTitle.put("支付说明", tmpTextView);
		mmapTabRoot.put("支付说明", tmpLayout);	
		
		// 获取当前可使用的截止日期
		msEndDate = AdWallMng.GetCanUseEndDate(owner);
		
		// 显示当前可使用的截止日期
		EditText tmpEditView = (EditText)mFrameRoot.findViewById(R.id.gfanpay_enddate_ed);
		tmpEditView.setText(msEndDate);

		// 获取手机的设备号
		TelephonyManager tm = (TelephonyManager)mOwnerAcivity.
				getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId needs the phone-state permission; the value is used only to build order ids.
		msDivceId = tm.getDeviceId();

		// 初始化联网支付
        PayConnect.getInstance("YOUR_WAPS_APP_ID", "WAPS", mOwnerAcivity);
        
		// 获取支付状态显示的句柄
		mTVStatus = (TextView)mFrameRoot.findViewById(R.id.gfanpay_pay_status_text);
		Button tmpButton = (Button)mFrameRoot.findViewById(R.id.gfanpay_pay_bt);
		tmpButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				DoGfanPay();
			}
		});
	}
	
	@Override
	protected void OnShow() {
		msSelTab = "";
		// msSelTab is cleared first so this call never hits the already-selected early return, and
		// the pay tab is shown every time the panel opens.
		SelectTab(mmapTabTitle.get("支付月租").getText().toString());//默认显示支付标签
	}
	
	@Override
	public void OnClose() {
        // 释放支付资源
        PayConnect.getInstance(mOwnerAcivity).close();
	}
	
	// 选中Tab项
	private void SelectTab(String sTabTitle) {
    	// The status text is set before the early return, so it updates even when the tab is
    	// already selected.
    	setStatusBarText("正在操作 " + sTabTitle); //设置状态栏文字
    	
    	// 已选中时不处理
    	if(sTabTitle.equals(msSelTab) == true)
    		return;

    	// Each non-matching title loses its highlight and its page is hidden, while the match is
    	// highlighted, shown and remembered in msSelTab. With two tabs, clicking the explanation
    	// tab hides the pay page and shows the explanation page.
    	for(Iterator<String> iter = mmapTabTitle.keySet().iterator();iter.hasNext();){    
    		String sKey = iter.next(); 
    		TextView tabTitle = mmapTabTitle.get(sKey);
    	    if(sKey.equals(sTabTitle) == false) { 
    	        tabTitle.setBackgroundDrawable(null);
    	        if(mmapTabRoot.containsKey(sKey)) {
    	        	RelativeLayout layoutPage = mmapTabRoot.get(sKey);
    	        	layoutPage.setVisibility(View.INVISIBLE);
    	        }
    	    } else {
    	    	msSelTab = sTabTitle;
        		tabTitle.setBackgroundResource(R.drawable.tab_gb_hight);

        		if(mmapTabRoot.containsKey(sKey)) {
    	        	RelativeLayout layoutPage = mmapTabRoot.get(sKey);
    	        	layoutPage.setVisibility(View.VISIBLE);
    	        }
    	    } 
    	}
	}
	
	// 开始支付
	private void DoGfanPay() {
		// 获取编辑框中的月数信息
		EditText tmpEditView = (EditText)mFrameRoot.findViewById(R.id.gfanpay_paymonth_ed);
		String sPayMonth = tmpEditView.getText().toString();
		// Three checks run in order: empty input, text that Integer.valueOf cannot parse (caught
		// below), and a value of zero or less. Each one shows a toast, puts focus back on the
		// field and stops.
		if (TextUtils.isEmpty(sPayMonth)) {
			Toast.makeText(mOwnerAcivity.getApplicationContext(), "请输入续费的月数！", Toast.LENGTH_SHORT).show();
			tmpEditView.requestFocus();
			return;
		}
		
		int iPayMonth = 0;
		try{
			iPayMonth = Integer.valueOf(sPayMonth).intValue();
			if(iPayMonth<= 0) {
				Toast.makeText(mOwnerAcivity.getApplicationContext(), "最少续费一个月！", Toast.LENGTH_SHORT).show();
				tmpEditView.requestFocus();
				return;
			}
			// The price is one yuan per month, so miPayNum equals the month count: entering 3
			// gives 3 months and 3 yuan. Both values are stored in fields because the dialog
			// callback and the pay-result listener read them later, not the local variable.
			miPayNum = iPayMonth;
			miPayMonth = iPayMonth;
		}catch (Exception e) {
			Toast.makeText(mOwnerAcivity.getApplicationContext(), "续费月数必须输入大于0的数值！", 0).show();
			tmpEditView.requestFocus();
			return;
		}

		// 弹出确认对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(mOwnerAcivity);
		builder.setTitle("支付确认");
		builder.setMessage("你确定要支付"+String.valueOf(iPayMonth)+"个月的月租（共"+String.valueOf(miPayNum)+"元）吗？");
		// Not cancelable, so the dialog closes only through one of its two buttons.
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				DoRealGfanPay(miPayNum);
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		builder.show();
	}
	
	// 开始实际的支付
	private void DoRealGfanPay(int iPayNum) {
        try {
        		// The device id plus the current time in milliseconds keeps order ids distinct per
        		// device, as long as two orders are not made in the same millisecond.
        		String sOrderId = msDivceId + "-" + System.currentTimeMillis();	//订单ID
				String sGoodsName = "家庭记账系统月租";	//商品名称
				String sGoodsDesc = "支付月租("+iPayNum+"个月)";	//商品描述
				String sNotifyUrl = "";	//服务器通知地址
	            String sUserId = PayConnect.getInstance(mOwnerAcivity).getDeviceId(mOwnerAcivity);	//支付用户标识
	            // iPayNum yuan as a float, so 3 becomes 3.0.
	            float fPrice = ((float)iPayNum) * 1.0f;									//商品价格
	            
	            // The result arrives later through MyPayResultListener. Only NumberFormatException
	            // is caught here.
	            PayConnect.getInstance(mOwnerAcivity).pay(mOwnerAcivity, 
	            		sOrderId, sUserId, fPrice, sGoodsName, sGoodsDesc, sNotifyUrl, new MyPayResultListener());
                
        } catch(NumberFormatException e) {
            e.printStackTrace();
        }
	}
	private class MyPayResultListener implements PayResultListener  {

        @Override
        public void onPayFinish(Context payViewContext, String orderId, int resultCode, String resultString, int payType, float amount, String goodsName) {
        	// A resultCode of 0 is treated as success. Any other code only updates the status text
        	// and shows a toast, and the end date stays unchanged.
        	if(resultCode == 0) {
        		Toast.makeText(mOwnerAcivity.getApplicationContext(), resultString+"："+amount+"元", Toast.LENGTH_LONG).show();
				PayConnect.getInstance(mOwnerAcivity).closePayView(payViewContext);	//关闭SDK支付界面

        		// 支付成功后根据日期来修改可以使用的截止日期
				Calendar dtDate = Calendar.getInstance();
				String sCurDate = DateFormat.format("yyyy-MM-dd", dtDate.getTime()).toString();
				String sCanUseEnd;
				// Dates in yyyy-MM-dd form sort in date order, so a string compare tells whether
				// the paid period is still running. If it is, the months are added to the old end
				// date so no paid days are lost. If not, they are added to today and today becomes
				// the new start date.
				if(sCurDate.compareToIgnoreCase(msEndDate) < 0) {
					try {
						int iYear = Integer.parseInt(msEndDate.substring(0, 4));
						int iMonth = Integer.parseInt(msEndDate.substring(5, 7)) -1;//Calendar是从0开始计数的
						int iDay = Integer.parseInt(msEndDate.substring(8, 10));
						dtDate.set(iYear, iMonth, iDay);
					} catch(Exception e){}
					// Calendar.add clamps the day to the length of the target month, so the 31st
					// plus one month into a 30-day month lands on the 30th.
					dtDate.add(Calendar.MONTH, miPayMonth);
					sCanUseEnd = DateFormat.format("yyyy-MM-dd", dtDate.getTime()).toString();
					// An empty start date is passed while the period continues; the other branch
					// passes today as the start date.
					AdWallMng.SetCanUseDate(mOwnerAcivity, "", sCanUseEnd);
				} else {
					dtDate.add(Calendar.MONTH, miPayMonth);
					sCanUseEnd = DateFormat.format("yyyy-MM-dd", dtDate.getTime()).toString();
					AdWallMng.SetCanUseDate(mOwnerAcivity, sCurDate, sCanUseEnd);
				}
				// 显示当前可使用的截止日期
				EditText tmpEditView = (EditText)mFrameRoot.findViewById(R.id.gfanpay_enddate_ed);
				tmpEditView.setText(sCanUseEnd);
				// Updating msEndDate makes a second payment in the same session extend from the
				// new end date.
				msEndDate = sCanUseEnd;
        		
        		// 显示支付结果并确认订单
				String sSuccess = "支付成功："+resultString+"("+amount+"元)";
        		mTVStatus.setText(sSuccess);
        		// The order is confirmed only after the new end date has been saved and shown.
        		PayConnect.getInstance(mOwnerAcivity).confirm(orderId, payType);
        	}else{
				String sSuccess = "支付失败："+resultString;
        		mTVStatus.setText(sSuccess);
        		Toast.makeText(mOwnerAcivity.getApplicationContext(), "支付失败："+resultString, Toast.LENGTH_LONG).show();
        	}
        }
	}
}
