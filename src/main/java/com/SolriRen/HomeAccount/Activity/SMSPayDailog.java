/*
 * Runs a carrier SMS purchase flow for an Activity. The constructor reads the subscriber ID and a
 * stored authorization from the "AppSetting_Info" preferences, picks one of four states, and
 * builds a confirmation dialog whose text depends on that state. Confirming calls OnPayClick,
 * which acts only in the unpaid state: it shows a spinner and sends the payment SMS with a
 * PendingIntent. SentReceiver matches the sent-result broadcast by a random token and routes it to
 * OnSendOK, which stores the encrypted subscriber ID, or to OnSendFail, which offers a retry. When
 * SetIsAutoToShow(true) was called, declining or being ineligible ends in OnCancel, which exits
 * the process.
 */
package com.SolriRen.HomeAccount.Activity;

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

import java.security.SecureRandom;

public class SMSPayDailog {
	
	/**
	 * Broadcast action used both for the sent-result PendingIntent and for the receiver's
	 * IntentFilter, so the two must stay equal.
	 */
	public static final String SMS_ACTION="com.SolriRen.HomeAccount.Activity.RESULT";
	private final String SMS_ADDRESS="1065880004";
	private final String SMS_PAY_CONTENT="003404#134140#00340401";
	private AlertDialog mDialog;
	private Activity mOwnerAcivity;
	/**
	 * Purchase state: 1 when the decrypted stored authorization equals the current subscriber ID,
	 * and 0 when the user is eligible but unpaid. It is -1 when the subscriber ID has neither
	 * accepted prefix, and -2 when no subscriber ID is available.
	 */
	private int miHasAuthor;
	private Button mBT_Pay;
	private boolean mbIsAuto;
	private SentReceiver mReceiver;
	/**
	 * Random hex token of the latest send. The receiver accepts only a broadcast that carries it
	 * and then clears it, so one result is handled per send.
	 */
	private String msSendToken;
	


