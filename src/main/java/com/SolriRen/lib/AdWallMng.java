/*
 * Keeps a paid usage window and a point balance for a points wall SDK in the owner activity's
 * private preferences. Init seeds a one-month window on first run, and CheckToSpend charges 100
 * points once today falls outside that window. SpendPoints records the charge as pending, renews
 * the window and sends the whole pending total to the SDK. OnAfterSpendPoints takes the reported
 * result: on success it stores the balance and clears the pending total, and on failure it sets a
 * flag so the next CheckToSpend resends. Window dates are stored through DesTool.encrypt, while a
 * 10-character value is read as an older plain date.
 */
package com.SolriRen.lib;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;
import android.widget.TextView;

import com.SolriRen.HomeAccount.Activity.HomeAccount;
import com.SolriRen.lib.CommonDialog.DialogBase;
import com.dranero.escore.sdk.YjfSDK;

import java.util.Calendar;

/**积分墙管理
 */
public class AdWallMng {
    public static final String LAST_SCORE = "LastScore";
    public static final String TOBESPEN_SCORD = "ToBeSpendScore";
    public static final String RESPENDFLAG = "ReSpendFlag";
    public static final String CAN_USE_BEGIN = "CanUseBegin";
    public static final String CAN_USE_END = "CanUseEnd";

    private SharedPreferences mSetting;
    public static String ADSETTING = "AdSettingInfo";

    /** 设置显示金币的控件
     */
    public void SetShowPointText(TextView tvShowPoint) {
        mShowText = tvShowPoint;
    }

    /**设置当积分不够是让用户购买积分的回调函数，一般调到购买积分的地方
     */
    public void SetIFOnClickPay(IFOnClickPay ifOnClickPay) {
        mIFOnClickPay = ifOnClickPay;
    }

    public AdWallMng(Activity owner) {
        mOwnerAcivity = owner;
        // The same preferences file, named by ADSETTING, is read and written by the static
        // helpers, so instance and static calls share one state.
        mSetting = mOwnerAcivity.getSharedPreferences(ADSETTING,
                Context.MODE_PRIVATE);
    }

    /**检查可用结束日期 ,没有返回空
     */
    public static String GetCanUseEndDate(Activity context) {
        String sEndDate = context.getSharedPreferences(ADSETTING,
                Context.MODE_PRIVATE).getString(CAN_USE_END, "");
        // A plain "yyyy-MM-dd" date is exactly 10 characters, so only a longer value is decrypted;
        // an empty value is returned as is.
        if (sEndDate.length() > 10) {
            sEndDate = DesTool.decrypt(sEndDate);
        }
        return sEndDate;
    }

    /**强制设置可用日期,加密后保存 */
    public static void SetCanUseDate(Activity context, String sUseBeginDate,
                                     String sUseEndDate) {
        SharedPreferences setting = context.getSharedPreferences(ADSETTING,
                Context.MODE_PRIVATE);
        // An empty argument leaves the stored key unchanged instead of clearing it.
        if (sUseBeginDate.length() > 0) {
            setting.edit()
                    .putString(CAN_USE_BEGIN, DesTool.encrypt(sUseBeginDate))
                    .commit();
        }
        if (sUseEndDate.length() > 0) {
            setting.edit()
                    .putString(CAN_USE_END, DesTool.encrypt(sUseEndDate))
                    .commit();
        }

    }

    /**初始化
     */
    public void Init() {
        // The owner activity is cast to HomeAccount, so an owner of any other type throws
        // ClassCastException here and in every other SDK call.
        YjfSDK yjf = YjfSDK.getInstance(mOwnerAcivity,
                (HomeAccount) mOwnerAcivity);
        yjf.initInstance();
        String sCanUseBegin = mSetting.getString(CAN_USE_BEGIN, "");
        String sCanUseEnd = mSetting.getString(CAN_USE_END, "");

        // With no stored begin date (first run), the window runs from today to the same day next
        // month, and both point counters start at zero.
        if (sCanUseBegin.length() <= 0) {
            Calendar dtDate;
            dtDate = Calendar.getInstance();

            sCanUseBegin = (String) DateFormat.format("yyyy-MM-dd",
                    dtDate.getTime()).toString();

            // Calendar.add clamps the day, so day 31 followed by a 30-day month gives day 30.
            dtDate.add(Calendar.MONTH, 1);
            sCanUseEnd = (String) DateFormat.format("yyyy-MM-dd",
                    dtDate.getTime()).toString();

            mSetting.edit()
                    .putString(CAN_USE_BEGIN, DesTool.encrypt(sCanUseBegin))
                    .putString(CAN_USE_END, DesTool.encrypt(sCanUseEnd))
                    .putInt(LAST_SCORE, 0).putInt(TOBESPEN_SCORD, 0).commit();
        } else if (sCanUseBegin.length() == 10) {
            // 旧版本保存的明文日期,改为加密保存
            mSetting.edit()
                    .putString(CAN_USE_BEGIN, DesTool.encrypt(sCanUseBegin))
                    .putString(CAN_USE_END, DesTool.encrypt(sCanUseEnd))
                    .commit();
        }
    }

