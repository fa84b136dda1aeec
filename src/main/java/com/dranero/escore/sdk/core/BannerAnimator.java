package com.dranero.escore.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dranero.escore.sdk.SdkConfig;
import com.dranero.escore.sdk.YjfSDK;
import com.dranero.escore.sdk.ui.bannerView;
import com.dranero.escore.sdk.util.DisplayUtil;
import com.dranero.escore.sdk.util.ResourceUtil;
import com.dranero.escore.sdk.widget.AdItem;

import java.util.ArrayList;
import java.util.List;

public class BannerAnimator{
   
   private static int bannerHeight;
   
   // Animations rotator used to control the slide effect.
   private static List animationsIn;
   private static List animationsOut;
   private static int animationIndex = 0;
   
   // Interval between banner rotations; updated from each loaded ad.
   static int rotateInterval = 20;
	
   /**
    * Create a default banner.
    */
   public static bannerView createBanner(Activity context, int currentPageType){
	   
	   // Determine screen density
	   if (DisplayUtil.density == 0) {
		   DisplayMetrics displaymetrics = new android.util.DisplayMetrics();
		   ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displaymetrics);
		   DisplayUtil.density = displaymetrics.density;
	   }
	   
	   if(currentPageType == YjfSDK.PAGE_TYPE__LIST_BIG){
		   bannerHeight = 126;
	   }else{
		   bannerHeight = 50;
	   }
	   
