/*
 * Stand-in for the outside ad-wall SDK (ad service): the offer wall screen.
 * Without the server there are no offers, so the list stays empty; it is only
 * launched once the SDK is initialised, which never happens without the server.
 */
package com.dranero.escore.sdk.show;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.dranero.escore.sdk.widget.AdItem;

import java.util.ArrayList;
import java.util.List;

public class ShowWallActivity extends Activity {
	
	public static ShowWallActivity instance = null;
	
	public static final List<AdItem> adItems = new ArrayList<AdItem>();
	
	// Receives repaint requests for list items (no list without offers)
	public final Handler handler = new Handler(Looper.getMainLooper());
	
	public static void launch(Context context, int pageType) {
		context.startActivity(new Intent(context, ShowWallActivity.class));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}
	
	@Override
	protected void onDestroy() {
		instance = null;
		super.onDestroy();
	}
}
