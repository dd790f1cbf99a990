/*
 * Fetches JSON from the app's server over HTTP GET and turns it into bean objects, lists of beans
 * or short lists of strings for the activities. Three readers do the network work: getJson,
 * getHuodongJson (JSON arrays) and getDetailJson or getJsonObject (JSON objects). Each one reads
 * the whole response body into one string, parses it and returns null if anything throws. Every
 * other method either takes a ready URL or builds one from Constants.serverUrl plus an endpoint
 * and query parameters. It then calls one reader and copies keys into bean fields, prefixing
 * relative image paths with Constants.serverUrl and a slash. A failed fetch makes some list
 * methods return null and others an empty list, and a key missing part way through an array ends
 * the loop, so the list returned is partial.
 */
package com.obvifen.qx.activities;

import android.util.Log;

import com.obvifen.qx.beans.AdData;
import com.obvifen.qx.beans.CommentItemData;
import com.obvifen.qx.beans.CupoonData;
import com.obvifen.qx.beans.DiscountData;
import com.obvifen.qx.beans.GameData;
import com.obvifen.qx.beans.HdPeopleItemData;
import com.obvifen.qx.beans.HuodongData;
import com.obvifen.qx.beans.MessageData;
import com.obvifen.qx.beans.MyDiscountData;
import com.obvifen.qx.beans.MyDiscountData2;
import com.obvifen.qx.beans.NewsData;
import com.obvifen.qx.beans.PushData;
import com.obvifen.qx.beans.SortData;
import com.obvifen.qx.beans.StoreCupoon;
import com.obvifen.qx.beans.StoreDetailData;
import com.obvifen.qx.beans.StoreProduct;
import com.obvifen.qx.beans.TelSortData;
import com.obvifen.qx.beans.TeleEventData;
import com.obvifen.qx.beans.TelePointData;
import com.obvifen.qx.beans.UserInfo;
import com.obvifen.qx.beans.UserInfoSimple;
import com.obvifen.qx.cons.Constants;
import com.obvifen.qx.tools.Location;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields, so instances share no state and methods may be called in any order; each request
 * opens its own DefaultHttpClient and blocks until the body is read, so these calls belong off the
 * UI thread.
 */
