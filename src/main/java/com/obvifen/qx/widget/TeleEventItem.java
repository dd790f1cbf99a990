package com.obvifen.qx.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvifen.qx.activities.R;

/**
 * 活动列表的一行（布局tele_event_item的根）：图片、名称、下载按钮和“已下载”标记。
 */
public class TeleEventItem extends LinearLayout {
	public TextView name;
	public ImageView img;
	public Button btnDownload;
	public View downloadDone;

	public TeleEventItem(Context context) {
		super(context);
	}

	public TeleEventItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		img = (ImageView) findViewById(R.id.list_item_pic);
		name = (TextView) findViewById(R.id.name);
		btnDownload = (Button) findViewById(R.id.btn_download);
		downloadDone = findViewById(R.id.download_done);
	}
}
