/*
 * Collects an order for a chosen car (start point, destination, up to five waypoints, departure
 * time, tip, note and payment type), posts it as JSON and opens MoneyActivity with the server's
 * reply. Stop details are read from static lists, which outlive this instance; onResume copies
 * whatever they hold into the views each time the screen comes back, for example after
 * ShipperMessageActivity, opened with a position extra, has been in front. The submit button
 * validates the input and builds the payload on the UI thread, posts it from a worker thread, and
 * handler turns the reply's data object into extras. Leaving by ivBreak or the back key clears the
 * stop lists.
 */
package com.obvifen.qx.activities.rentcar;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.obvifen.qx.activities.R;
import com.obvifen.qx.beans.DingDanBean;
import com.obvifen.qx.util.ActivityUtils;
import com.obvifen.qx.util.DateTimePickDialogUtil;
import com.obvifen.qx.util.MyURL;
import com.obvifen.qx.util.PostDataUtils;
import com.obvifen.qx.util.SwipeListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 下单页面
public class CallCarActivity extends Activity implements View.OnClickListener {
	LinearLayout llMyLocation; // 我的位置
	LinearLayout llGoLocation;// 我要去
	LinearLayout llTime;// 时间
	LinearLayout lLAddTuJingDi;// 添加途经点
	TextView tvTime;// 时间显示
	EditText xiaofei_money;// 小费金额
	/**
	 * Waypoint rows shown in ls_call, in display order; being static, the contents persist across
	 * instances until ivBreak or the back key clears them, and the add-waypoint click caps them at
	 * five.
	 */
	static List<DingDanBean> list = new ArrayList<DingDanBean>();
	/**
	 * Only index 0 of startList and endList is read, for the start point and the destination; an
	 * empty list means that end is unfilled and blocks submission.
	 */
	static List<DingDanBean> startList = new ArrayList<DingDanBean>();
	static List<DingDanBean> endList = new ArrayList<DingDanBean>();// 到达地各信息
	/**
	 * Kept index-aligned with list: deleting waypoint row n also removes entry n here when one
	 * exists.
	 */
	static List<LatLonPoint> latlList = new ArrayList<LatLonPoint>();
	SwipeListView ls_call;// 添加list
	SwipeAdapter adpter;
	/**
	 * Width of the swipe list's right pane, read after the adapter is first set and applied to
	 * every row's right view; zero until then.
	 */
	private int mRightWidth = 0;// 右侧菜单宽度
	/**
	 * One Intent is reused for every edit-screen launch; each launch overwrites the position and
	 * titleName extras, so nothing from an earlier launch carries over.
	 */
	Intent intent;// 传递意图的实例
	TextView endAddress;// 目的地
	TextView endName;// 到达地名称
	TextView endTel;// 到达地电话
	TextView startAddress;// 出发地
	TextView startName; // 出发地名称
	TextView startTel;// 起点电话
	Button btNext;// 下一步
	EditText edMessage;// 备注填写
	private String initStartDateTime; // 初始化开始时间
	RadioButton radio0;
	RadioButton radio1;
	RadioButton radio2;
	RadioGroup radioGroup1;// 支付方式组
	View tujingView;// 添加途经点视图
	private GeocodeSearch geocoderSearch;// 地址解析监听
	private LatLonPoint addressName;// 点转换为地址的参数
	private String jsonString;// 下单json数据
	String carId ;
	/**
	 * Recomputed from the radio buttons on each submit before it is put into the payload, so this
	 * initial value is never sent as is.
	 */
	int radio = 1;// 0余额支付,1现金支付,2微信支付,默认为现金支付

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题栏
		setContentView(R.layout.activity_call_car);
		// Makes Chinese the default locale and Simplified Chinese the resource locale, so
		// SimpleDateFormat without an explicit locale and resource lookups follow it.
		String languageToLoad = "zh";// your language
		Locale locale = new Locale(languageToLoad);
		Locale.setDefault(locale);
		Configuration config = getResources().getConfiguration();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		config.locale = Locale.SIMPLIFIED_CHINESE;
		getResources().updateConfiguration(config, dm);
		// 获取当前时间
		SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日 HH:mm");
		Date curDate = new Date(System.currentTimeMillis());
		initStartDateTime = formatter.format(curDate);
		//获取点击条目数据的id并传递
		carId = getIntent().getStringExtra("id");
		adpter = new SwipeAdapter();
		radioGroup1 = (RadioGroup) findViewById(R.id.radioGroup1);
		radio0 = (RadioButton) findViewById(R.id.radio0);
		radio1 = (RadioButton) findViewById(R.id.radio1);
		radio2 = (RadioButton) findViewById(R.id.radio2);
		radio0.isChecked();
		xiaofei_money = (EditText) findViewById(R.id.xiaofei_money);
		edMessage = (EditText) findViewById(R.id.ed_message);
		ls_call = (SwipeListView) findViewById(R.id.ls_call);
		llGoLocation = (LinearLayout) findViewById(R.id.ll_go_location);
		llMyLocation = (LinearLayout) findViewById(R.id.ll_my_location);
		tvTime = (TextView) findViewById(R.id.tv_time);
		tvTime.setText(initStartDateTime);
		llTime = (LinearLayout) findViewById(R.id.ll_time);
		lLAddTuJingDi = (LinearLayout) findViewById(R.id.ll_add_tujingdi);
		endAddress = (TextView) findViewById(R.id.end_address);
		endName = (TextView) findViewById(R.id.end_name);
		endTel = (TextView) findViewById(R.id.end_tel);
		startAddress = (TextView) findViewById(R.id.start_address);
		startName = (TextView) findViewById(R.id.start_name);
		startTel = (TextView) findViewById(R.id.start_tel);
		btNext = (Button) findViewById(R.id.bt_next);
		llMyLocation.setOnClickListener(this);
		intent = new Intent(this, ShipperMessageActivity.class);
		lLAddTuJingDi.setOnClickListener(this);
		