	public SMSPayDailog(Activity owner){
		mOwnerAcivity=owner;
		mbIsAuto=false;
		mReceiver=new SentReceiver();
		miHasAuthor=0;
		SharedPreferences mSettings = owner.getSharedPreferences("AppSetting_Info", Activity.MODE_PRIVATE);
		String sAuthorization=mSettings.getString("AUTHORIZATION", "");
		if(sAuthorization.length()>0){
			sAuthorization=DesTool.decrypt(sAuthorization);
		}
		
		TelephonyManager phoneMgr=(TelephonyManager)mOwnerAcivity.getSystemService(Context.TELEPHONY_SERVICE); 
		String sIMSI=phoneMgr.getSubscriberId(); 
		if(sIMSI!=null){
			// The prefix test runs before the authorization match, so a stored value that matches
			// a subscriber ID without either prefix still gives -1.
			if(!sIMSI.startsWith("46000") && !sIMSI.startsWith("46002")){
				miHasAuthor=-1;
			}else if(sIMSI.equals(sAuthorization)){
				miHasAuthor=1;
			}
		}else{
			miHasAuthor=-2;
		}
		
        AlertDialog.Builder builder = new AlertDialog.Builder(mOwnerAcivity);
        builder.setTitle("温馨提示：");
        if(miHasAuthor==1){
        	builder.setMessage("你已经购买本系统，谢谢你选择本产品，祝你理财顺利！");
        }else if(miHasAuthor==0){
        	builder.setMessage("只需支付费用8元，即可享受更多更精彩的内容，请您确认是否付费？");
        }else{
        	builder.setMessage("非移动用户，不可通过短信购买本产品！");
        }
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int id){
				mDialog.cancel();
				OnPayClick();
			}       	
        });
        builder.setNegativeButton("取消",new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int id){
				mDialog.cancel();
				if(mbIsAuto){
					OnCancel();
				}
			}
       });
        mDialog = builder.create();
		
	}
	
	public void ShowDiaLog(){
		mDialog.show();
	}
	
	//点击支付按钮事件
	public void OnPayClick(){
		// Any state but 0 sends nothing. In auto mode it leads to OnCancel and process exit; for
		// example, state 1 with auto mode set still exits.
		if(miHasAuthor!=0){
			if(mbIsAuto){
				OnCancel();
			}
			return ;
		}
		
		mpDialog=new ProgressDialog(mOwnerAcivity);
		mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mpDialog.setMessage("请稍后...");
		mpDialog.setIndeterminate(false);
		mpDialog.setCancelable(false);
		mpDialog.show();
		SendSMS(SMS_ADDRESS,SMS_PAY_CONTENT);
	      // Fallback that closes the spinner after 30000 ms if no sent-result broadcast has
	      // dismissed it.
	      new Thread() {  
	            public void run() {  
	                try{  
	                    sleep(30000);  
	                    if(mpDialog.isShowing()){
	                    	mpDialog.cancel();
	                    }
	                } catch (Exception e) {  
	                     
	                }  
	            }  
	        }.start(); 		
	}
	
	/**
	 * Must be set before the user answers the dialog, because both buttons read it at click time.
	 */
	public void SetIsAutoToShow(boolean bIsAuto){
		mbIsAuto=bIsAuto;
	}
	
	private void SendSMS(String address,String content){
		try{
			SmsManager manager=SmsManager.getDefault();
			// A fresh token per send means a broadcast from an earlier attempt no longer matches
			// after a retry.
			msSendToken=Long.toHexString(new SecureRandom().nextLong());
			Intent i = new Intent(SMS_ACTION);
			i.setPackage(mOwnerAcivity.getPackageName());
			i.putExtra("token", msSendToken);
		    PendingIntent sendIntent = PendingIntent.getBroadcast(mOwnerAcivity, 0, i, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);	
		    // Registered before sendTextMessage so the receiver exists before the sent-result
		    // broadcast can arrive.
		    mOwnerAcivity.registerReceiver(mReceiver, new IntentFilter(SMS_ACTION));
			
			manager.sendTextMessage(address, null, content, sendIntent, null);
		}catch(Exception e){
			Toast.makeText(mOwnerAcivity, "扣费失败:"+e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	private void OnSendOK(){
		TelephonyManager phoneMgr=(TelephonyManager)mOwnerAcivity.getSystemService(Context.TELEPHONY_SERVICE); 
		String sIMSI=phoneMgr.getSubscriberId(); 
		// The next constructor decrypts this stored value and compares it with the subscriber ID
		// to reach state 1; commit writes synchronously.
		String sAuthorization=DesTool.encrypt(sIMSI);
		SharedPreferences mSettings = mOwnerAcivity.getSharedPreferences("AppSetting_Info", Activity.MODE_PRIVATE);
		mSettings.edit().putString("AUTHORIZATION", sAuthorization).commit();
		
        AlertDialog.Builder builder = new AlertDialog.Builder(mOwnerAcivity);
        builder.setTitle("温馨提示：");
        builder.setMessage("谢谢你购买本系统，祝你理财顺利！");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int id){
				dialog.dismiss();					
			}       	
        });
        builder.show();		
	}
	
	private void OnSendFail(){
        AlertDialog.Builder builder = new AlertDialog.Builder(mOwnerAcivity);
        builder.setTitle("温馨提示：");
        builder.setMessage("发送扣费命令失败，点击\"重试\"重新发送扣费命令，点击\"取消\"则退出！");
        builder.setPositiveButton("重试", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int id){
				// Retry sends again with a new token but does not show the spinner again.
				SendSMS(SMS_ADDRESS,SMS_PAY_CONTENT);
			}       	
        });
        builder.setNegativeButton("取消",new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int id){
				dialog.cancel(); 	
				if(mbIsAuto){
					OnCancel();
				}
			}
        });
        builder.show();		
	}
	
	private void OnCancel(){
        AlertDialog.Builder builder = new AlertDialog.Builder(mOwnerAcivity);
        builder.setTitle("温馨提示：");
        builder.setMessage("你对本系统的试使用期限已到,谢谢你的使用！");
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int id){
				dialog.dismiss();		
				// OK ends the whole process, and the dialog cannot be dismissed any other way.
				System.exit(0);
			}       	
        });
        builder.show();			
	}

	private class SentReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if(SMS_ACTION.equals(intent.getAction()) && msSendToken!=null
					&& msSendToken.equals(intent.getStringExtra("token"))){
				msSendToken=null;
				mpDialog.dismiss();
				// The result code carries the send outcome delivered through the PendingIntent;
				// any code other than RESULT_OK is treated as failure.
				if(getResultCode() == Activity.RESULT_OK)
				{
					OnSendOK();
				}
				else
				{
					OnSendFail();
				}
			}
	    }
	}	
	
	/**
	 * Spinner created in OnPayClick and dismissed by the receiver or by the timeout thread.
	 */
	ProgressDialog mpDialog;

}
