/*
 * Sells a one-time purchase paid by a text message. The constructor compares the stored, encrypted
 * authorization with the SIM's subscriber ID, records the result in miHasAuthor and builds a
 * confirmation dialog whose message depends on that result. Confirming calls OnPayClick; for an
 * unpaid subscriber it shows a spinner, sends the message and registers SentReceiver for the
 * sent-status broadcast. The receiver closes the spinner and calls either OnSendOK, which saves
 * the encrypted subscriber ID so the next construction counts as bought, or OnSendFail, which
 * offers a resend. With mbIsAuto set, declining ends in OnCancel, which exits the process.
 */
package com.ellatix.xitongc.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.telephony.gsm.SmsManager;
import android.widget.Button;
import android.widget.Toast;

import com.SolriRen.lib.DesTool;

public class SMSPayDailog
{
	private Activity						mOwnerAcivity;
	/**
	 * When true, declining or being unable to buy leads to OnCancel and a process exit. The
	 * constructor resets it to false, so SetIsAutoToShow must be called after construction.
	 */
	private boolean							mbIsAuto;
	
	private Button							mBT_Pay;
	
	private SentReceiver					mReceiver;
	ProgressDialog							mpDialog;
	
	private AlertDialog						mDialog;
	
	/**
	 * Values: 1 when the stored authorization equals the subscriber ID, 0 for an unpaid subscriber
	 * with a matching prefix, -1 for any other prefix, -2 when no subscriber ID is available. Only
	 * 0 lets OnPayClick send the message.
	 */
	private int								miHasAuthor;
	
	private final String					SMS_ADDRESS			= "1065880004";
	private final String					SMS_PAY_CONTENT		= "PAY_CODE_PLACEHOLDER";
	/**
	 * The same action string builds the sent PendingIntent and the receiver's IntentFilter, so
	 * both must stay equal for the result to arrive.
	 */
	public static final String			SMS_ACTION			= "com.ellatix.xitongc.Activity.RESULT";
	
	public SMSPayDailog(Activity owner)
	{
		mOwnerAcivity = owner;
		mbIsAuto = false;
		mReceiver = new SentReceiver();
		
		String sAuthorization;
		miHasAuthor = 0;
		
		SharedPreferences settings = owner.getSharedPreferences("AppSetting_Info",
				0);
		sAuthorization = settings.getString("AUTHORIZATION", "");
		// Only a non-empty stored value is decrypted. When nothing is stored, the empty string is
		// compared as it is.
		if (sAuthorization.length() > 0)
			sAuthorization = DesTool.decrypt(sAuthorization);
		
		TelephonyManager phoneMgr = (TelephonyManager) mOwnerAcivity.getSystemService(Context.TELEPHONY_SERVICE);
		
		String sIMSI = phoneMgr.getSubscriberId();
		if (sIMSI != null)
		{
			// 中国移动的IMSI
			if ( sIMSI.startsWith("46000") || sIMSI.startsWith("46002"))
			{
				// A stored value that belongs to a different SIM does not match, so that SIM is
				// treated as unpaid and stays at 0.
				if (sIMSI.equals(sAuthorization))
					miHasAuthor = 1;
			}
			else
			{
				miHasAuthor = -1;
			}
		}
		else
			miHasAuthor = -2;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mOwnerAcivity);
		
		builder.setTitle("温馨提示：");
		
