/*
 * Runs the app's password-gated login dialog and a trial-period check, both backed by one
 * SharedPreferences file whose keys are the constants below. The constructor seeds the preferences
 * on first run, inflates the dialog and wires its buttons. The caller then calls ShowLoginDiaLog,
 * and a correct password dismisses the dialog and fires the callback set through SetOnAfterLogin.
 * Leaving the dialog through Exit or cancel ends the whole process. CheckUseTimeOut reads the SIM
 * subscriber ID and the stored dates to choose between a remaining-days toast, an SMS payment
 * dialog and a blocking notice.
 */
package com.ellatix.xitongc.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.SolriRen.lib.CommonDialog.DialogBase;
import com.SolriRen.lib.DesTool;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class LoginMng {
	/**
	 * Preference file name; ModifyPwd opens the same file through this constant, so both classes
	 * read and write the same password and flags.
	 */
	public final static String SETTING_INFOS = "AppSetting_Info";
	public final static String FIRSTRUN  = "FIRSTRUN";
	public final static String LOGIN_PWD = "PASSWORD";
	public final static String REMEMBER_PWD = "REMEMBER_PWD";
	public final static String START_USE = "START_USE";
	public final static String LAST_USE  = "LAST_USE";
	public final static String AUTHORIZATION = "AUTHORIZATION";
	public final static String SHOWHINT = "SHOWHINT";
	public final static String RPT_REC_CNT_OF_PAGE = "RptShowCntOfPage";
	
	private Activity  mOwnerAcivity = null;
    private DialogBase mLoginDialog;

    private CheckBox mCB_RememberPwd;
    private EditText  mET_Password;
    
    private Button 	mBT_Exit;
    private Button 	mBT_Login;
    
    /**
     * Runs after a successful login; if SetOnAfterLogin was never called it stays null and nothing
     * runs.
     */
    private OnAfterLoginIF mAfterLoginCB = null;
    
	public LoginMng(Activity owner) {
   		mOwnerAcivity = owner;

   		// All values here are strings. The password, start date, last-use date and authorization
   		// are kept in DesTool-encrypted form, while the flags are plain "0" or "1".
   		SharedPreferences settings = owner.getSharedPreferences(SETTING_INFOS, 0);
        
   		String sFirstRun = settings.getString(FIRSTRUN, "1");
        String sPassword = settings.getString(LOGIN_PWD, "123");
        String sRememberPwd = settings.getString(REMEMBER_PWD, "1");
        String sStartUseDT = settings.getString(START_USE, "");
        String sAuthorization = settings.getString(AUTHORIZATION, "");
        if (sAuthorization.length() > 0)
        	sAuthorization = DesTool.decrypt(sAuthorization);
        // A missing start date is filled in: today on first run, otherwise 35 days back so the
        // trial already counts as used up. Only the first-run block below saves it.
        if (sStartUseDT.length() <= 0)
        {
            Calendar dtDate = Calendar.getInstance();
            if (!sFirstRun.equals("1")) //非首次用，设为当前用，并设为超出短信认证天数，确保登录后显示要求短信认证
            	dtDate.add(Calendar.DAY_OF_MONTH, -35);
            sStartUseDT = DateFormat.format("yyyy-MM-dd", dtDate.getTime()).toString();
            sStartUseDT = DesTool.encrypt(sStartUseDT);
        }
        // First run saves the seeded values with the default password encrypted, and clears
        // FIRSTRUN so later launches keep whatever ModifyPwd stores.
        if (sFirstRun.equals("1"))
        {
        	sPassword = DesTool.encrypt(sPassword);
    		settings.edit()
    			.putString(FIRSTRUN, "0")
    			.putString(LOGIN_PWD, sPassword)
    			.putString(REMEMBER_PWD, sRememberPwd)
    			.putString(START_USE, sStartUseDT)
    			.putString(AUTHORIZATION, "")
    			.commit();
        }
        // Here sPassword holds the encrypted form, read from preferences or produced just above,
        // so decrypting yields the plain text used to pre-fill the field.
        sPassword = DesTool.decrypt(sPassword);
        
        //显示登录界面，需要输入密码，输入正确方可进入系统
        LayoutInflater inflater = LayoutInflater.from(owner);
        View layout = inflater.inflate(R.layout.login_dialog, (ViewGroup)owner.findViewById(R.id.layout_root));
        mCB_RememberPwd = (CheckBox)layout.findViewById(R.id.remember_pwd_cb);
        mET_Password    = (EditText)layout.findViewById(R.id.password);
        // With remember-password on, the field is pre-filled and the user only has to tap Login.
        if (sRememberPwd.equals("1"))
        {
	        mET_Password.setText(sPassword);
	        mCB_RememberPwd.setChecked(true);
        }
        else
        {
        	mET_Password.setText("");
	        mCB_RememberPwd.setChecked(false);
        }

        mBT_Exit  = (Button)layout.findViewById(R.id.button_exit);
        mBT_Exit.setOnClickListener(new View.OnClickListener() {
        	
        	@Override
        	public void onClick(View v) {
        		// Exit ends the whole process instead of just closing the dialog, so no screen is
        		// reachable without logging in.
        		System.exit(0);
        	}

        });
        
        mBT_Login = (Button)layout.findViewById(R.id.button_login);
        mBT_Login.setOnClickListener(new View.OnClickListener() {

        	@Override
        	public void onClick(View v) {
        		// Reads the password again at click time instead of reusing the constructor's
        		// copy, so a change made by ModifyPwd after construction is honoured.
        		SharedPreferences settings = mOwnerAcivity.getSharedPreferences(SETTING_INFOS, 0);
		        String sPassword = settings.getString(LOGIN_PWD, "");
		        sPassword = DesTool.decrypt(sPassword);
		        if (!(sPassword.equals(mET_Password.getText().toString())))
		        {
		        	// On a mismatch the field is cleared and the dialog stays open for another
		        	// try.
		        	Toast.makeText(mOwnerAcivity, R.string.wrong_pwd_hint, Toast.LENGTH_LONG).show();
		        	mET_Password.setText("");
		        	mET_Password.setFocusable(true);
		        }
		        else
		        {
		            // The checkbox state is saved only after a correct password, so toggling it
		            // and then failing keeps the old setting.
		            String sRememberPwd = "0";
		            if (mCB_RememberPwd.isChecked())
		            	sRememberPwd = "1";
		            settings.edit()
	        			.putString(REMEMBER_PWD, sRememberPwd)
	        			.commit();
		            
		        	mLoginDialog.dismiss();
		            if (mAfterLoginCB != null)
		            	mAfterLoginCB.onAfterLogin();
		        }
        	}

        });
        
        DialogBase.Builder builder = new DialogBase.Builder(mOwnerAcivity);
       	builder.setView(layout);
       	builder.setTitle(R.string.login_dialog_title);
       	mLoginDialog = builder.create();
       	// Back or any other cancel also ends the process, matching the Exit button.
       	mLoginDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				System.exit(0);
			}
       	});
	}

	/**
	 * The constructor builds the dialog but does not show it; this call does.
	 */
	public void ShowLoginDiaLog() {
		mLoginDialog.show();
	}
	
	/**
	 * Decides the trial state by comparing yyyy-MM-dd strings, whose character order matches date
	 * order, among the start date, the last recorded use and the date 35 days ago. iReason carries
	 * the outcome: 0 shows nothing, 1 to 4 show a SIM-related notice, 5 opens the payment dialog.
	 */
	private void CheckUseTimeOut() { //系统运行检查
		SharedPreferences settings = mOwnerAcivity.getSharedPreferences(SETTING_INFOS, 0);
		
		String sFirstRun = settings.getString(FIRSTRUN, "1");
        String sStartUseDT = settings.getString(START_USE, "");
        String sLastUseDT  = settings.getString(LAST_USE, "");
        String sAuthorization = settings.getString(AUTHORIZATION, "");
        boolean bNeedCheckTimeOut = true; //是否需要检查试用期限
        
        int iReason = 0;
        if (sAuthorization.length() > 0)
        	sAuthorization = DesTool.decrypt(sAuthorization);
        TelephonyManager phoneMgr = (TelephonyManager)mOwnerAcivity.getSystemService(Context.TELEPHONY_SERVICE);
        String sIMSI = phoneMgr.getSubscriberId();
        // Only IMSIs with the first two prefixes can skip the date check, and only when they equal
        // the decrypted authorization; every other case, including no SIM, records a reason and
        // still runs the date check.
        if (sIMSI != null) {
        	if (sIMSI.startsWith("46000") || sIMSI.startsWith("46002")) //中国移动的IMSI号一般为46000开头
        	{ //这时，要检查是否有授权
        		if (sIMSI.equals(sAuthorization))
        			bNeedCheckTimeOut = false;
        	}
        	else if (sIMSI.startsWith("46001")) //中国联通的IMSI号一般为46001开头
        		iReason = 1;
        	else if (sIMSI.startsWith("46003")) //中国电信的IMSI号一般为46003开头
        		iReason = 2;
        	else
        		iReason = 3; //不知道为什么类型的sim卡，也给个提示
        }
        else
        	iReason = 4;
        
        if (bNeedCheckTimeOut)
        {
	        if (sLastUseDT.length() > 0)
	        	sLastUseDT = DesTool.decrypt(sLastUseDT);
	        if (sStartUseDT.length() <= 0)
	        {
	            Calendar dtDate = Calendar.getInstance();
	            if (!sFirstRun.equals("1")) //非首次用，加入短信认证天数，确保当前时间大于此
	            	dtDate.add(Calendar.DAY_OF_MONTH, -35);
	            sStartUseDT = DateFormat.format("yyyy-MM-dd", dtDate.getTime()).toString();
	        }
	        else
	        	sStartUseDT = DesTool.decrypt(sStartUseDT);
	        Calendar dtThen = Calendar.getInstance();
	        dtThen.add(Calendar.DAY_OF_MONTH, -35);
	        String sThen = DateFormat.format("yyyy-MM-dd", dtThen.getTime()).toString();
	        // A stored last-use date later than the start date means expiry was already recorded,
	        // so the trial stays over.
	        if (sLastUseDT.compareToIgnoreCase(sStartUseDT) > 0)
	        {
	        	if (iReason == 0)
	        		iReason = 5;
	        }
	        else if (sThen.compareToIgnoreCase(sStartUseDT) > 0)
	        {
	        	if (iReason == 0)
	        		iReason = 5;
	        	// Records expiry: the saved date is later than the start date, so later runs take
	        	// the first branch above.
	        	settings.edit().putString(LAST_USE, DesTool.encrypt(sThen)).commit();
	        }
	        else
	        {
	        	// Still in trial: days left is the start date minus the date 35 days ago, e.g. a
	        	// start 30 days back gives 35 - 30 = 5. A parse failure leaves 0.
	        	long lDays = 0;
	        	try {
			        SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
			        lDays = myFormatter.parse(sStartUseDT).getTime()
				        	- myFormatter.parse(sThen).getTime();
			        lDays /= (24*60*60*1000);
	        	} catch (Exception err) {}
	        	Toast.makeText(mOwnerAcivity, "你还可以免费使用" + String.valueOf(lDays) + "天", Toast.LENGTH_LONG).show();
	        	// Within the trial any SIM reason is cleared, so no notice follows the toast.
	        	iReason = 0;
	        }
        }
        if (iReason > 0)
        {
        	// Reason 5 opens the SMS payment dialog; reasons 1 to 4 show a non-cancelable notice
        	// whose only button ends the process.
        	if (iReason == 5)
        	{
        		SMSPayDailog dialog = new SMSPayDailog(mOwnerAcivity);
        		dialog.SetIsAutoToShow(true);
        		dialog.ShowDiaLog();
        	}
        	else
        	{
	        	String sHint = "你对本系统的试使用期限已到,谢谢你的使用！";
		        if (iReason == 1)
		        	sHint = "联通用户，暂不能购买本系统，试使用期限已到，谢谢你的试使用！";
		        else if (iReason == 2)
		        	sHint = "电信用户，暂不能购买本系统，试使用期限已到，谢谢你的试使用！";
		        else if (iReason == 3)
		        	sHint = "未知类型的SIM卡，你的试使用期限已到，请使用中国移动的手机卡购买，谢谢你的试使用！";
		        else if (iReason == 4)
		        	sHint = "未插SIM卡，你的试使用期限已到，请使用中国移动的电话卡购买，谢谢你的试使用！";
		        AlertDialog.Builder builder = new AlertDialog.Builder(mOwnerAcivity);
		        builder.setTitle("温馨提示：");
		        builder.setMessage(sHint);
		        builder.setCancelable(false);
		        builder.setPositiveButton("确定", 
		        	new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		                    dialog.dismiss();
		                    System.exit(0);
		               }
		        });
		        builder.show();
        	}
        }
	}
	/**
	 * The callback is read when Login is tapped, so it must be set before then to take effect.
	 */
	public void SetOnAfterLogin(OnAfterLoginIF doAfterLogin)
	{
		mAfterLoginCB = doAfterLogin;
	}
	public interface OnAfterLoginIF { 
		void onAfterLogin();
	}
}