    /**显示积分墙
     */
    public void ShowOffers() {
        YjfSDK yjf = YjfSDK.getInstance(mOwnerAcivity,
                (HomeAccount) mOwnerAcivity);
        yjf.showAdlist(mOwnerAcivity, 0);

    }

    /**请求积分
     */
    public void DoRequestScore() {
        YjfSDK yjf = YjfSDK.getInstance(mOwnerAcivity,
                (HomeAccount) mOwnerAcivity);
        yjf.getScore();
    }

    /**请求积分返回后调用
     */
    public void OnAfterRequestScore(int iPoints) {
        mSetting.edit().putInt(LAST_SCORE, iPoints).commit();
        QueryPoints();
    }

    /**查询积分
     */
    public int QueryPoints() {
        int iPoints = mSetting.getInt(LAST_SCORE, 0);
        // A negative stored score is returned without touching the text view.
        if (iPoints < 0)
            return iPoints;

        if (mShowText != null) {
            int iToBeSpendScore = mSetting.getInt(TOBESPEN_SCORD, 0);
            // The text shows the available balance, not the raw score: LastScore 250 with 100
            // pending shows 150.
            String sPointShow = "\u91D1\u5E01:"
                    + String.valueOf(iPoints - iToBeSpendScore);
            mShowText.setText(sPointShow);
        }

        return iPoints;
    }

    // 积分不足后回调
    public interface IFOnClickPay {
        void OnClickPay();
    }

    /**扣积分
     */
    public boolean SpendPoints(int iAmount) {
        boolean bRtn = false;
        int iLastScore = mSetting.getInt(LAST_SCORE, 0);
        int iToBeSpendScore = mSetting.getInt(TOBESPEN_SCORD, 0);
        // The available balance is the last score minus points already charged but not yet
        // confirmed.
        if (iLastScore - iToBeSpendScore >= iAmount) {
            bRtn = true;
            Calendar dtDate = Calendar.getInstance();
            // The new window always starts today, whatever the old window was.
            String sCanUseBegin = (String) DateFormat.format("yyyy-MM-dd",
                    Calendar.getInstance().getTime()).toString();

            dtDate.add(Calendar.MONTH, 1);
            String sCanUseEnd = (String) DateFormat.format("yyyy-MM-dd",
                    dtDate.getTime()).toString();
            mSetting.edit()
                    .putString(CAN_USE_BEGIN, DesTool.encrypt(sCanUseBegin))
                    .putString(CAN_USE_END, DesTool.encrypt(sCanUseEnd))
                    .putInt(TOBESPEN_SCORD, iToBeSpendScore + iAmount)
                    .commit();
            YjfSDK yjf = YjfSDK.getInstance(mOwnerAcivity,
                    (HomeAccount) mOwnerAcivity);
            // The SDK gets the total pending amount, not only iAmount: with 100 already pending
            // and iAmount 100, consumeScore(200) is sent.
            yjf.consumeScore(iToBeSpendScore + iAmount);

        } else {
            // A short balance opens the two-button dialog, which offers to earn points or pay.
            String sMsg = String
                    .format("您的余额不足,当前账户余额为:%d金币,每月扣%d金币！",
                            iLastScore - iToBeSpendScore, iAmount);
            ShowMessageBox("温馨提示", sMsg, true);
        }

        return bRtn;
    }

