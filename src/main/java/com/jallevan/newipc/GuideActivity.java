/*
 * Runs a four-page swipe guide whose backgrounds are chosen by device country: the CN images for
 * CN, the US images otherwise. A ViewPager takes its pages from ViewList through an inline
 * adapter, and onPageSelected moves the highlight among four indicator images. The last page has
 * two buttons: one passes a store address to Utils2.activityGoUrl, and the other leaves the guide.
 * Leaving, by that button or by the back key, starts IpcMain first when UserData.IsRun is false.
 * On restart it broadcasts com.fos.backdesk when UserData.IsHomeKey is set.
 */
package com.jallevan.newipc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jallevan.utils.UserData;
import com.jallevan.utils.Utils2;

import java.util.ArrayList;

public class GuideActivity extends Activity implements ViewPager.OnPageChangeListener{
	
	ViewPager mViewPager;
	ArrayList<View> ViewList;
	View mView1,mView2,mView3,mView4;
	ImageView mR1,mR2,mR3,mR4;
	/**
	 * Kept so the anonymous click listener can hand the activity to Utils2.activityGoUrl.
	 */
	Activity guidActivity = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_layout);
		guidActivity = this;
		
		String lan = getResources().getConfiguration().locale.getCountry();
		
		mR1 = (ImageView) findViewById(R.id.guide_radio_1);
		mR2 = (ImageView) findViewById(R.id.guide_radio_2);
		mR3 = (ImageView) findViewById(R.id.guide_radio_3);
		mR4 = (ImageView) findViewById(R.id.guide_radio_4);
		
		LayoutInflater lif = LayoutInflater.from(this);
		// Inflated with no parent because instantiateItem attaches each view to the pager itself.
		mView1 = lif.inflate(R.layout.guide_view_new_1, null);
		mView2 = lif.inflate(R.layout.guide_view_new_2, null);
		mView3 = lif.inflate(R.layout.guide_view_new_3, null);
		mView4 = lif.inflate(R.layout.guide_view_new_4, null);
		
		if(lan.equals("CN")){
			mView1.setBackgroundResource(R.drawable.guide_cn_1);
			mView2.setBackgroundResource(R.drawable.guide_cn_2);
			mView3.setBackgroundResource(R.drawable.guide_cn_3);
			mView4.setBackgroundResource(R.drawable.guide_cn_4);
		}else{
			mView1.setBackgroundResource(R.drawable.guide_us_1);
			mView2.setBackgroundResource(R.drawable.guide_us_2);
			mView3.setBackgroundResource(R.drawable.guide_us_3);
			mView4.setBackgroundResource(R.drawable.guide_us_4);
		}
		// The order of this list is the page order, and getCount follows its size, so adding a
		// view adds a page; the indicator, however, handles positions 0 to 3 only.
		ViewList = new ArrayList<View>();
		ViewList.add(mView1);
		ViewList.add(mView2);
		ViewList.add(mView3);
		ViewList.add(mView4);
		
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		
		
		
		// Each page is one view inflated in advance. The adapter attaches it when the pager needs
		// it and detaches it when the pager drops it, so the view itself serves as the page key.
		PagerAdapter adapter = new PagerAdapter() {
			
			@Override
			public int getCount() {
				return ViewList.size();
			}
			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Identity check, which works because instantiateItem returns the very view it
				// added.
				return view == object;
			}
			@Override
			public void destroyItem(ViewGroup container, int position,Object object) 
			{    
				 container.removeView(ViewList.get(position));
			}
			
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				 container.addView(ViewList.get(position));
				 return ViewList.get(position);
			}
		};
		mViewPager.setAdapter(adapter);
		// Page selections go to onPageSelected, which updates the indicator images.
		mViewPager.setOnPageChangeListener(this);
		
		mView4.findViewById(R.id.bt_new_guide_start).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utils2.activityGoUrl(guidActivity, 
						"https://play.google.com/store/apps/details?id=com.example.cameraapp");
			}
		});
		
		mView4.findViewById(R.id.bt_new_guide_main).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// When IsRun is false, the main screen is started before this activity finishes;
				// otherwise the guide just closes with the reverse slide.
				if(!UserData.IsRun)
				{
					Intent ii = new Intent(GuideActivity.this,IpcMain.class);
					startActivity(ii);
					overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
				}
				else
				{
					overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
				}
				finish();
			}
		});
		
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
	
	}

	@Override
	public void onPageSelected(int position) {
		Guide_Radio_Change(position);
	}
	
	/**
	 * Each case changes only the indicators next to the new page, so it relies on each page change
	 * coming from an adjacent page. For example, moving from page 1 to page 2 resets mR2 and
	 * highlights mR3, while mR1 was already reset on reaching page 1. Positions outside 0 to 3
	 * leave the indicators as they are.
	 */
	private void Guide_Radio_Change(int position) {
		
		switch (position) 
		{
		case 0:
			mR1.setImageResource(R.drawable.icon_guide_select);
			mR2.setImageResource(R.drawable.icon_guide_normal);
			break;
			
		case 1:
			mR1.setImageResource(R.drawable.icon_guide_normal);
			mR2.setImageResource(R.drawable.icon_guide_select);
			mR3.setImageResource(R.drawable.icon_guide_normal);
			break;
	
		case 2:
			mR2.setImageResource(R.drawable.icon_guide_normal);
			mR3.setImageResource(R.drawable.icon_guide_select);
			mR4.setImageResource(R.drawable.icon_guide_normal);		
			break;
			
		case 3:
			mR3.setImageResource(R.drawable.icon_guide_normal);
			mR4.setImageResource(R.drawable.icon_guide_select);		
			break;
		default:
			break;
		}
	}
	
	
	 /**
	  * From any page, back behaves like the main button on the last page, and the key event is
	  * consumed.
	  */
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		    if (keyCode == KeyEvent.KEYCODE_BACK ) {
		    	if(!UserData.IsRun)
				{
					Intent ii = new Intent(GuideActivity.this,IpcMain.class);
					startActivity(ii);
					overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
				}
				else
				{
					overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
				}
				finish();
				return true;
		    }
		    return super.onKeyDown(keyCode, event);
		}
		@Override
		protected void onRestart()
		{
			super.onRestart();
			// Tell the app that it came back after the home key was pressed
			if(UserData.IsHomeKey)
			{
    			Intent i = new Intent("com.fos.backdesk");
    			sendBroadcast(i);
			}
		}
		@Override
		protected void onDestroy() {
			super.onDestroy();
		}
}
