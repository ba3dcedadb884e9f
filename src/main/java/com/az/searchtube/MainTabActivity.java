/*
 * Builds four tabs, each hosting ListActivity with a different Mode extra (published, relevance,
 * view count and bookmarks), and loads a banner ad under them. The AdView found in initAdMob is
 * released in onDestroy.
 */
package com.az.searchtube;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MainTabActivity extends TabActivity{
	
	private TabHost mTabHost;
	private AdView adView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maintab);
		
		// Tab tags "0" to "3" follow the order the tabs are added.
		mTabHost = getTabHost();
		
		
		Intent intentNew = new Intent(this, ListActivity.class);
		intentNew.putExtra("Mode", ListActivity.Mode.Mode_Published);
		mTabHost.addTab(mTabHost.newTabSpec("0")
		                   .setContent(intentNew)
		                   .setIndicator("New",getResources().getDrawable(R.drawable.tab_new)));
		Intent intentRecommend = new Intent(this, ListActivity.class);
		intentRecommend.putExtra("Mode", ListActivity.Mode.Mode_Relevance);
		mTabHost.addTab(mTabHost.newTabSpec("1")
		                   .setContent(intentRecommend)
		                   .setIndicator("Recommend",getResources().getDrawable(R.drawable.tab_love)));
		Intent intentHits = new Intent(this, ListActivity.class);
		intentHits.putExtra("Mode", ListActivity.Mode.Mode_ViewCount);
		mTabHost.addTab(mTabHost.newTabSpec("2")
		                   .setContent(intentHits)
		                   .setIndicator("Hits",getResources().getDrawable(R.drawable.tab_hot)));
		Intent intentFavorites = new Intent(this, ListActivity.class);
		intentFavorites.putExtra("Mode", ListActivity.Mode.Mode_BookMark);
		mTabHost.addTab(mTabHost.newTabSpec("3")
		                   .setContent(intentFavorites)
		                   .setIndicator("Favorites",getResources().getDrawable(R.drawable.tab_bookmark)));
		
	
		initAdMob();
	}
	
	
	/**
	 * The request marks the emulator and one listed device as test devices.
	 */
	public void initAdMob(){
		adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
		.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		.addTestDevice("4C91F5642360E1B864051AA2D48D8B61")
		.build();
		adView.loadAd(adRequest);
	}

	@Override
	protected void onDestroy() {
		// Released before the superclass teardown; adView is set only in initAdMob, which onCreate
		// calls.
		adView.destroy();
		super.onDestroy();
	}

	

}