    /**扣积分回调
     */
    public void OnAfterSpendPoints(int iBlance, int iSpendPoints, String sUnit,
                                   int iSendResult) {
        // Only a result of 1 counts as success; the balance it reports becomes LastScore, and the
        // pending total and retry flag are reset.
        if (iSendResult == 1) {
            int iReSpendFlag = mSetting.getInt(RESPENDFLAG, 0);
            mSetting.edit().putInt(LAST_SCORE, iBlance)
                    .putInt(TOBESPEN_SCORD, 0).putInt(RESPENDFLAG, 0).commit();
            String sMsg;
            // The retry flag is read before it is reset, so the message can tell a first charge
            // from a resent one.
            if (iReSpendFlag == 0) {
                sMsg = String.format("您已经成功消费%d金币,当前账户余额为:%d金币！",
                        iSpendPoints, iBlance);
                ShowMessageBox("温馨提示", sMsg, false);
            } else {
                sMsg = String.format("您已补消费%d金币成功,当前账户余额为:%d金币！",
                        iSpendPoints, iBlance);
                ShowMessageBox("温馨提示", sMsg, false);
            }
            QueryPoints();
        } else {
            // On failure the pending total is kept, and the flag makes the next CheckToSpend call
            // ReSpendPoints.
            mSetting.edit().putInt(RESPENDFLAG, 1).commit();
            String sMsg = "消费失败:" + sUnit + "，下次将补消费。";
            ShowMessageBox("温馨提示", sMsg, false);
        }
    }

    /**补消费
     */
    public void ReSpendPoints() {
        int iLastScore = mSetting.getInt(LAST_SCORE, 0);
        int iToBeSpendScore = mSetting.getInt(TOBESPEN_SCORD, 0);
        // It resends only when something is pending and the last known score covers it, for
        // example pending 100 with score 80 sends nothing.
        if (iToBeSpendScore > 0 && iLastScore >= iToBeSpendScore) {// 补消费

            YjfSDK yjf = YjfSDK.getInstance(mOwnerAcivity,
                    (HomeAccount) mOwnerAcivity);
            yjf.consumeScore(iToBeSpendScore);
        }
    }

    /**检查是否需要扣积分
     */
    public boolean CheckToSpend() {
        boolean bRtn = true;
        int iReSpendFlag = mSetting.getInt(RESPENDFLAG, 0);
        // A failed earlier charge is resent before the dates are checked.
        if (iReSpendFlag > 0)
            ReSpendPoints();
        // 检查可用时间
        String sCanUseBegin = mSetting.getString(CAN_USE_BEGIN, "");
        String sCanUseEnd = mSetting.getString(CAN_USE_END, "");
        // A 10-character value is taken as an older plain date, and any other non-empty value is
        // decrypted.
        if (sCanUseBegin.length() > 0 && sCanUseBegin.length() != 10)
            sCanUseBegin = DesTool.decrypt(sCanUseBegin);
        if (sCanUseEnd.length() > 0 && sCanUseEnd.length() != 10)
            sCanUseEnd = DesTool.decrypt(sCanUseEnd);

        String sCurDate = (String) DateFormat.format("yyyy-MM-dd",
                Calendar.getInstance().getTime()).toString();
        // Dates in yyyy-MM-dd compare as strings in calendar order. The end date is exclusive, and
        // an empty end date also charges, because any date compares greater than "".
        if (sCurDate.compareToIgnoreCase(sCanUseEnd) >= 0
                || sCurDate.compareToIgnoreCase(sCanUseBegin) < 0)
            bRtn = SpendPoints(100);

        return bRtn;
    }

    /**关闭
     */
    public void Deinit() {
        YjfSDK yjf = YjfSDK.getInstance(mOwnerAcivity,
                (HomeAccount) mOwnerAcivity);
        yjf.recordAppClose();
    }

    /**显示信息
     */
    public void ShowMessageBox(String title, String msg, boolean isSetButton) {
        // Any exception from building or showing the dialog is caught, so callers carry on without
        // a dialog.
        try {

            DialogBase.Builder builder = new DialogBase.Builder(mOwnerAcivity);
            // SpendPoints passes true for a short balance. The two buttons then open the points
            // wall or call the pay callback.
            if (isSetButton) {
                builder.setTitle(title)
                        .setMessage(msg)
                        .setPositiveButton("赚取金币",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        ShowOffers();// 显示积分墙
                                        dialog.dismiss();
                                    }

                                })
                        .setNegativeButton("支付月租",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                        // With no pay callback set, the button only closes the
                                        // dialog.
                                        if (mIFOnClickPay != null)
                                            mIFOnClickPay.OnClickPay();
                                    }
                                }).create().show();
            } else {
                builder.setTitle(title)
                        .setMessage(msg)
                        .setNegativeButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Set through SetShowPointText. While it is null, QueryPoints only returns the score.
     */
    public TextView mShowText = null;
    private IFOnClickPay mIFOnClickPay = null;
    private int miQueryPoints;
    private int miQueryStatus;
    protected Activity mOwnerAcivity;
}