public class GetJsonData {
	/**
	 * Returns the parsed array, or null when the request, the read or the parse throws; a body
	 * that is valid JSON but an object, not an array, also gives null.
	 */
	public JSONArray getJson(String url) {
		Log.v("url", url);
		HttpClient client = new DefaultHttpClient();
		StringBuilder builder = new StringBuilder();
		JSONArray ja = null;
		HttpGet myget = new HttpGet(url);
		try {
			HttpResponse response = client.execute(myget);
			// InputStreamReader with no charset decodes with the platform default charset.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent()));
			String s1 = null;
			// readLine strips line terminators, so the lines are joined with nothing between them
			// before parsing.
			for (s1 = reader.readLine(); s1 != null; s1 = reader.readLine()) {
				builder.append(s1);
			}
			ja = new JSONArray(builder.toString());
			return ja;
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return ja;
	}

	/**
	 * Returns a JSONObject, or null on a failed request or parse. A body of exactly "[]" also
	 * gives null without an attempt to parse it, so an empty array from the server reads as "no
	 * object".
	 */
	public JSONObject getDetailJson(String detailurl) {
		HttpClient client = new DefaultHttpClient();
		StringBuilder builder = new StringBuilder();
		JSONObject jObject = null;
		HttpGet myget = new HttpGet(detailurl);
		try {
			HttpResponse response = client.execute(myget);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent()));
			String s1 = null;
			for (s1 = reader.readLine(); s1 != null; s1 = reader.readLine()) {
				builder.append(s1);
			}
			// The match is exact: "[ ]" or "[]" with surrounding whitespace is not caught here and
			// instead fails to parse as an object, which also ends in null.
			if (!builder.toString().equals("[]"))
				jObject = new JSONObject(builder.toString());
			return jObject;
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return jObject;
	}
	/**
	 * Same read as getDetailJson but with no "[]" shortcut: such a body fails to parse as an
	 * object, prints a stack trace and still returns null.
	 */
	public JSONObject getJsonObject(String detailurl) {
		HttpClient client = new DefaultHttpClient();
		StringBuilder builder = new StringBuilder();
		JSONObject jObject = null;
		HttpGet myget = new HttpGet(detailurl);
		try {
			HttpResponse response = client.execute(myget);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent()));
			String s1 = null;
			for (s1 = reader.readLine(); s1 != null; s1 = reader.readLine()) {
				builder.append(s1);
			}
			jObject = new JSONObject(builder.toString());
			return jObject;
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return jObject;
	}

	/**
	 * uid and bigurl must not be null, since both are compared with equals. The result is null
	 * when the fetch fails, and partial if an element lacks a key.
	 */
	public List<PoiItemData> getdata(String classId, String page, String uid,
			String bigurl) {
		List<PoiItemData> list = new ArrayList<PoiItemData>();
		try {
			String url;
			// Endpoint choice: both empty gives unit_api.php with class_id, p and the Location
			// coordinates. An empty bigurl with a uid gives unit_user_api.php with uid added. Any
			// non-empty bigurl is used as is, whatever uid holds. For example classId "3", page
			// "1", uid "", bigurl "" gives serverUrl + "/unit_api.php?class_id=3&p=1&x=…&y=…".
			if (uid.equals("") && bigurl.equals("")) {
				url = Constants.serverUrl + "/unit_api.php" + "?class_id="
						+ classId + "&p=" + page + "&x=" + Location.x + "&y"
						+ "=" + Location.y;
			} else {
				if (bigurl.equals(""))
					url = Constants.serverUrl + "/unit_user_api.php" + "?class_id="
							+ classId + "&p=" + page + "&uid=" + uid + "&x=" + Location.x + "&y"
							+ "=" + Location.y;
				else
					url = bigurl;

			}

			Log.v("storeurl", url);
	
			// getJson returns null only when the request or parse failed, and that null is passed
			// on instead of an empty list, so callers can tell "failed" from "no rows".
			JSONArray jarray = getJson(url);
			if (jarray == null)
				return null;
			for (int i = 0; i < jarray.length(); i++) {
				JSONObject jobject = jarray.getJSONObject(i);
				String id = jobject.getString("id");
				String imgurl = Constants.serverUrl + "/"
						+ jobject.getString("picurl");

				// price has no source key in this response and is set to an empty string for every
				// item.
				String price = "";
				String address = jobject.getString("address");
				String name = jobject.getString("name");
				// The unit is appended to the text as received: a distance of "1.2" becomes
				// "1.2km", and an empty distance becomes just "km".
				String distance = jobject.getString("distance") + "km";
				String qu = jobject.getString("area");
				String fenlei = jobject.getString("class");
				PoiItemData item = new PoiItemData();
				item.setAddress(address);
				item.setId(id);
				item.setImgurl(imgurl);
				item.setPrice(price);
				item.setName(name);
				item.setDistance(distance);
				item.setqu(qu);
				item.setfenlei(fenlei);
				// getInt accepts a number or a numeric string. Anything else throws JSONException,
				// so this item is not added and the loop stops with the items already collected.
				item.rate = jobject.getInt("mark");
				list.add(item);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;

	}
	/**
	 * Same per-item mapping as getdata, but the caller supplies the full URL and no URL is derived
	 * from ids.
	 */
	public List<PoiItemData> getGeneralData(String url) {
		List<PoiItemData> list = new ArrayList<PoiItemData>();
		try {

			Log.v("JsonUrl", url);
			JSONArray jarray = getJson(url);
			if (jarray == null)
				return null;
			for (int i = 0; i < jarray.length(); i++) {
				JSONObject jobject = jarray.getJSONObject(i);
				String id = jobject.getString("id");
				String imgurl = Constants.serverUrl + "/"
						+ jobject.getString("picurl");

				String price = "";
				String address = jobject.getString("address");
				String name = jobject.getString("name");
				String distance = jobject.getString("distance") + "km";
				String qu = jobject.getString("area");
				String fenlei = jobject.getString("class");
				PoiItemData item = new PoiItemData();
				item.setAddress(address);
				item.setId(id);
				item.setImgurl(imgurl);
				item.setPrice(price);
				item.setName(name);
				item.setDistance(distance);
				item.setqu(qu);
				item.setfenlei(fenlei);
				item.rate = jobject.getInt("mark");
				list.add(item);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * Returns an empty list, not null, when the fetch fails. An element missing img or url ends
	 * the loop and keeps the earlier ads.
	 */
	public List<AdData> getAdData(String url) {
		JSONArray jarray;
		List<AdData> list = new ArrayList<AdData>();
		try {
			jarray = getJson(url);
			if (jarray != null) {
				for (int i = 0; i < jarray.length(); i++) {
					JSONObject jobject = jarray.getJSONObject(i);
					AdData item = new AdData();
					// img is relative here and gets the server prefix; getSortAdData below stores
					// img without a prefix.
					item.imgurl = Constants.serverUrl + "/"
							+ jobject.getString("img");
					Log.v("imgurl", item.imgurl);
					item.wapurl = jobject.getString("url");
					// title is optional; without it the field keeps whatever AdData sets by
					// default.
					if (jobject.has("title"))
					item.title = jobject.getString("title");
					list.add(item);
				}
				return list;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * Same shape as getAdData, but imgurl is stored exactly as sent and title is not read.
	 */
	public List<AdData> getSortAdData(String url) {
		JSONArray jarray;
		List<AdData> list = new ArrayList<AdData>();
		try {
			jarray = getJson(url);
			if (jarray != null) {
				for (int i = 0; i < jarray.length(); i++) {
					JSONObject jobject = jarray.getJSONObject(i);
					AdData item = new AdData();
					item.imgurl = jobject.getString("img");
					
					item.wapurl = jobject.getString("url");
					list.add(item);
				}
				return list;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Returns "0" whenever any JSON object comes back, whatever its content. It returns null when
	 * the request fails, the body is not an object or the body is "[]".
	 */
	public String telBaoming(String url){
		GetJsonData ja = new GetJsonData();
		JSONObject json = ja.getDetailJson(url);
		
		if (json != null) {
			return "0";
		}
		
		return null;
	}
	
	/**
	 * Gives a PushData only when the response has ret equal to the string "1". Any other ret, a
	 * missing key or a failed request gives null.
	 */
	public PushData getPushData(String url){
		PushData dd=new PushData();
		Log.v("pushurl", url);
		GetJsonData ja = new GetJsonData();
		JSONObject json = ja.getDetailJson(url);
		if (json != null) {
			try {
				// getString turns a numeric 1 into "1" as well, so either form passes this check.
				if (json.getString("ret").equals("1")) {
					dd.title=json.getString("title");
					dd.wapurl=json.getString("url");
					return dd;
				}
			
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
		}
		return null;
	}
	/**
	 * img is optional and stored without the server prefix. A failed fetch gives an empty list.
	 */
	public List<SortData> getSortData(String url) {
		JSONArray jarray;
		List<SortData> list = new ArrayList<SortData>();
		try {
			jarray = getJson(url);
			if (jarray != null) {
				for (int i = 0; i < jarray.length(); i++) {
					JSONObject jobject = jarray.getJSONObject(i);
					SortData item = new SortData();
					item.id = jobject.getString("id");
					item.name = jobject.getString("name");
					if (jobject.has("img"))
						item.imgurl = jobject.getString("img");
					
					list.add(item);
				}
				return list;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	
	/**
	 * Maps icon, name, info, title, url and ver. An empty list means the fetch failed; a missing
	 * key keeps only the events before it.
	 */
	public List<TeleEventData> getTeleEventData(String url) {
		JSONArray jarray;
		List<TeleEventData> list = new ArrayList<TeleEventData>();
		try {
			jarray = getJson(url); 
			if (jarray != null) {
				for (int i = 0; i < jarray.length(); i++) {
					JSONObject jobject = jarray.getJSONObject(i);
					TeleEventData item = new TeleEventData();
					
					item.imgurl = jobject.getString("icon");
					item.name=jobject.getString("name");
					item.info=jobject.getString("info");
					item.title=jobject.getString("title");
					item.downloadurl=jobject.getString("url");
					// ver must be an int or a numeric string; other values throw and end the list
					// at this element.
					item.version=jobject.getInt("ver");
					
					list.add(item);
				}
				return list;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	
	
	/**
	 * Same read-and-parse as getJson, without logging the URL; the list methods below that fetch
	 * arrays use this one.
	 */
	public JSONArray getHuodongJson(String url) {
		HttpClient client = new DefaultHttpClient();
		StringBuilder builder = new StringBuilder();
		JSONArray ja = null;
		HttpGet myget = new HttpGet(url);
		try {
			HttpResponse response = client.execute(myget);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent()));
			String s1 = null;
			for (s1 = reader.readLine(); s1 != null; s1 = reader.readLine()) {
				builder.append(s1);
			}
			ja = new JSONArray(builder.toString());
			return ja;
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return ja;
	}
	/**
	 * uid must not be null. Each party in the page also costs one more blocking request through
	 * getHdDetail, so a page of n parties makes n + 1 requests.
	 */
	public List<HuodongData> getHuodongList(String page,String type,String uid) {
		JSONArray jarray;
		String url;
		List<HuodongData> list = new ArrayList<HuodongData>();
       // An empty uid lists by page and type. Otherwise party_user_api.php is used with page and
       // uid, and type is not sent.
       if(uid.equals(""))
    	{
    	   url = Constants.serverUrl + "/party_list_api.php"

    		         + "?p=" + page+"&type="+type;
    	   
    	   Log.v("hdurl", url);
    	}
       else
       {
    	   url = Constants.serverUrl + "/party_user_api.php"

   		         + "?p=" + page+"&uid="+uid;
       }
		try {
			// getHuodongJson returns null on failure, which the list passes on as null.
			jarray = getHuodongJson(url);
			if (jarray == null)
				return null;
			for (int i = 0; i < jarray.length(); i++) {
				JSONObject jobject = jarray.getJSONObject(i);
				String address = jobject.getString("address");
				String picurl = Constants.serverUrl + "/"
						+ jobject.getString("picurl");
				String info = jobject.getString("intro");
				String name = jobject.getString("name");
				String time = jobject.getString("time");
				String uname = jobject.getString("uname");
				double x = jobject.getDouble("x");
				double y = jobject.getDouble("y");
				String id = jobject.getString("id");
				String subtitle=jobject.getString("name2");
				// The gallery comes from a separate detail request and is an empty list when that
				// request fails, so a party is still listed without pictures.
				List<String> urls=getHdDetail(id);
				HuodongData item = new HuodongData();
				item.setAddress(address);
				item.setInfo(info);
				item.setName(name);
				item.setPicurl(picurl);
				item.setTime1(time);
				item.setUname(uname);
				item.setx(x);
				item.sety(y);
				item.setId(id);
				item.setGalleryurl(urls);
				item.setSubTitle(subtitle);
				// user_head is read last: if it is missing, this party is dropped after its detail
				// request has already been made, and the loop stops.
				item.headurl=Constants.serverUrl + "/"
						+ jobject.getString("user_head");
						
				list.add(item);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * Pages news for category id cid; returns null on a failed fetch and a partial list on a
	 * missing key.
	 */
	public List<NewsData> getNewsList(String page,String id) {
		JSONArray jarray;
		List<NewsData> list = new ArrayList<NewsData>();
		String url = Constants.serverUrl + "/news_list_api2.php"
				+ "?p=" + page+"&cid="+id;
		try {
			jarray = getHuodongJson(url);
			if (jarray == null)
				return null;
			for (int i = 0; i < jarray.length(); i++) {
				JSONObject jobject = jarray.getJSONObject(i);
				String title = jobject.getString("title");
				String imgrul = Constants.serverUrl + "/"
						+ jobject.getString("img");
				String content = jobject.getString("text");
				String weburl = jobject.getString("url");
				String time = jobject.getString("time");
				// The int read from "school" is stored as the item's category through setCate.
				int category = jobject.getInt("school");
				int num=jobject.getInt("num");
				NewsData item = new NewsData();
				item.setTitle(title);
				item.setCate(category);
				item.setContent(content);
				item.setImgrul(imgrul);
				item.setTime(time);
				item.setUrl(weburl);
				item.num=num;
				list.add(item);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * Lists messages for a user by page. read is optional, and title, url and id are required per
	 * element.
	 */
	public List<MessageData> getMessageList(String uid,String page) {
		JSONArray jarray;
		List<MessageData> list = new ArrayList<MessageData>();
		String url = Constants.serverUrl + "/al_list_api.php"
				+ "?uid=" + uid+"&p="+page;
		try {
			jarray = getHuodongJson(url);
			if (jarray == null)
				return null;
			for (int i = 0; i < jarray.length(); i++) {
				JSONObject jobject = jarray.getJSONObject(i);
				String title = jobject.getString("title");
				String weburl = jobject.getString("url");
				MessageData item = new MessageData();
				item.setTitle(title);
				item.setUrl(weburl);
				item.id = jobject.getString("id");
				// When read is absent the item keeps MessageData's default read value.
				if(jobject.has("read"))
				  item.read = jobject.getString("read");
				list.add(item);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * The user's entries come from cut_user_api.php with uid, page and hash sent as given, without
	 * URL encoding. Null means the fetch failed.
	 */
	public List<MyDiscountData> getMyDiscountList(String page,String uid,String hash) {
		JSONArray jarray;
		List<MyDiscountData> list = new ArrayList<MyDiscountData>();
		String url = Constants.serverUrl + "/cut_user_api.php"
				+ "?uid=" + uid+"&p="+page+"&hash="+hash;
		try {
			jarray = getHuodongJson(url);
			if (jarray == null)
				return null;
			for (int i = 0; i < jarray.length(); i++) {
				JSONObject jobject = jarray.getJSONObject(i);
				String title = jobject.getString("title");
				String imgrul = Constants.serverUrl + "/"
						+ jobject.getString("img");
				String content = jobject.getString("text");
				String time = jobject.getString("time");
				String code=jobject.getString("hash");
				String discount=jobject.getString("cut");
				MyDiscountData item = new MyDiscountData();
				// qudao, wap and status are optional, but qudao_id just below is required, so an
				// element without it ends the list.
				if(jobject.has("qudao"))
				   item.qudao=jobject.getString("qudao");
				if(jobject.has("wap"))
					   item.wap=Constants.serverUrl + "/"
								+ jobject.getString("wap");
				// The server's uid key fills storeId, so here uid is the key naming the store, not
				// the uid sent in the URL.
				item.qudaoid=jobject.getString("qudao_id");
				if(jobject.has("status"))
					item.status = jobject.getString("status");
				item.setTitle(title);
				item.setContent(content);
				item.storeId=jobject.getString("uid");
				item.setImgrul(imgrul);
				item.setTime(time);
				item.code=code;
				item.discount=discount;
				// flagx must be an int or numeric string; it is copied into useflag for the caller
				// to interpret.
				item.useflag = jobject.getInt("flagx");
				list.add(item);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Parallels getMyDiscountList against cut_user_shop_api.php, with many more required keys per
	 * element; only code is optional.
	 */
	public List<MyDiscountData2> getMyDiscountList2(String page, String uid,
			String hash) {
		JSONArray jarray;
		List<MyDiscountData2> list = new ArrayList<MyDiscountData2>();
		String url = Constants.serverUrl + "/cut_user_shop_api.php" + "?uid="
				+ uid + "&p=" + page + "&hash=" + hash;
		try {
			jarray = getHuodongJson(url);
			if (jarray == null)
				return null;
			for (int i = 0; i < jarray.length(); i++) {
				JSONObject jobject = jarray.getJSONObject(i);
				String title = jobject.getString("title");
				String imgrul = Constants.serverUrl + "/"
						+ jobject.getString("img");
				String content = jobject.getString("text");
				String time = jobject.getString("time");
				String code = jobject.getString("hash");
				String discount = jobject.getString("cut");
				MyDiscountData2 item = new MyDiscountData2();
				item.ali = jobject.getString("ali");
				item.id = jobject.getString("id");
				// time and cut are read again straight into fields; the locals of the same name
				// above are not used for these two fields.
				item.time = jobject.getString("time");
				item.cut = jobject.getString("cut");
				item.num = jobject.getString("num");
				item.total = jobject.getString("total");
				item.img =imgrul;
				item.title = title;
				
				item.alino = jobject.getString("alino");
				item.name = jobject.getString("kuaidi2");
				item.kuaidi = jobject.getString("kuaidi3");
				item.tel = jobject.getString("tel");
				item.note = jobject.getString("note");
				item.shoptype = jobject.getString("type");
				item.info = jobject.getString("info");
				// code is the only optional key here and fills cupooncode; without it that field
				// keeps its default.
				if (jobject.has("code"))
					item.cupooncode = jobject.getString("code");
				list.add(item);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * Every item gets the same fixed button label, while buttontype comes from btype for the
	 * caller to branch on.
	 */
	public List<CupoonData> getDisList(String page) {
		JSONArray jarray;
		List<CupoonData> list = new ArrayList<CupoonData>();
		String url = Constants.serverUrl + "/cut_list_api23.php"
				+ "?p=" + page;
		try {
			jarray = getHuodongJson(url);
			if (jarray == null)
				return null;
			for (int i = 0; i < jarray.length(); i++) {
				JSONObject jobject = jarray.getJSONObject(i);
				String title = jobject.getString("title");
				String imgrul = Constants.serverUrl + "/"
						+ jobject.getString("img");
				CupoonData item = new CupoonData();
				item.setTitle(title);
				item.setImgrul(imgrul);
				// The label is a literal and does not depend on the response.
				item.btnString="立即抢购";
				item.leftnumber=jobject.getString("num1");
				item.newprice=jobject.getString("cut");
				item.oldprice=jobject.getString("cut2");
				item.pid=jobject.getString("cid");
				item.type=jobject.getString("shoptype");
				// btime is optional; timestring keeps its default when it is absent.
				item.buttontype=jobject.getString("btype");
				if(jobject.has("btime"))
					item.timestring=jobject.getString("btime");
				list.add(item);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	// 折扣列表
	public List<DiscountData> getDiscountList(String page) {
		JSONArray jarray;
		List<DiscountData> list = new ArrayList<DiscountData>();
		// The endpoint path comes from Constants.dislistapi rather than a literal, so it is set
		// where the other constants live.
		String url = Constants.serverUrl + Constants.dislistapi
				+ "?p=" + page;
		try {
			jarray = getHuodongJson(url);
			if (jarray == null)
				return null;
			for (int i = 0; i < jarray.length(); i++) {
				JSONObject jobject = jarray.getJSONObject(i);
				DiscountData item = new DiscountData();
				item.title = jobject.getString("title");
				item.imgrul = Constants.serverUrl + "/"
						+ jobject.getString("img");
				item.content = jobject.getString("text");
				item.time = jobject.getString("time");
				item.cid = jobject.getString("cid");
				item.num = jobject.getInt("num");
				item.storeId = jobject.getString("uid");
				list.add(item);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * The caller builds the URL. wap is required and prefixed, while kuaidi is optional.
	 */
	public List<TelePointData> getTelePointList(String url) {
		JSONArray jarray;
		List<TelePointData> list = new ArrayList<TelePointData>();
		try {
			jarray = getHuodongJson(url);
			if (jarray == null)
				return null;
			for (int i = 0; i < jarray.length(); i++) {
				JSONObject jobject = jarray.getJSONObject(i);
				String title = jobject.getString("title");
				String imgrul = Constants.serverUrl + "/"
						+ jobject.getString("img");
				String content = jobject.getString("text");
				String discount = jobject.getString("cut");
				String time = jobject.getString("time");
				String cid = jobject.getString("cid");
				TelePointData item = new TelePointData();
				item.setTitle(title);
				item.setContent(content);
				item.setImgrul(imgrul);
				// The text is stored with a fixed prefix already joined on, so callers display it
				// directly.
				item.setTime("有效期："+time);
				item.setDiscount(discount);
				item.cid = cid;
				item.wap=Constants.serverUrl + "/"
						+ jobject.getString("wap");
				// addressFlag is set only when kuaidi exists and then must be an int; otherwise it
				// keeps its default.
				if(jobject.has("kuaidi"))
					item.addressFlag=jobject.getInt("kuaidi");
				list.add(item);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * Comments are fetched by type, page and fid. A failed fetch gives null.
	 */
	public List<CommentItemData> getCommentList(String page,String type,String fid) {
		JSONArray jarray;
		List<CommentItemData> list = new ArrayList<CommentItemData>();
		String url = Constants.serverUrl + "/comment_list_api.php"
				+ "?type=" + type+"&p="+page+"&fid="+fid;
		try {
			jarray = getHuodongJson(url);
			if (jarray == null)
				return null;
			for (int i = 0; i < jarray.length(); i++) {
				JSONObject jobject = jarray.getJSONObject(i);
				String user = jobject.getString("name");
				String imgrul = Constants.serverUrl + "/"
						+ jobject.getString("userhead");
				String content = jobject.getString("text");
				String picurl=Constants.serverUrl + "/"
						+ jobject.getString("pic");
				String time=jobject.getString("time");
				// mark is read as a string and parsed, so "4.5" gives 4.5f. A non-numeric mark
				// throws NumberFormatException, which the JSONException catch below does not
				// handle, so it reaches the caller.
				float rating=Float.parseFloat(jobject.getString("mark")) ;
				String id=jobject.getString("id");
				CommentItemData item = new CommentItemData();
				item.content=content;
				item.date=time;
				item.headurl=imgrul;
				item.picurl=picurl;
				item.starvalue=rating;
				item.user=user;
				item.id=id;
				item.num=jobject.getInt("comment_nums");
				list.add(item);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * Lists attendees of party fid by page through party_gouser_api.php, with the same
	 * null-on-failure rule as the other page lists.
	 */
	public List<HdPeopleItemData> getHdPeopleList(String page,String fid) {
		JSONArray jarray;
		List<HdPeopleItemData> list = new ArrayList<HdPeopleItemData>();
		String url = Constants.serverUrl + "/party_gouser_api.php"
				+ "?p=" + page+"&pid="+fid;
		Log.v("Jsonurl", url);
		try {
			jarray = getHuodongJson(url);
			if (jarray == null)
				return null;
			for (int i = 0; i < jarray.length(); i++) {
				JSONObject jobject = jarray.getJSONObject(i);
				String user = jobject.getString("name");
				String imgrul = Constants.serverUrl + "/"
						+ jobject.getString("userhead");
				String id=jobject.getString("uid");
				HdPeopleItemData item = new HdPeopleItemData();
				item.headurl=imgrul;
				item.user=user;
				item.id=id;
				// alluser is read from each element and copied onto each item.
				item.num=jobject.getInt("alluser");
				list.add(item);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * A failed request gives null. On a parse failure this returns the object filled only up to
	 * the failing key. Later fields keep their defaults.
	 */
	public StoreDetailData getStoreDetail(String id) {
		StoreDetailData dd = new StoreDetailData();
		GetJsonData ja = new GetJsonData();
		String detailurl = Constants.serverUrl + "/unit_api_detail.php"
				+ "?id=" + id + "&x=" + Location.x + "&y" + "=" + Location.y;
		JSONObject json = ja.getDetailJson(detailurl);
		if (json == null)
			return null;
		try {
			String imgurl = Constants.serverUrl + "/"
					+ json.getString("picurl");
			dd.pv=json.getString("pv");
			dd.pv2=json.getString("pv2");
			dd.setImgurl(imgurl);
			dd.setName(json.getString("name"));
			dd.setArea(json.getString("area"));
			dd.setCategory(json.getString("class"));
			dd.setTel(json.getString("tel"));
			dd.setAddress(json.getString("address"));
			dd.setDescribe(json.getString("intro"));
			dd.setDistance(json.getString("distance") + "km");
			dd.star = json.getInt("mark");
			// getStoreProduc catches its own JSONException, so a missing or bad unit_item leaves
			// plist short or empty but does not stop this parse.
			dd.plist = getStoreProduc(json);

			JSONArray cupoonlistArray = json.getJSONArray("shoplist");
			for (int i = 0; i < cupoonlistArray.length(); i++) {
				JSONObject jo = cupoonlistArray.getJSONObject(i);
				StoreCupoon sc = new StoreCupoon();
				sc.id = jo.getString("cid");
				sc.name = jo.getString("title");
				sc.info = jo.getString("intro");
				sc.imgurl = Constants.serverUrl + "/" + jo.getString("img");
				// The suffix is added only when ".jpg" appears nowhere in the URL: "img/a" becomes
				// "img/a.jpg", while "img/a.jpg?v=2" is left as is.
				if (!sc.imgurl.contains(".jpg"))
					sc.imgurl = sc.imgurl + ".jpg";
				sc.wap = Constants.serverUrl + "/cut_wap.php?id=" + sc.id;
				dd.clist.add(sc);
			}
			// Commas are removed before parsing, so "1,234.5" becomes 1234.5. A value that still
			// does not parse throws NumberFormatException, which this catch does not handle.
			String x2=json.getString("x").replace(",","");
			double x =Double.parseDouble(x2);	
			dd.setLocation(x,json.getDouble("y"));
			// Gallery paths are relative and each one gets the server prefix; an empty picsurl
			// gives an empty gallery.
			JSONArray l = json.getJSONArray("picsurl");
			List<String> urls = new ArrayList<String>();
			for (int i = 0; i < l.length(); i++) {

				String il = Constants.serverUrl + "/" + l.getString(i);
				urls.add(il);
			}
			dd.setGalleryurl(urls);
			dd.wapurl = json.getString("wapurl");
			dd.commentname=json.getString("last_comment_name");
			dd.commenttext=json.getString("last_comment_text");
			dd.commentnum=json.getInt("comment_nums");
			dd.commenthead=Constants.serverUrl + "/" +json.getString("last_comment_head");
			return dd;

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return dd;
	}

	/**
	 * Builds a two-level tree: each top entry holds its subclass entries in td. Those children are
	 * not given a td of their own here. An empty list means the fetch failed.
	 */
	public ArrayList<TelSortData>  getTelSortData(String url) {
		ArrayList<TelSortData> td=new ArrayList<TelSortData>();  
		JSONArray jarray = getHuodongJson(url);
		try {
			if (jarray != null) {
				for (int i = 0; i < jarray.length(); i++) {
					JSONObject jobject = jarray.getJSONObject(i);
					TelSortData d = new TelSortData();
					d.id = jobject.getString("id");
					d.name = jobject.getString("name");
					// subclass is required; an entry without it ends the loop, and only the
					// earlier entries are kept.
					JSONArray sj= jobject.getJSONArray("subclass");
					d.td=new ArrayList<TelSortData>();
					for(int j=0;j<sj.length();j++)
					{
						JSONObject	jobjectsub = sj.getJSONObject(j);
						TelSortData dsub = new TelSortData();
						dsub.id = jobjectsub.getString("id");
						dsub.name = jobjectsub.getString("name");
						d.td.add(dsub);
					}					
					td.add(d);
				}
				return td;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return td;
	}
	
	/**
	 * This never returns null: a failed request gives a UserInfo with default fields, and a
	 * missing key leaves the fields after it at their defaults.
	 */
	public UserInfo getUserInfo( String id){
		UserInfo dd = new UserInfo();
		GetJsonData ja = new GetJsonData();
		String userinfourl = Constants.serverUrl + "/userinfo_get_api.php"
				+ "?id=" + id;
		JSONObject json = ja.getDetailJson(userinfourl);
		// sex must be an int, and f, b and mark fill jf, qxcoin and gold as strings.
		if (json != null) {
			try {
				String imgurl = Constants.serverUrl + "/"
					+ json.getString("face");
		        dd.email=json.getString("email");
		        dd.headImgUrl=imgurl;
		        dd.name=json.getString("name");
		        dd.school=json.getString("daxue");
		        dd.tel=json.getString("mobile");
		        dd.birth=json.getString("birth");
		        dd.gender=json.getInt("sex");
		        dd.jf=json.getString("f");
		        dd.qxcoin=json.getString("b");
		        dd.gold=json.getString("mark");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return dd;
	}
	/**
	 * The caller supplies the URL. The result is never null and is blank when the request fails.
	 */
	public UserInfoSimple getUserSimpleInfo(String url){
		UserInfoSimple dd = new UserInfoSimple();
		GetJsonData ja = new GetJsonData();
		JSONObject json = ja.getDetailJson(url);
		if (json != null) {
			try {
				// units and partys are read together only when units exists, and then partys is
				// required; mark2 and mark are required either way.
				if(json.has("units"))
		        {dd.stores=json.getString("units");
		         dd.parties=json.getString("partys");}
		        dd.diamond=json.getString("mark2");
		        dd.gold=json.getString("mark");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return dd;
	}
	/**
	 * The presence of an error key sets error to the literal "error", but parsing goes on, so the
	 * other fields are still filled if their keys exist.
	 */
	public GameData getGameData(String url){
		GameData dd = new GameData();
		GetJsonData ja = new GetJsonData();
		JSONObject json = ja.getDetailJson(url);
		if (json != null) {
			try {
				// Only the key's presence is checked; its value is ignored.
				if(json.has("error"))
					dd.error="error";
		        dd.diamond=json.getString("mark2");
		        dd.point=json.getString("mark");
		        dd.imgurl =Constants.serverUrl + "/"
						+ json.getString("img");
		        if(json.has("hold"))
		          dd.hold =json.getInt("hold");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return dd;
	}
	/**
	 * Returns the response's msg, or "" when the request fails or msg is missing; getCode below
	 * does the same.
	 */
	public String getCutMade(String url){
		String ret="";
		GetJsonData ja = new GetJsonData();
		JSONObject json = ja.getDetailJson(url);
		if (json != null) {
			try {
				ret=json.getString("msg");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	/**
	 * Same logic as getCutMade, kept as a separate entry point for its callers.
	 */
	public String getCode(String url){
		String ret="";
		GetJsonData ja = new GetJsonData();
		JSONObject json = ja.getDetailJson(url);
		if (json != null) {
			try {
				ret=json.getString("msg");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	/**
	 * Callers read by position: index 0 is ret and index 1 is url. The list has 0 items on failure
	 * and 1 when url is missing.
	 */
	public List<String> getNewVersion(String url){
		List<String> list=new ArrayList<String>();
		GetJsonData ja = new GetJsonData();
		JSONObject json = ja.getDetailJson(url);
		Log.v("version", url);
		if (json != null) {
			try {
				list.add(json.getString("ret"));
				list.add(json.getString("url"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	/**
	 * Callers read by position: gid, title, ret. The size is 0, 1, 2 or 3 depending on which key
	 * is missing first.
	 */
	public List<String> getGameRoom(String url){
		List<String> dd =new ArrayList<String>();
		GetJsonData ja = new GetJsonData();
		JSONObject json = ja.getDetailJson(url);
		if (json != null) {
			try {
				String gid=json.getString("gid");
		        String roomname=json.getString("title");
		        dd.add(gid);
		        dd.add(roomname);
		        dd.add(json.getString("ret"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return dd;
	}
	
	
	/**
	 * Sends uid and pid to party_go_api.php and returns ret as a string, or "" on failure. It uses
	 * getJsonObject, so a "[]" body also gives "".
	 */
	public String goornottoparty( String id,String hdid){
		String res="";
		GetJsonData ja = new GetJsonData();
		String userinfourl = Constants.serverUrl + "/party_go_api.php"
				+ "?uid=" + id+"&pid="+hdid;
		JSONObject json = ja.getJsonObject(userinfourl);
		if (json != null) {
			try {
				res=json.getString("ret");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}		
		return res;
	}
	/**
	 * Same pattern as goornottoparty against unit_go_api.php with sid. It returns the server's
	 * ret, or "" on failure.
	 */
	public String shoucangStore( String id,String store){
		String res="";
		GetJsonData ja = new GetJsonData();
		String userinfourl = Constants.serverUrl + "/unit_go_api.php"
				+ "?uid=" + id+"&sid="+store;
		JSONObject json = ja.getJsonObject(userinfourl);
		if (json != null) {
			try {
				res=json.getString("ret");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}		
		return res;
	}
	/**
	 * Expects a JSON array of plain strings; the names are returned as sent with no prefix, and an
	 * empty list means the fetch failed.
	 */
	public List<String> getSchoolList(){
		GetJsonData ja = new GetJsonData();
		List<String>list =new ArrayList<String>();
		String userinfourl = Constants.serverUrl + "/userinfo_school_get_api.php";

		JSONArray json = ja.getHuodongJson(userinfourl);
		if (json != null) {
			try {
				for (int i = 0; i < json.length(); i++) {
					// getString turns a non-string element into its text, so a number still
					// becomes an entry.
					list.add( json.getString(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	/**
	 * Returns the party's gallery as absolute URLs. It is empty when the request or the parse
	 * fails, or partial if an element fails.
	 */
	public List<String> getHdDetail(String id) {
		HuodongData dd = new HuodongData();
		List<String> urls = new ArrayList<String>();
		GetJsonData ja = new GetJsonData();
		String detailurl = Constants.serverUrl + "/party_detail_api.php"
				+ "?id=" + id ;
		// getDetailJson turns a "[]" body into null, which also gives the empty list.
		JSONObject detailJson = ja.getDetailJson(detailurl);
		if (detailJson == null)
			return urls;
		try {
					JSONArray l = detailJson.getJSONArray("picsurl");
					
					for (int i = 0; i < l.length(); i++) {

						String il = Constants.serverUrl + "/" + l.getString(i);
						urls.add(il);

					}
					dd.setGalleryurl(urls);
					return urls;
		
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return urls;
	}

	/**
	 * Uses getJsonObject with uid so the server can report this user's state, or gives null when
	 * the request fails. gonum and user are required. The comment fields are read only when
	 * last_comment_head is present.
	 */
	public HuodongData getRealHdDetail(String uid, String pid) {
		HuodongData dd = new HuodongData();
		GetJsonData ja = new GetJsonData();
		String detailurl = Constants.serverUrl + "/party_detail_api.php";
		JSONObject json = ja.getJsonObject(detailurl + "?id=" + pid + "&uid="
				+ uid);
		Log.v("detail", detailurl + "?id=" + pid + "&uid=" + uid);
		if (json == null)
			return null;
		try {
			// istoupiao and isgo are optional, so vote and isattend keep their defaults when the
			// server leaves them out.
			if (json.has("istoupiao"))
				dd.vote = json.getString("istoupiao");

			dd.attendNum = json.getString("gonum");
			dd.starter = json.getString("user");
			if (json.has("last_comment_head")) {
				dd.comment_head = json.getString("last_comment_head");
				dd.comment_name = json.getString("last_comment_name");
				dd.comment_text = json.getString("last_comment_text");
				dd.comment_num = json.getInt("comment_nums");
			}
			// getBoolean also accepts the strings "true" and "false"; any other value throws, and
			// dd is still returned with the fields set before it.
			if (json.has("isgo"))
				dd.isattend = json.getBoolean("isgo");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return dd;
	}

	/**
	 * Returns "" when the request fails or wapurl is absent.
	 */
	public String getHdWap(String id) {
		String wap = "";
		GetJsonData ja = new GetJsonData();
		String detailurl = Constants.serverUrl + "/party_detail_api.php"
				+ "?id=" + id;
		JSONObject json = ja.getDetailJson(detailurl);
		if (json == null)
			return wap;
		try {
			if (json.has("wapurl"))
				wap = json.getString("wapurl");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return wap;
	}

	/**
	 * Reads the unit_item array from an already parsed store object. A missing key or bad entry
	 * keeps the products collected so far, and this method never returns null.
	 */
	public List<StoreProduct> getStoreProduc(JSONObject json) {
		List<StoreProduct> listproduct = new ArrayList<StoreProduct>();
		JSONArray jarray = new JSONArray();
		try {
			jarray = json.getJSONArray("unit_item");
			for (int i = 0; i < jarray.length(); i++) {
				JSONObject jp = jarray.getJSONObject(i);
				StoreProduct dd = new StoreProduct();
				JSONArray l = jp.getJSONArray("picsurl");
				// The cover image is picsurl[0], so a product with an empty picsurl throws here
				// and ends the loop at that product; the cover is also the first entry of the full
				// list built below.
				String imgurl = Constants.serverUrl + "/" + l.getString(0);
				List<String>list=new ArrayList<String>();
				for (int imgi = 0; imgi < l.length(); imgi++) {

					String ii = Constants.serverUrl + "/" + l.getString(imgi);
					list.add(ii);

				}
				dd.setImgsurls(list);
				dd.setId(jp.getString("id"));
				dd.setimgrul(imgurl);
				dd.setName(jp.getString("name"));
				dd.setinfo(jp.getString("intro"));
				dd.more = jp.getString("more");
				listproduct.add(dd);
			}
			return listproduct;

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return listproduct;
	}
}
