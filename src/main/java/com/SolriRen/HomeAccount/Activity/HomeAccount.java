/*
 * Main screen setup: it creates the points manager, stacks each function module's view hidden in
 * the shared work area, builds one popup per top menu, and shows the login dialog last. Every menu
 * pick and the points manager's pay click go through OnMenuItem. OnMenuItem either opens a
 * standalone dialog or switches modules, closing any other open module first. The points SDK
 * reports back through updateScoreSuccess and updateScoreFailed, which hand results to the same
 * AdWallMng. onDestroy releases that manager.
 */
package com.SolriRen.HomeAccount.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SolriRen.lib.AdWallMng;
import com.SolriRen.lib.CommonDialog.PopMenuDialog;
import com.dranero.escore.sdk.widget.UpdateScordNotifier;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**主界面：标题、菜单、工作区、状态栏*/
public class HomeAccount extends Activity implements UpdateScordNotifier {
	/**
	 * Created in onCreate and released in onDestroy; the accounting module is given this same
	 * instance.
	 */
	public AdWallMng mAdWallMng = null;
	private LoginMng mLoginMng = null;
	///菜单项 -> 功能模块
	private Map<String, ModuleBase> mModules = new LinkedHashMap<String, ModuleBase>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// Built before the modules, because AccountingMng below receives this instance.
		mAdWallMng = new AdWallMng(this);
		mAdWallMng.Init();
		mAdWallMng.SetShowPointText((TextView) findViewById(R.id.bottom_points_text));
		mAdWallMng.QueryPoints();
		mAdWallMng.DoRequestScore();

		///功能模块
		AccountingMng accountingMng = new AccountingMng(this);
		accountingMng.mAdWallMng = mAdWallMng;
		// Map keys must equal the menu string-array entries exactly, since OnMenuItem looks
		// modules up by the clicked text; the LinkedHashMap keeps these calls' order.
		AddModule("日常记账", accountingMng);
		AddModule("明细报表", new AccountQueRpt(this));
		AddModule("汇总报表", new AccountSumRpt(this));
		AddModule("统计分析", new AccountAnalyse(this));
		AddModule("参数设置", new ParamSetting(this));
		AddModule("数据维护", new DataMaintenance(this));
		AddModule("支付月租", new GfanPaySDK(this));
		// A pay click from the points manager takes the same path as choosing 支付月租 from a menu, so
		// the other modules are closed the same way.
		mAdWallMng.SetIFOnClickPay(new AdWallMng.IFOnClickPay() {
			@Override
			public void OnClickPay() {
				OnMenuItem("支付月租");
			}
		});

		SetMenu(R.id.menu_system, R.array.Menu_System_List_Text);
		SetMenu(R.id.menu_operation, R.array.Menu_Operation_List_Text);
		SetMenu(R.id.menu_maintenace, R.array.Menu_Maintenace_List_Text);
		SetMenu(R.id.menu_help, R.array.Menu_Help_List_Text);

		// Login comes after all views and menus exist; the welcome dialog is shown only from the
		// after-login callback.
		mLoginMng = new LoginMng(this);
		mLoginMng.SetOnAfterLogin(new LoginMng.OnAfterLoginIF() {
			@Override
			public void onAfterLogin() {
				new WelcomeDialog(HomeAccount.this);
			}
		});
		mLoginMng.ShowLoginDiaLog();
	}

	/**加入功能模块，其界面放入工作区*/
	private void AddModule(String sMenuItem, ModuleBase module) {
		((RelativeLayout) findViewById(R.id.client_work)).addView(module.getFrameRoot(),
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.FILL_PARENT));
		// Every module view is full size in one RelativeLayout, so all of them start hidden and
		// overlap in the same space.
		module.getFrameRoot().setVisibility(View.INVISIBLE);
		// A repeated menu text would replace the map entry while the earlier view stays in the
		// layout.
		mModules.put(sMenuItem, module);
	}

	/**
	 * Fills a popup from the string array with the given id and shows it when the menu view is
	 * clicked; the picked text goes to OnMenuItem.
	 */
	private void SetMenu(int iMenuId, int iListId) {
		final PopMenuDialog menu = new PopMenuDialog(this);
		menu.SetMenuData(Arrays.asList(getResources().getStringArray(iListId)));
		menu.SetOnMenuClick(new PopMenuDialog.OnMenuItemClickIF() {
			@Override
			public void onMenuItemClick(String sMenuItem) {
				OnMenuItem(sMenuItem);
			}
		});
		findViewById(iMenuId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menu.ShowDiaLog();
			}
		});
	}

	/**
	 * Two texts open dialogs; a module text closes every other open module, then sets the title
	 * and opens the chosen one; any other text does nothing. Example: picking 统计分析 while 日常记账 is
	 * open closes 日常记账 first.
	 */
	private void OnMenuItem(String sMenuItem) {
		if (sMenuItem.equals("修改密码")) {
			new ModifyPwd(this).ShowDiaLog();
		} else if (sMenuItem.equals("操作手册")) {
			new HelpDialog(this).ShowDiaLog();
		} else if (mModules.containsKey(sMenuItem)) {
			ModuleBase module = mModules.get(sMenuItem);
			for (ModuleBase other : mModules.values()) {
				if (other != module && other.isOpen()) {
					other.Close();
				}
			}
			module.setAppTitle(sMenuItem);
			module.Open();
		}
	}

	///积分SDK回调: type 1 查询积分, 2 消费积分
	@Override
	public void updateScoreSuccess(int type, int balance, int points, String unit) {
		// Type 1 passes only the balance on; type 2 passes balance, points and unit with 1 as the
		// last argument, where the failure path passes 0.
		if (type == 1) {
			mAdWallMng.OnAfterRequestScore(balance);
		} else if (type == 2) {
			mAdWallMng.OnAfterSpendPoints(balance, points, unit, 1);
		}
	}

	@Override
	public void updateScoreFailed(int type, String message) {
		// Only type 2 failures are passed on, with zero amounts and the message in the unit slot;
		// type 1 failures are dropped.
		if (type == 2) {
			mAdWallMng.OnAfterSpendPoints(0, 0, message, 0);
		}
	}

	@Override
	protected void onDestroy() {
		mAdWallMng.Deinit();
		super.onDestroy();
	}
}
