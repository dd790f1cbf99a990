/*
 * Full-screen image gallery that pages through image URLs passed in the launching Intent. onCreate
 * gathers URLs from the "purls" list and the "||"-separated "epic" string, then initViewPager
 * builds one page per URL and addimgbg fills each page's ImageView through AsyncImageLoader. These
 * two calls must run in that order, because addimgbg reads bigimg by the same index and uses the
 * adapter that initViewPager installs. A "current/total" counter in topnum follows page changes,
 * and an optional caption from the "more" extra is added to the view group.
 */
package com.obvifen.qx.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvifen.qx.tools.AsyncImageLoader;
import com.obvifen.qx.widget.AdvAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ViewPagerGallery extends Activity {
    /**
     * One RelativeLayout per URL, in the same order as pl; each holds its ImageView as child 0,
     * which addimgbg relies on.
     */
    public List<RelativeLayout> bigimg = new ArrayList<RelativeLayout>();
    private ViewPager advPager = null;
    private TextView topnum;
    private ImageView backImg;
    private List<String> pl = new ArrayList<String>();
    private File cache;
    private TextView nownum;
    private TextView totalnum;
    private String more;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.viewpager_pics);
        Intent i = getIntent();
        pl = i.getStringArrayListExtra("purls");
        String epic = i.getExtras().getString("epic");
        more = i.getExtras().getString("more");
        // Extra URLs are appended before initViewPager runs, so they get pages and count toward
        // the total; for example two "purls" entries plus epic "a||b" give four pages and the
        // counter "1/4".
        if (epic != null && !epic.equals("")) {
            epicpl(epic);
        }
        cache = new File(Environment.getExternalStorageDirectory(), "cache");
        topnum = (TextView) findViewById(R.id.gallery_num);
        initViewPager();
        addimgbg();
        backImg = (ImageView) findViewById(R.id.gallery_return);
        backImg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();

            }
        });
    }

    private void epicpl(String epic) {
        // The regex escapes both pipes, so only the literal two-character "||" separates entries,
        // and "a|b" stays one URL.
        String[] b = epic.split("\\|\\|");
        for (int i = 0; i < b.length; i++) {
            pl.add(b[i]);
        }
    }

    /**
     * Requests every page image. When loadDrawable returns a Drawable at once, it is shown right
     * away, stretched to fill the frame. When it returns null, the loadingnow placeholder is shown
     * and the callback later swaps in the image with the same full-size layout.
     */
    private void addimgbg() {
        AsyncImageLoader asyncImageLoader = new AsyncImageLoader(this);
        for (int i = 0; i < pl.size(); i++) {
            Drawable d = asyncImageLoader.loadDrawable(10000,10000,pl.get(i),
                    (ImageView) bigimg.get(i).getChildAt(0),
                    new AsyncImageLoader.ImageCallback() {
                        public void imageLoaded(Drawable imageDrawable,
                                                ImageView imageView,
                                                String imageUrl) {
                            imageView.setLayoutParams(new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                            imageView.setImageDrawable(imageDrawable);
                        }

                    });
            if (d == null) {
                ((ImageView) bigimg.get(i).getChildAt(0)).setImageResource(R.drawable.loadingnow);
            } else {
                RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                ((ImageView) bigimg.get(i).getChildAt(0)).setLayoutParams(rl);
                ((ImageView) bigimg.get(i).getChildAt(0)).setImageDrawable(d);
            }
            // Runs once per page, so the pager redraws after each image is set.
            advPager.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Builds the caption and one empty page per URL in pl, so pl must be complete before this
     * runs.
     */
    private void initViewPager() {
        advPager = (ViewPager) findViewById(R.id.pics_pager);
        ViewGroup group = (ViewGroup) findViewById(R.id.pics_viewGroup);
        int num = pl.size();
        totalnum = new TextView(this);
        totalnum.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        totalnum.setText("/"+Integer.toString(num));
        nownum = new TextView(this);
        nownum.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        nownum.setPadding(20,10,10,5);
        nownum.setBackgroundResource(R.drawable.xiangcebg);
        nownum.setTextSize(14);
        // The caption is shown only for a non-empty "more" value; null or "" hides it with GONE,
        // so it takes no space.
        if(more != null && !more.equals("")){
            nownum.setText(more);
        }else if(more == null || more.equals("")){
            nownum.setVisibility(View.GONE);
        }
        // The counter starts on the first page; onPageSelected keeps it current.
        topnum.setText("1/" + Integer.toString(num));
        group.addView(nownum);
        for (int i = 0; i < pl.size(); i++) {
            RelativeLayout frame = new RelativeLayout(this);
            frame.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            frame.setGravity(Gravity.CENTER);
            ImageView im = new ImageView(this);
            im.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Index 0 is fixed so that addimgbg's getChildAt(0) finds this ImageView.
            frame.addView(im, 0);
            bigimg.add(frame);
        }
        advPager.setAdapter(new AdvAdapter(bigimg));
        advPager.setOnPageChangeListener(new GuidePageChangeListener());
    }

    private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        public void onPageScrollStateChanged(int arg0) {

        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        public void onPageSelected(int arg0) {
            // arg0 is zero-based, so selecting position 2 of four pages shows "3/4".
            topnum.setText(Integer.toString(arg0 + 1) + "/" + Integer.toString(pl.size()));
        }
    }

}
