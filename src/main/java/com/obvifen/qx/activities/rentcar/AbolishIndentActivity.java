/*
 * Presents four tappable rows as a single-choice list: tapping a row puts drawable e6 on its own
 * icon and e5 on the other three, and the iv_break icon closes the screen. onCreate binds all the
 * views and registers the activity as the one click listener; onClick tells the sources apart by
 * view id. The choice exists only in the icons shown, so it is neither stored nor returned to the
 * caller.
 */
package com.obvifen.qx.activities.rentcar;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obvifen.qx.activities.R;

public class AbolishIndentActivity extends Activity implements View.OnClickListener{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_bolish_indent);

        ivBreak = (ImageView) findViewById(R.id.iv_break);
        iv_dengbuji = (ImageView) findViewById(
                R.id.iv_dengbuji);
        iv_linshiyoushi = (ImageView)findViewById(R.id.iv_linshiyoushi);
        iv_dingdanyouwu = (ImageView)findViewById(R.id.iv_dingdanyouwu);
        iv_sijiyoushi = (ImageView) findViewById(R.id.iv_sijiyoushi);

        ll_dengbuji = (LinearLayout) findViewById(R.id.ll_dengbuji);
        ll_linshiyoushi = (LinearLayout)findViewById(R.id.ll_linshiyoushi);
        ll_dingdanyouwu = (LinearLayout)findViewById(R.id.ll_dingdanyouwu);
        ll_sijiyoushi = (LinearLayout) findViewById(R.id.ll_sijiyoushi);

        ll_dengbuji.setOnClickListener(this);
        ll_linshiyoushi.setOnClickListener(this);
        ll_dingdanyouwu.setOnClickListener(this);
        ll_sijiyoushi.setOnClickListener(this);
        ivBreak.setOnClickListener(this);
    }


    ImageView ivBreak;
    @Override
    public void onClick(View v) {
        // Each row case sets all four icons, not just the tapped one, so the previous choice is
        // cleared without being tracked; ids with no case are ignored.
        switch (v.getId()){
            case R.id.iv_break:
                finish();
                break;
            case R.id.ll_dengbuji:
                iv_dengbuji.setImageResource(R.drawable.e6);
                iv_linshiyoushi.setImageResource(R.drawable.e5);
                iv_dingdanyouwu.setImageResource(R.drawable.e5);
                iv_sijiyoushi.setImageResource(R.drawable.e5);
                break;
            case R.id.ll_linshiyoushi:
                iv_dengbuji.setImageResource(R.drawable.e5);
                iv_linshiyoushi.setImageResource(R.drawable.e6);
                iv_dingdanyouwu.setImageResource(R.drawable.e5);
                iv_sijiyoushi.setImageResource(R.drawable.e5);
                break;
            case R.id.ll_dingdanyouwu:
                iv_dengbuji.setImageResource(R.drawable.e5);
                iv_linshiyoushi.setImageResource(R.drawable.e5);
                iv_dingdanyouwu.setImageResource(R.drawable.e6);
                iv_sijiyoushi.setImageResource(R.drawable.e5);
                break;
            case R.id.ll_sijiyoushi:
                iv_dengbuji.setImageResource(R.drawable.e5);
                iv_linshiyoushi.setImageResource(R.drawable.e5);
                iv_dingdanyouwu.setImageResource(R.drawable.e5);
                iv_sijiyoushi.setImageResource(R.drawable.e6);
                break;
        }
    }
    /**
     * Each icon pairs by name with a row below; clicking that row is the only way this icon gets
     * e6.
     */
    ImageView iv_dengbuji;
    ImageView iv_linshiyoushi;
    ImageView iv_dingdanyouwu;
    ImageView iv_sijiyoushi;

    LinearLayout ll_dengbuji;
    LinearLayout ll_linshiyoushi;
    LinearLayout ll_dingdanyouwu;
    LinearLayout ll_sijiyoushi;
}