		// The dialog text is fixed here at construction, so a later change to miHasAuthor does not
		// change what the dialog shows.
		if (miHasAuthor == 1)
			builder.setMessage("你已经购买本系统，谢谢你选择本产品，祝你理财顺利！");
		else if (miHasAuthor == 0)
			builder.setMessage("只需支付费用8元，即可享受更多更精彩的内容，请您确认是否付费？");
		else
			builder.setMessage("非移动用户，不可通过短信购买本产品！");
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						// mDialog is only assigned after create() below, but no click can happen
						// before the dialog is shown.
						mDialog.cancel();
						OnPayClick();
					}
				});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						mDialog.cancel();
						// Outside auto mode, cancelling only closes the dialog.
						if (mbIsAuto)
							OnCancel();
					}
				});
		mDialog = builder.create();
	}

	public void ShowDiaLog()
	{
		mDialog.show();
	}
	 
	public void OnPayClick()
	{
		if (miHasAuthor != 0) // 已购买或非中国移动用户不能购买
		{
			// In auto mode, every nonzero status, including 1, also ends in OnCancel.
			if (mbIsAuto)
				OnCancel();
		}
		else
		{
			// The spinner is not cancelable by the user. It closes when SentReceiver gets the
			// broadcast, or when the thread below still finds it showing after 30 seconds.
			mpDialog = new ProgressDialog(mOwnerAcivity);
			mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mpDialog.setMessage("请稍后...");
	        mpDialog.setIndeterminate(false);
	        mpDialog.setCancelable(false);
	        mpDialog.show();
	        
	        SendSMS(SMS_ADDRESS, SMS_PAY_CONTENT);
	        
	    	new Thread()
	        {
	    		public void run() 
	    		{
	    			try
		        	{ 
	    				// 30秒后仍未收到结果则关闭等待框
	    				Thread.sleep(30000); 
	    				if (mpDialog.isShowing())
	    					mpDialog.cancel();
	    				
	    			}
	    			catch(Exception e)
	    			{
	    				
	    			}
		        }
	        }.start( );
		}
	}
	
	public void SetIsAutoToShow(boolean bIsAuto)
	{
		mbIsAuto = bIsAuto;
	}
	
	
    private void SendSMS(String address, String content) 
    {
        try 
        {
            SmsManager manager = SmsManager.getDefault();
            Intent i = new Intent(SMS_ACTION);
            // The sent-status broadcast carries the outcome of the send as its result code, which
            // SentReceiver reads with getResultCode.
            PendingIntent sentIntent = PendingIntent.getBroadcast(mOwnerAcivity, 0, i, PendingIntent.FLAG_ONE_SHOT);
            // The receiver is registered on each call, including each retry from OnSendFail.
            mOwnerAcivity.registerReceiver(mReceiver, new IntentFilter(SMS_ACTION));
            manager.sendTextMessage(address, null, content, sentIntent, null);
        } 
        catch (Exception e) 
        {
        	// An exception only shows a toast. The spinner from OnPayClick stays open until the
        	// 30-second thread closes it.
        	Toast.makeText(mOwnerAcivity, "扣费失败:" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    
    private class SentReceiver extends BroadcastReceiver 
    {

		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals(SMS_ACTION))
			{
				mpDialog.dismiss();
				// RESULT_OK means the message was handed off by the device. Any other code goes to
				// the retry prompt.
				if (getResultCode() ==Activity.RESULT_OK)
					OnSendOK();
				else
					OnSendFail();
			}
		}
    }
    
    private void OnSendOK()
    {
    	//记录
    	TelephonyManager phoneMgr = (TelephonyManager) mOwnerAcivity.getSystemService(Context.TELEPHONY_SERVICE);
    	String sIMSI = phoneMgr.getSubscriberId();
    	// The subscriber ID is stored encrypted, which is the form the constructor decrypts and
    	// compares on the next run.
    	String sAuthorization = DesTool.encrypt(sIMSI);
    	SharedPreferences settings = mOwnerAcivity.getSharedPreferences("AppSetting_Info", 0);
    	settings.edit().putString("AUTHORIZATION", sAuthorization).commit();
    	
		AlertDialog.Builder builder = new AlertDialog.Builder(mOwnerAcivity);
		builder.setTitle("温馨提示：");
		builder.setMessage("谢谢你购买本系统，祝你理财顺利！");
		
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.dismiss();
			}
		});
		
		builder.show();
    }
    
    private void OnSendFail()
    {
		AlertDialog.Builder builder = new AlertDialog.Builder(mOwnerAcivity);
		builder.setTitle("温馨提示：");
		builder.setMessage("发送扣费命令失败，点击\"重试\"重新发送扣费命令，点击\"取消\"则退出！");
		
		builder.setPositiveButton("重试", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				// A resend shows no new spinner; the outcome arrives again through SentReceiver.
				SendSMS(SMS_ADDRESS, SMS_PAY_CONTENT);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
				if (mbIsAuto)
					OnCancel();
			}
		});
		
		builder.show();
    }
    
    /**
     * This prompt cannot be cancelled, and its only button ends the process with System.exit(0).
     */
    private void OnCancel()
    {
		AlertDialog.Builder builder = new AlertDialog.Builder(mOwnerAcivity);
		builder.setTitle("温馨提示：");
		builder.setMessage("你对本系统的试使用期限已到,谢谢你的使用！");
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.dismiss();
						System.exit(0);
					}
				});
		
		builder.show();
    }
}
