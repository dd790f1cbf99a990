/*
 * Order-list screen with three tabs: three buttons select pages 0, 1 and 2 of a CustomViewPager.
 * Its adapter serves three fragment instances created once in onCreate. Every tab click recolors
 * all three buttons, making the chosen one orange with white text and the others white with
 * translucent black text, then scrolls the pager. The back image closes the screen, and activity
 * results are forwarded to the second fragment.
 */
package com.obvifen.qx.activities.rentcar;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.obvifen.qx.activities.R;
import com.obvifen.qx.util.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看订单
 * */
public class LookIndentActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * List order fixes page indices: OneFragment is 0, TwoFragment 1, ThreeFragment 2, matching
     * buttons one to three.
     */
    List<Fragment> fragmentList;
    ImageView tvBreak;
    Button buttonOne;
    Button buttonTwo;
    Button buttonThree;
	CustomViewPager mViewPager;
    /**
     * Kept as fields so onActivityResult can reach the same TwoFragment instance the pager shows.
     */
    OneFragment oneFragment;
    TwoFragment twoFragment;
    ThreeFragment threeFragment ;

	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_look_indent);
		tvBreak = (ImageView)findViewById(R.id.tv_break);//返回
		buttonOne = (Button)findViewById(R.id.btn_one);
		buttonTwo = (Button)findViewById(R.id.btn_two);
		buttonThree = (Button)findViewById(R.id.btn_three);
			tvBreak.setOnClickListener(this);
			buttonOne.setOnClickListener(this);
			buttonTwo.setOnClickListener(this);
			buttonThree.setOnClickListener(this);
			// The cast requires the layout's viewpager element to be a CustomViewPager.
			mViewPager=(CustomViewPager) findViewById(R.id.viewpager);
		fragmentList = new ArrayList<Fragment>();
		oneFragment = new OneFragment();
		twoFragment = new TwoFragment();
		threeFragment = new ThreeFragment();
		fragmentList.add(oneFragment);
		fragmentList.add(twoFragment);
		fragmentList.add(threeFragment);

        buttonTwo.measure(0, 0);

		// Set after the list is filled, since getCount and getItem read fragmentList directly.
		mViewPager.setAdapter(new MyFrageStatePagerAdapter(getSupportFragmentManager()));

			// Matches the btn_one styling because the pager starts on page 0; #55000000 is black
			// with alpha 0x55, about one third opaque.
			buttonOne.setBackgroundColor((Color.parseColor("#ff6e00")));
			buttonOne.setTextColor((Color.parseColor("#ffffff")));
			buttonTwo.setBackgroundColor((Color.parseColor("#ffffff")));
			buttonTwo.setTextColor((Color.parseColor("#55000000")));
			buttonThree.setBackgroundColor((Color.parseColor("#ffffff")));
			buttonThree.setTextColor((Color.parseColor("#55000000")));
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		// Each tab case sets all six colors rather than only the old and new button, so no record
		// of the previous tab is needed.
		switch (v.getId()){
			case R.id.tv_break:
				finish();
				break;
				case R.id.btn_one:
					buttonOne.setBackgroundColor((Color.parseColor("#ff6e00")));
					buttonOne.setTextColor((Color.parseColor("#ffffff")));
					buttonTwo.setBackgroundColor((Color.parseColor("#ffffff")));
					buttonTwo.setTextColor((Color.parseColor("#55000000")));
					buttonThree.setBackgroundColor((Color.parseColor("#ffffff")));
					buttonThree.setTextColor((Color.parseColor("#55000000")));
					changeView(0);
				break;
				case R.id.btn_two:
					buttonOne.setBackgroundColor((Color.parseColor("#ffffff")));
					buttonOne.setTextColor((Color.parseColor("#55000000")));
					buttonTwo.setBackgroundColor((Color.parseColor("#ff6e00")));
					buttonTwo.setTextColor((Color.parseColor("#ffffff")));
					buttonThree.setBackgroundColor((Color.parseColor("#ffffff")));
					buttonThree.setTextColor((Color.parseColor("#55000000")));
					changeView(1);
					break;
				case R.id.btn_three:
					buttonOne.setBackgroundColor((Color.parseColor("#ffffff")));
					buttonOne.setTextColor((Color.parseColor("#55000000")));
					buttonTwo.setBackgroundColor((Color.parseColor("#ffffff")));
					buttonTwo.setTextColor((Color.parseColor("#55000000")));
					buttonThree.setBackgroundColor((Color.parseColor("#ff6e00")));
					buttonThree.setTextColor((Color.parseColor("#ffffff")));
					changeView(2);
					break;
		}
	}
	/**
	 * Passing true animates the scroll to the page instead of jumping.
	 */
	private void changeView(int desTab) {
		mViewPager.setCurrentItem(desTab, true);
	}

	class MyFrageStatePagerAdapter extends FragmentStatePagerAdapter {
		public MyFrageStatePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Returns the stored instances. When this state adapter destroys an off-screen page and
		 * asks for it again, the pager gets the same fragment object back.
		 */
		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The super call runs first; then twoFragment receives every result whatever its
		// requestCode, and the other two fragments receive none from here.
		super.onActivityResult(requestCode, resultCode, data);
		twoFragment.onActivityResult(requestCode, resultCode, data);
	}
}
