/*
 * Edits one address for CallCarActivity's order: the start (position -1), the destination (-2) or
 * the waypoint at index position. onCreate fills the fields from CallCarActivity's static lists
 * when that address already has coordinates. ChangYongActivity hands a picked address back through
 * the static ls, which onResume applies. Both buttons go through withPoint, which reuses the
 * stored coordinates when the typed text is unchanged and otherwise geocodes asynchronously,
 * resuming in onGeocodeSearched with the saved action. queDing writes into CallCarActivity's lists
 * and closes; addAddress posts to the server on a worker thread and the handler shows the reply.
 */
package com.obvifen.qx.activities.rentcar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.obvifen.qx.activities.R;
import com.obvifen.qx.beans.DingDanBean;
import com.obvifen.qx.util.ActivityUtils;
import com.obvifen.qx.util.MyURL;
import com.obvifen.qx.util.PostDataUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

// 编辑地址页面(出发地、收货地、途经地)
public class ShipperMessageActivity extends Activity implements
		View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener {
	/**
	 * ChangYongActivity puts the picked common address here; onResume takes it into the fields.
	 */
	static List<DingDanBean> ls = new ArrayList<DingDanBean>();
	TextView tvTitle;// 标题
	TextView tvChangYongAddress;// 常用地址
	EditText keyWord;// 地址
	EditText edBianjiName;// 名字
	EditText edBianjiTel;// 电话
	TextView tvAddAddress;// 保存为常用地址
	Button queDingBt;// 确定
	int position;// -1出发地,-2收货地,0及以上为途经地的位置
	private GeocodeSearch geocoderSearch;// 地址解析
	/**
	 * latLonPoint and pointAddress form a pair: pointAddress is the text whose coordinates are
	 * latLonPoint, and withPoint compares the typed text with it to decide whether geocoding is
	 * needed.
	 */
	private LatLonPoint latLonPoint;// 地址的坐标
	private String pointAddress;// latLonPoint所对应的地址
	private int action;// 地址解析完成后要做的事: 1确定, 2保存为常用地址

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题栏
		setContentView(R.layout.activity_shipper_message);
		// A missing extra defaults to -1, so this screen then edits the start address.
		position = getIntent().getIntExtra("position", -1);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(getIntent().getStringExtra("titleName"));
		tvChangYongAddress = (TextView) findViewById(R.id.tv_changyong_address);
		keyWord = (EditText) findViewById(R.id.keyWord);
		edBianjiName = (EditText) findViewById(R.id.ed_bianji_name);
		edBianjiTel = (EditText) findViewById(R.id.ed_bianji_tel);
		tvAddAddress = (TextView) findViewById(R.id.tv_add_address);
		queDingBt = (Button) findViewById(R.id.que_ding_bt);
		tvChangYongAddress.setOnClickListener(this);
		tvAddAddress.setOnClickListener(this);
		queDingBt.setOnClickListener(this);
		// The listener is set before any query is made, so every result reaches onGeocodeSearched.
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		// onResume runs right after onCreate, so clearing here keeps an entry left over from an
		// earlier screen from being applied.
		ls.clear();
		// 已经编辑过的地址(有坐标)带入输入框
		DingDanBean old = null;
		// The start and destination lists are only read at index 0; a waypoint is read only when
		// position is inside the list.
		if (position == -1 && CallCarActivity.startList.size() > 0) {
			old = CallCarActivity.startList.get(0);
		} else if (position == -2 && CallCarActivity.endList.size() > 0) {
			old = CallCarActivity.endList.get(0);
		} else if (position >= 0 && CallCarActivity.list.size() > position) {
			old = CallCarActivity.list.get(position);
		}
		// Entries without coordinates are not filled in, so the fields stay empty and the pair
		// stays unset.
		if (old != null && old.latLonPoint != null) {
			setBean(old);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从常用地址选择后返回时带入选中的地址
		if (ls.size() > 0) {
			// If several picks piled up, the last one wins; clearing stops a later resume from
			// applying it again.
			setBean(ls.get(ls.size() - 1));
			ls.clear();
		}
	}

	/**
	 * 把地址信息显示到输入框
	 */
	private void setBean(DingDanBean bean) {
		keyWord.setText(bean.address);
		edBianjiName.setText(bean.name);
		edBianjiTel.setText(bean.tel);
		latLonPoint = bean.latLonPoint;
		// Keeping the shown text as pointAddress lets an unedited address skip geocoding in
		// withPoint.
		pointAddress = bean.address;
	}

	/*
	 * 返回操作
	 */
	public void ivBreak(View v) {
		ShipperMessageActivity.this.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_changyong_address:// 常用地址
			// The chosen address comes back through ls and is applied in onResume.
			startActivity(new Intent(this, ChangYongActivity.class));
			break;
		case R.id.tv_add_address:// 保存为常用地址
			withPoint(2);
			break;
		case R.id.que_ding_bt:// 确定
			withPoint(1);
			break;
		default:
			break;
		}
	}

	/**
	 * 地址已有坐标时直接执行，否则先做地理编码
	 */
	private void withPoint(int what) {
		String address = keyWord.getText().toString().trim();
		// Input that is empty after trimming stops here with a toast, and no query is made.
		if (address.equals("")) {
			Toast.makeText(this, "请输入地址!", Toast.LENGTH_SHORT).show();
			return;
		}
		// Example: the field was filled with "A" and its coordinates; pressing confirm without
		// editing runs doAction(1) at once, but after changing the text to "B" the text no longer
		// equals pointAddress and a geocode query runs.
		if (latLonPoint != null && address.equals(pointAddress)) {
			doAction(what);
		} else {
			// Geocoding is asynchronous, so the wanted action is kept in a field; the callback
			// uses whatever action holds when the result arrives.
			action = what;
			GeocodeQuery query = new GeocodeQuery(address, "hebei");
			geocoderSearch.getFromLocationNameAsyn(query);// 设置异步地理编码请求
		}
	}

	private void doAction(int what) {
		if (what == 1) {
			queDing();
		} else if (what == 2) {
			addAddress();
		}
	}

	/**
	 * 地理编码查询回调
	 */
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		// Only rCode 1000 is treated as success; any other code is shown in the error toast.
		if (rCode == 1000) {
			if (result != null && result.getGeocodeAddressList() != null
					&& result.getGeocodeAddressList().size() > 0) {
				// Only the first match is used.
				GeocodeAddress address = result.getGeocodeAddressList().get(0);
				latLonPoint = address.getLatLonPoint();
				// pointAddress becomes the queried text (the trimmed input), not the geocoder's
				// own wording, so the same input matches at the check in withPoint next time.
				pointAddress = result.getGeocodeQuery().getLocationName();
				doAction(action);
			} else {
				Toast.makeText(this, "没有找到该地址！", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "地址解析出现错误：" + rCode, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
	}

	/**
	 * 把编辑好的地址写回下单页面并返回
	 */
	private void queDing() {
		// A fresh bean replaces the old entry: the address is the geocoded text and the name and
		// phone are read from the fields as they are now.
		DingDanBean bean = new DingDanBean();
		bean.address = pointAddress;
		bean.name = edBianjiName.getText().toString();
		bean.tel = edBianjiTel.getText().toString();
		bean.latLonPoint = latLonPoint;
		if (position == -1) {
			CallCarActivity.startList.clear();
			CallCarActivity.startList.add(bean);
		} else if (position == -2) {
			CallCarActivity.endList.clear();
			CallCarActivity.endList.add(bean);
		} else {
			// set needs position to be below list's size; otherwise it throws
			// IndexOutOfBoundsException.
			CallCarActivity.list.set(position, bean);
			// latlList与list按位置对应
			if (CallCarActivity.latlList.size() > position) {
				CallCarActivity.latlList.set(position, latLonPoint);
			} else {
				CallCarActivity.latlList.add(latLonPoint);
			}
		}
		ShipperMessageActivity.this.finish();
	}

	/**
	 * 保存为常用地址
	 */
	private void addAddress() {
		// The parameters are read on the UI thread at click time, before the worker thread starts.
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_id", ActivityUtils.getString(
				getApplicationContext(), "user_id", "")));
		params.add(new BasicNameValuePair("location", pointAddress));
		params.add(new BasicNameValuePair("name", edBianjiName.getText().toString()));
		params.add(new BasicNameValuePair("contact", edBianjiTel.getText().toString()));
		// latLonPoint is set here, because addAddress is only reached through doAction after
		// coordinates are known.
		params.add(new BasicNameValuePair("latitude", latLonPoint.getLatitude() + ""));
		params.add(new BasicNameValuePair("longitude", latLonPoint.getLongitude() + ""));
		// The network call runs off the UI thread, and its result goes to the handler.
		new Thread() {
			@Override
			public void run() {
				PostDataUtils pd = new PostDataUtils();
				JSONObject jo = pd.postData(params, MyURL.SIVOTECHURL + MyURL.ADDRESS);
				Message msg = new Message();
				msg.what = 0;
				msg.obj = jo;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Created while the activity is being constructed on the main thread, this handler runs
	 * handleMessage there, where toasts can be shown.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// A null result means postData returned no JSON, which is shown as a failed save.
				if (msg.obj != null) {
					JSONObject jo = (JSONObject) msg.obj;
					try {
						// The server's "msg" text is shown; if the key is missing, the
						// JSONException is printed and no toast appears.
						Toast.makeText(ShipperMessageActivity.this, jo.getString("msg"),
								Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(ShipperMessageActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
}