		llGoLocation.setOnClickListener(this);
		btNext.setOnClickListener(this);
		llTime.setOnClickListener(this);
		tvTime.setOnClickListener(this);
	}

	/*
	 * 返回操作
	 */
	public void ivBreak(View v) {
		// Clears the three stop lists before finishing so the next instance starts with no stops.
		startList.clear();
		list.clear();
		endList.clear();
		CallCarActivity.this.finish();
	}

	/**
	 * 监听Android返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event clears the lists; repeats from a held key skip that, and
		// the super call then does the usual back handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			startList.clear();
			list.clear();// 清除集合，用户返回时清除途经地点的数据
			endList.clear();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 当添加完成途经地后返回时执行该逻辑
		if (list.size() > 0) {

			adpter.notifyDataSetChanged();
			ActivityUtils.setListViewHeightBasedOnChildren(ls_call);

		}
		// Fills the start and destination rows from index 0 of their lists; an empty list leaves
		// those views as they were.
		if (startList.size() > 0) {
			startAddress.setText(startList.get(0).address);
			startName.setText(startList.get(0).name);
			startTel.setText(startList.get(0).tel);

		}
		if (endList.size() > 0) {
			endAddress.setText(endList.get(0).address);
			endName.setText(endList.get(0).name);
			endTel.setText(endList.get(0).tel);
		}

	}

	/*
	 * 监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_my_location:
			// position -1 marks the start point and -2 the destination, while waypoint rows pass
			// their own index 0 to 4, so the three cases carry distinct values.
			intent.putExtra("position", -1);
			intent.putExtra("titleName", "编辑发货地址");
			startActivity(intent);
			break;

		case R.id.ll_go_location:
			intent.putExtra("position", -2);
			intent.putExtra("titleName", "编辑收货地址");
			startActivity(intent);
			break;

		case R.id.ll_add_tujingdi:// 添加途经点
			// Adds a placeholder row whose texts are prompts and whose latLonPoint stays null
			// until edited; with five rows present a toast is shown instead. The adapter is re-set
			// and the item click listener re-registered on each add.
			if (list.size() < 5) {
				ls_call.setVisibility(View.VISIBLE);
				DingDanBean dingDan = new DingDanBean();
				dingDan.address = "请输入途经地";
				dingDan.name = "请输入名字";
				dingDan.tel = "请输入手机号码";
				list.add(dingDan);
				ls_call.setAdapter(adpter);
				shuaxin();// 设置Listview每一项的点击事件
				mRightWidth = ls_call.getRightViewWidth();
				ActivityUtils.setListViewHeightBasedOnChildren(ls_call);// ScrollView嵌套ListView时重新计算高度
				adpter.notifyDataSetChanged();
			} else {
				Toast.makeText(this, "已超出最大限度", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.tv_time:
			// Unlike onCreate, this start value includes the year; initStartDateTime is
			// overwritten with it, and that string is what gets sent if the time text is still the
			// prompt.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
			Date curDate = new Date(System.currentTimeMillis());
			initStartDateTime = formatter.format(curDate);
			DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
					CallCarActivity.this, initStartDateTime);
			dateTimePicKDialog.dateTimePicKDialog(tvTime);
			break;
		case R.id.bt_next:// 下一步价格展示
			
				
				// Checks run in this order and the first failure shows its toast and sends
				// nothing: missing start, missing destination, then a tip containing a minus sign.
				if (startList.size() <= 0) {
					Toast.makeText(this, "请填写出发地!", Toast.LENGTH_SHORT).show();
				
				} else if (endList.size() <= 0) {
					Toast.makeText(this, "请填写收货地!", Toast.LENGTH_SHORT).show();
					
				} else if(indexOfString(xiaofei_money.getText().toString(), "-")){
					Toast.makeText(this, "小费不能输入负数!", Toast.LENGTH_SHORT).show();
				}else {
				// 提交订单，跳转到支付页面，获取订单Id,计算金额等操作
					JSONObject jo = new JSONObject();
					JSONObject joOrigin = new JSONObject();
					JSONObject joDestination = new JSONObject();
					try {
						jo.put("user_id",ActivityUtils.getString(getApplicationContext(),"user_id", ""));
						jo.put("city_car_id",carId);
						// fee_addon is sent as the raw field text, so an empty field goes out as
						// an empty string.
						jo.put("fee_addon",xiaofei_money.getText().toString());// 小费
						if (!edMessage.getText().toString().equals("")
								&& edMessage.getText().toString() != null) {
							jo.put("message", edMessage.getText().toString());// 备注
						} else {
							jo.put("message", "");
						}
						// If the time text still reads as the picker prompt, the stored
						// initStartDateTime is sent instead.
						if (tvTime.getText().toString().equals("请选择出发时间")) {
							jo.put("time", initStartDateTime);// 出发时间
						} else {
							jo.put("time", tvTime.getText().toString());// 出发时间
						}
						// Every start, end and waypoint bean must carry a latLonPoint, because its
						// coordinates are read directly; a waypoint row not yet edited has none.
						joOrigin.put("location_name",startList.get(0).address);
						joOrigin.put("longitude",startList.get(0).latLonPoint.getLongitude());
						joOrigin.put("latitude",startList.get(0).latLonPoint.getLatitude());
						joOrigin.put("name", startList.get(0).name);
						joOrigin.put("mobile", startList.get(0).tel);
						joDestination.put("location_name",endList.get(0).address);
						joDestination.put("longitude",endList.get(0).latLonPoint.getLongitude());
						joDestination.put("latitude",endList.get(0).latLonPoint.getLatitude());
						joDestination.put("name", endList.get(0).name);
						joDestination.put("mobile", endList.get(0).tel);
						// 途经点可能为空，先创建json数组，再逐个放入
						JSONArray jaWaypoints = new JSONArray();
						// Waypoints are checked while the array is built, so one unedited row ends
						// the whole submit before any request is made; list order becomes array
						// order.
						for (int i = 0; i < list.size(); i++) {
							if (list.get(i).latLonPoint == null) {
								Toast.makeText(this, "请填写途经地!", Toast.LENGTH_SHORT).show();
								return;
							}
							JSONObject joWaypointsw = new JSONObject();
							joWaypointsw.put("location_name", list.get(i).address);
							joWaypointsw.put("longitude",list.get(i).latLonPoint.getLongitude());
							joWaypointsw.put("latitude",list.get(i).latLonPoint.getLatitude());
							joWaypointsw.put("name", list.get(i).name);
							joWaypointsw.put("mobile", list.get(i).tel);
							jaWaypoints.put(i, joWaypointsw);
						}
						if(radio0.isChecked()){//0余额支付,1现金支付,2微信支付,默认为现金支付
							radio = 0;
						}else if (radio1.isChecked()) {
							radio = 2;
						}else{
							radio = 1;
						}

						jo.put("pay_type", radio);
						jo.put("origin", joOrigin);
						jo.put("destination", joDestination);
						jo.put("waypoints", jaWaypoints);
						// Stored in a field so the worker thread below can read it; it is set
						// before the thread starts.
						jsonString = jo.toString();

					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// The post runs off the UI thread; its result, which may be null, reaches
					// handler as message 0.
					new Thread() {
						@Override
						public void run() {
							PostDataUtils pd = new PostDataUtils();
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("json_data",
									jsonString));
							JSONObject jo = pd.postData(params, MyURL.SIVOTECHURL+MyURL.ORDERS);
							Message msg = new Message();
							msg.what = 0;
							msg.obj = jo;
							handler.sendMessage(msg);
						};
					}.start();
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Created on the UI thread together with the activity, so handleMessage runs there and may
	 * touch views and start activities.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// A null reply does nothing. Any missing or non-numeric field, including msg,
				// throws JSONException before MoneyActivity opens, so the user stays on this
				// screen with no message.
				if (msg.obj != null) {
					JSONObject jo = (JSONObject) msg.obj;
					try {
						String mMsg = jo.getString("msg");
						JSONObject jsonObject = jo.getJSONObject("data");
						Intent i = new Intent(CallCarActivity.this,
								MoneyActivity.class);
						if (tvTime.getText().toString().equals("请选择出发时间")) {
							i.putExtra("time", initStartDateTime);// 出发时间
						} else {
							i.putExtra("time", tvTime.getText().toString());
						}
						// Ids and fees read with getInt are passed on as strings, for example
						// order_id 42 becomes "42"; fee_started is passed as the server's string.
						i.putExtra("orderId", jsonObject
								.getInt("order_id") + "");
						i.putExtra("orderNo", jsonObject.getInt("order_no")
								+ "");
						i.putExtra("distance",
								jsonObject.getString("distance") + "");
						i.putExtra("paths", jsonObject.getString("paths") + "");
						i.putExtra("feeStarted",
								jsonObject.getString("fee_started"));
						i.putExtra("feeAddon", jsonObject.getInt("fee_addon")
								+ "");
						i.putExtra("feeComputed",
								jsonObject.getInt("fee_computed") + "");
						i.putExtra("feeTotal", jsonObject.getInt("fee_total")
								+ "");
						int orderId = jsonObject.getInt("order_id");
						Log.e("TAG", orderId + "");
						Toast.makeText(CallCarActivity.this,"下单成功",Toast.LENGTH_SHORT).show();
						startActivity(i);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
		}
	};

	/**
	 * 检查字符串是否包含目标字符
	 * 
	 * @param src
	 * @param dest
	 * @return
	 */
	public boolean indexOfString(String src, String dest) {
		// True when dest occurs anywhere in src; for the tip check "-5" gives true and "5" false,
		// so a minus sign in any position rejects the tip.
		boolean flag = false;
		if (src.indexOf(dest) != -1) {
			flag = true;
		}
		return flag;
	}

	/**
	 * Renders list by position; getItem returns null, so row data is always read straight from the
	 * static list.
	 */
	class SwipeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates and caches the row's views only when no recycled view is given; a recycled
			// row reuses the ViewHolder stored in its tag.
			if (null == convertView) {
				convertView = LayoutInflater.from(CallCarActivity.this)
						.inflate(R.layout.tujingd, parent, false);
				holder = new ViewHolder();
				holder.item_left = (LinearLayout) convertView
						.findViewById(R.id.ll_go_location_bean);
				holder.item_right = (RelativeLayout) convertView
						.findViewById(R.id.item_right);
				holder.tvAddressBean = (TextView) convertView
						.findViewById(R.id.tv_address_bean);
				holder.llGoLocationBean = (LinearLayout) convertView
						.findViewById(R.id.ll_go_location_bean);
				holder.tvNameBean = (TextView) convertView
						.findViewById(R.id.tv_name_bean);
				holder.tvTelBean = (TextView) convertView
						.findViewById(R.id.tv_tel_bean);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Layout params are set on every bind: the left part fills the row and the right part
			// takes mRightWidth, so the swipe pane matches the list's right view width.
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			holder.item_left.setLayoutParams(lp1);
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(mRightWidth,
					LinearLayout.LayoutParams.MATCH_PARENT);
			holder.item_right.setLayoutParams(lp2);
			holder.tvAddressBean.setText(list.get(position).address);
			holder.tvNameBean.setText(list.get(position).name);
			holder.tvTelBean.setText(list.get(position).tel);
			// The listener is replaced on each bind so it carries the current position; item_left
			// and llGoLocationBean are looked up by the same id.
			holder.llGoLocationBean.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					intent.putExtra("position", position);
					intent.putExtra("titleName", "编辑途径地址");
					startActivity(intent);
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView tvAddressBean;
			LinearLayout llGoLocationBean;
			TextView tvNameBean;
			TextView tvTelBean;
			LinearLayout item_left;
			RelativeLayout item_right;
		}

	}

	/**
	 * 点击途经点条目时删除该条目并刷新界面
	 */
	public void shuaxin() {
		// Setting the listener again replaces the previous one, so repeated calls from the add
		// button leave a single listener.
		ls_call.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Removing a row shifts later rows down by one, so their positions, and the
				// indexes they pass to the edit screen, change as well.
				list.remove(position);
				if (latlList.size() > position) {
					latlList.remove(position);
				}
				adpter.notifyDataSetChanged();
				ActivityUtils.setListViewHeightBasedOnChildren(ls_call);
			}
		});
	}

	// 点击item中的删除
	public void setOnRightItemClickListener(onRightItemClickListener listener) {
		mListener = listener;
	}

	private onRightItemClickListener mListener = null;

	public interface onRightItemClickListener {
		void onRightItemClick(View v, int position);
	}

}