	   ImageView view = new ImageView(context);
	   view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 
				DisplayUtil.dipToPx(context, bannerHeight)));
	   view.setScaleType(ImageView.ScaleType.FIT_XY);
	   
	   if(bannerHeight == 126){
		   view.setImageDrawable(ResourceUtil.loadDrawable(context, null, "banner_default_320x134.png"));
	   }else{
		   view.setImageDrawable(ResourceUtil.loadDrawable(context, null, "banner_default_320x80.png"));
	   }

	   bannerView banner = new bannerView(context);
	   banner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 
				DisplayUtil.dipToPx(context, bannerHeight)));
	   banner.addView(view);
	   return banner;
   }
   
   /**
    * Starts rotating ads in the given banner on a background thread.
    * @param context: The current activity instance
    * @param bannerView: The banner to rotate ads in
    */
   public static void showBanner(Activity context, bannerView bannerView, int currentPageType) {
	   
       // Initialize all animations
       initAnimations(context);
	   
	   // Get current context name
	   String currentActivityName = new StringBuilder(context.getPackageName())
													   .append(".")
													   .append(context.getLocalClassName()).toString();
	   
	   String currentActivityPageName = context.getLocalClassName();
	   
	   Thread rotatorThread = new Thread(new BannerRotator(context, currentActivityName, currentActivityPageName, bannerView, currentPageType));
	   rotatorThread.start();
   }
   
   /**
    * Creates all the animations. 
    */
   private static void initAnimations(Context context) {
   
	   animationsIn = new ArrayList();
    
	   animationsIn.add(fadeIn(context));
	   animationsIn.add(slideInFromBottom(context));
	   animationsIn.add(slideInFromRight(context));
	   animationsIn.add(zoomIn(context));
   
	   animationsOut = new ArrayList();
   
	   animationsOut.add(fadeOut(context));
	   animationsOut.add(slideOutToTop(context));
	   animationsOut.add(slideOutToLeft(context));
	   animationsOut.add(zoomOut(context));
   }
   
   // BEGIN IN ANIMATIONS
   
   /**
    * Use an AlphaAnimation to fade new ad in.
    */
   private static AnimationSet fadeIn(Context context){
	   AlphaAnimation alphaIn = new AlphaAnimation(0, 1);
	   alphaIn.setDuration(2500);

	   AnimationSet set = new AnimationSet(true);
	   set.addAnimation(alphaIn);
	   return set;
   }
   
   /**
    * Create a default banner; same as createBanner.
    */
   public static bannerView createDefaultBanner(Activity context, int currentPageType){
	   
	   // Determine screen density
	   if (DisplayUtil.density == 0) {
		   DisplayMetrics displaymetrics = new android.util.DisplayMetrics();
		   ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displaymetrics);
		   DisplayUtil.density = displaymetrics.density;
	   }
	   
	   if(currentPageType == YjfSDK.PAGE_TYPE__LIST_BIG){
		   bannerHeight = 126;
	   }else{
		   bannerHeight = 50;
	   }
	   
	   ImageView view = new ImageView(context);
	   view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 
				DisplayUtil.dipToPx(context, bannerHeight)));
	   view.setScaleType(ImageView.ScaleType.FIT_XY);
	   
	   if(bannerHeight == 126){
		   view.setImageDrawable(ResourceUtil.loadDrawable(context, null, "banner_default_320x134.png"));
	   }else{
		   view.setImageDrawable(ResourceUtil.loadDrawable(context, null, "banner_default_320x80.png"));
	   }

	   bannerView banner = new bannerView(context);
	   banner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 
				DisplayUtil.dipToPx(context, bannerHeight)));
	   banner.addView(view);
	   return banner;
   }
   
   /**
    * Translate the new ad from bottom to its place in the layout.
    */
   private static AnimationSet slideInFromBottom(Context context){
	   TranslateAnimation transInFromBottom = new TranslateAnimation(0, 0,
			    DisplayUtil.dipToPx(context, bannerHeight), 0);
	   transInFromBottom.setDuration(2500);

	   AnimationSet set = new AnimationSet(true);
	   set.addAnimation(transInFromBottom);
	   return set;
   }
   
   /**
    * Translate the new ad horizontally into its place in the layout.
    */
   private static AnimationSet slideInFromRight(Context context){
	   TranslateAnimation transInFromRight = new TranslateAnimation(SdkConfig.slideDistance, 0, 0, 0);
	   transInFromRight.setDuration(2500);

	   AnimationSet set = new AnimationSet(true);
	   set.addAnimation(transInFromRight);
	   return set;
   }
   
   /**
    * Fade the new ad in while scaling it from double size down to its place in the layout.
    */
   private static AnimationSet zoomIn(Context context) {
	   AlphaAnimation alphaIn = new AlphaAnimation(0, 1);
	   alphaIn.setDuration(2500);
           
	   ScaleAnimation scaleIn = new ScaleAnimation(2.0f, 1.0f, 2.0f, 1.0f,
	                0.5f, 0.5f);
	   scaleIn.setDuration(2500);
        
	   AnimationSet set = new AnimationSet(true);
	   set.addAnimation(alphaIn);
	   set.addAnimation(scaleIn);
	   return set;
   }
   
   // END IN ANIMATIONS
   
   // BEGIN OUT ANIMATIONS
   
   /**
    * Fade the current ad out from its place in layout.
    */
   private static AnimationSet fadeOut(Context context) {
	   AlphaAnimation alphaOut = new AlphaAnimation(1, 0);
	   alphaOut.setDuration(2500);
        
	   AnimationSet set = new AnimationSet(true);
	   set.addAnimation(alphaOut);
	   return set;
   }
   
   /**
    * Translate the current ad from its position in the layout to its top edge.
    */
   private static AnimationSet slideOutToTop(Context context){
	   TranslateAnimation transOutToTop = new TranslateAnimation(0, 0, 0,
	    		-DisplayUtil.dipToPx(context, bannerHeight));
	   transOutToTop.setDuration(2500);

	   AnimationSet set = new AnimationSet(true);
	   set.addAnimation(transOutToTop);

	   return set;
   }
   
   /**
    * Translate the current ad from its position in the layout to its left edge.
    */
   private static AnimationSet slideOutToLeft(Context context){
	   TranslateAnimation transOutToLeft = new TranslateAnimation(0, -SdkConfig.slideDistance, 0, 0);
	   transOutToLeft.setDuration(2500);

	   AnimationSet set = new AnimationSet(true);
	   set.addAnimation(transOutToLeft);

	   return set;
   }
   
   /**
    * Resize the current ad from its current size to 0.
    */
   private static AnimationSet zoomOut(Context context) {
	    AlphaAnimation alphaOut = new AlphaAnimation(1, 0);
	    alphaOut.setDuration(2500);
            
	    ScaleAnimation scaleOut = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
	                0.0f, 0.0f);
	    scaleOut.setDuration(2500);
        
	    AnimationSet set = new AnimationSet(true);
	    set.addAnimation(alphaOut);
	    set.addAnimation(scaleOut);
	    return set;
   }
   
   // Loads the next banner ad and swaps it in with the next pair of animations
   static void rotateBannerAd(Context context, bannerView bannerView, int currentPageType) {

	   if (DisplayUtil.isNetworkAvailable(context)) {
		   
		   int platformInt = 0;
		   
		   if(currentPageType == YjfSDK.PAGE_TYPE__LIST_BIG){
			   platformInt = 1;
		   }else{
			   platformInt = 0;
		   }
		   
		   List adList = AdLoader.loadAds(context, -1, 4, platformInt);				
		   
			if (adList != null && adList.size() > 0) {

				AdItem item = (AdItem)adList.get(0);
				
				Drawable d = ResourceUtil.loadDrawable(context,
	        			item.imageUrl, null);
			
				if (d != null) {
					ImageView bannerImageView = new ImageView(context);
					bannerImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 
						DisplayUtil.dipToPx(context, bannerHeight)));
					bannerImageView.setScaleType(ImageView.ScaleType.FIT_XY);
					bannerImageView.setImageDrawable(d);
					bannerImageView.setOnClickListener(new AdClickListener(item,context));
					
					// Cycle through the animation pairs
					if (animationIndex < animationsIn.size()) {        
	                	bannerView.setInAnimation((Animation)animationsIn.get(animationIndex));
	                	bannerView.setOutAnimation((Animation)animationsOut.get(animationIndex));
	                	((Activity)context).runOnUiThread(new BannerUpdateTask(bannerView, bannerImageView));
	                    animationIndex++;
	                }else{
	                	animationIndex = 0;
	                	bannerView.setInAnimation((Animation)animationsIn.get(animationIndex));
	                	bannerView.setOutAnimation((Animation)animationsOut.get(animationIndex));
	                	((Activity)context).runOnUiThread(new BannerResetTask(bannerView, bannerImageView));
	                }
					
					// Update the rotate interval time
					rotateInterval = item.interval;
										
				}
			} 
	   }
   }
}
