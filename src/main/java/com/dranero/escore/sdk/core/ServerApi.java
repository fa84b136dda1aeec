/*
 * Talks to the score service over HTTP. initFromServer sends the device parameters, current sid
 * and MAC address; on an ok reply it saves uuid to shared preferences, stores uuid, sid, resource
 * URL and UI color in SdkConfig, applies the push settings, fires the notifier with zeros and
 * finally marks the SDK initialized. uploadSoftList posts the list under SdkConfig.uuid, so it
 * relies on initFromServer having run, and on an ok reply it records each item in the local
 * SoftListStore.
 */
package com.dranero.escore.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.ThousandFeet.net.engine.LogUtil;
import com.dranero.escore.sdk.SdkConfig;
import com.dranero.escore.sdk.db.SoftListStore;
import com.dranero.escore.sdk.net.HttpClient;
import com.dranero.escore.sdk.util.DeviceInfo;
import com.dranero.escore.sdk.util.DisplayUtil;
import com.dranero.escore.sdk.util.Util;
import com.dranero.escore.sdk.widget.SoftItem;

import java.util.List;

import org.json.JSONObject;

public class ServerApi {
	
	public static boolean initFromServer(Context context){
		
		if (DisplayUtil.isNetworkAvailable(context)) {
													
			// Initialize this session on server first
			byte[] returnBytes = HttpClient.doGet(context, "https://sdk.service.example/score_service/visit/sdk_InitializeE.do", 
					new StringBuilder(String.valueOf(DeviceInfo.getDeviceParams(context))).append("&sid=").append(SdkConfig.sid)
					.append("&mac=").append(DeviceInfo.getMacAddress(context)).toString());
			
			// A null reply, a missing key or a status other than ok leaves initialized unchanged
			// and returns false; JSON errors are caught and logged.
			if (returnBytes != null) {
				try {
					JSONObject returnJson = Util.Bytes2Json(returnBytes);
					LogUtil.debug("[SDK]","initializeFromServer returnJson: " + returnJson.toString());
					
					String status = returnJson.getString("status");
					JSONObject itemJson = returnJson.getJSONObject("data");
					if (itemJson != null && status.equalsIgnoreCase("ok")) {
						// Store the unique id returned from the server
						String uuid = itemJson.getString("uuid");
						
						String sid = itemJson.getString("sid");
						
						String res_url = itemJson.getString("res_url");
						
						String ui_color = itemJson.getString("ui_color");
						
						int is_open_push = itemJson.getInt("pushStatus");
						
						int push_interval = itemJson.getInt("config_value");

						SharedPreferences preferences = context.getSharedPreferences(
										"com.dranero.escore.sdk.SharedPreferences", Activity.MODE_PRIVATE);
						
						// commit writes synchronously, so the uuid is saved before SdkConfig is
						// updated.
						preferences.edit()
									.putString(("uuid"),uuid)
									.commit();

						SdkConfig.uuid = uuid;
						SdkConfig.sid = sid;
						SdkConfig.resUrl = res_url ;
						SdkConfig.uiColor = ui_color;
						
						PushHelper.applyConfig(context, is_open_push, push_interval);
						
						SdkConfig.notifier.updateScoreSuccess(0, 0, 0, null);
						
						// Set last, after the push settings and the notifier callback, so an
						// exception in either of those leaves the SDK uninitialized.
						SdkConfig.initialized = true;
						return true;
					}
				} catch (Exception e) {
					LogUtil.debug("[ERR]","initializeFromServer: " + e);
				} 
			}			
		}	
		
		return false;					
	}
	
	public static void uploadSoftList(Context context, List softItemList, String softList) {

		if (DisplayUtil.isNetworkAvailable(context)) {
													
			// Upload the soft list to the server
			byte[] returnBytes = HttpClient.doPost(context, "https://sdk.service.example/score_service/common/uuid_softlistE.do", "uuid="+SdkConfig.uuid+"&softList="+softList);
			
			if (returnBytes != null) {
				try {
					JSONObject returnJson = Util.Bytes2Json(returnBytes);
					LogUtil.debug("[SDK]","softListFromServer returnJson: " + returnJson.toString());
					String status = returnJson.getString("status");
					// Local records are written only after the server accepts the upload; each
					// entry of softItemList is stored by package name and name, and the softList
					// string itself is not read here.
					if(status.equalsIgnoreCase("ok")){
						// Store the uploaded soft items locally
						SoftListStore store = new SoftListStore(context);

						for (int i = 0; i < softItemList.size(); i++) {
							SoftItem item = (SoftItem)softItemList.get(i);
							SoftListStore.insert(store, item.packageName, item.name);
						}							
					}
				} catch (Exception e) {
					LogUtil.debug("[ERR]","softListFromServer: " + e);
				} 
			}			
		}	
	}
}
