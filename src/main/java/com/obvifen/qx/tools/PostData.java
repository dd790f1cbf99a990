/*
 * Sends app data to the server at Constants.serverUrl by HTTP POST and turns each JSON reply into
 * a small result. Upload methods build a multipart body with an optional file part plus text
 * parts, while the other methods send URL-encoded forms. Every method follows the same path: set
 * the body, create a fresh DefaultHttpClient, turn off the expect-continue handshake, execute, and
 * read the "ret" field only when the status is 200. Each call overwrites the shared httpRequest,
 * httpResponse and params fields, so after a call they hold only that request's values.
 */
package com.obvifen.qx.tools;

import android.content.Context;
import android.util.Log;

import com.obvifen.qx.cons.Constants;
import com.obvifen.qx.util.ActivityUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class PostData {
	/**
	 * Evaluated once when the object is built, so an instance keeps this base address; every
	 * endpoint path is appended to it, e.g. serverUrl + "/user_api.php?a=login".
	 */
	private String url = Constants.serverUrl;
	/**
	 * Replaced at the start of each method and used only within that call; whatever is left
	 * afterwards belongs to the last request made on this instance.
	 */
	private HttpPost httpRequest = null;
	private HttpResponse httpResponse;
	/**
	 * Form fields for the URL-encoded methods; each such method assigns a new list instead of
	 * clearing this one, so fields from an earlier call are never sent again.
	 */
	private List<NameValuePair> params = null;

	// 提交数据，并获取评论提交结果的返回
	public String subComment(String type,
			String comment, String rating, String uri, String storeid,
			String userid) throws UnsupportedEncodingException {
		// The return value is one of three kinds: the ret value as text such as "1", "internet
		// error" for any status other than 200, or "" when execution or JSON parsing throws.
		httpRequest = new HttpPost(url + "/comment_post_api.php");
		File file = new File(uri);
		// Only the comment text gets an explicit UTF-8 charset; the one-argument StringBody form
		// uses the library default. These constructors run outside the try, so their
		// UnsupportedEncodingException reaches the caller.
		StringBody s_comment = new StringBody(comment, Charset.forName(HTTP.UTF_8));
		StringBody s_rating = new StringBody(rating);
		StringBody s_type = new StringBody(type);
		StringBody s_storeid = new StringBody(storeid);
		StringBody s_userid = new StringBody(userid);
		MultipartEntity mpEntity = new MultipartEntity();
		ContentBody cbFile = new FileBody(file);
		// A FileBody for an empty path would fail when the body is written, so skipping the part
		// lets a comment be posted with no picture.
		if (file != null && uri != null && !uri.equals(""))
			mpEntity.addPart("img", cbFile);
		mpEntity.addPart("text", s_comment);
		mpEntity.addPart("mark", s_rating);
		mpEntity.addPart("type", s_type);
		mpEntity.addPart("fid", s_storeid);
		mpEntity.addPart("uid", s_userid);
		// Stays empty if anything inside the try throws, so callers see "" for a network failure,
		// a non-JSON body or a missing ret field.
		String res = "";
		try {
			httpRequest.setEntity(mpEntity);
			HttpClient httpClient = new DefaultHttpClient();
			HttpParams httpParams = httpClient.getParams();
			// Disables the Expect: 100-continue handshake, so the body is sent right after the
			// headers instead of after an interim reply from the server.
			httpParams.setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE,
					false);
			httpResponse = httpClient.execute(httpRequest);
			// Only a 200 reply is parsed; any other status gives "internet error" without reading
			// the body.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				JSONObject jo = new JSONObject(strResult);
				// getInt throws when ret is absent or not numeric, which lands in the catch and
				// leaves res empty; a ret of 0 becomes "0".
				res = Integer.toString(jo.getInt("ret"));
			} else {
				res = "internet error";
			}
		} catch (Exception e) {
		}
		return res;
	}
	
	// 上传用户反馈发送到服务器
		public String subFeedBack(
				String comment, String uri,
				String userid) throws UnsupportedEncodingException {
			// Same flow as subComment with only image, text and uid parts, so it returns the same
			// three kinds of value.
			httpRequest = new HttpPost(url + "/comment_feedback_post_api.php");
			File file = new File(uri);
			StringBody s_comment = new StringBody(comment, Charset.forName(HTTP.UTF_8));
			StringBody s_userid = new StringBody(userid);
			MultipartEntity mpEntity = new MultipartEntity();
			ContentBody cbFile = new FileBody(file);
			if (file != null && uri != null && !uri.equals(""))
				mpEntity.addPart("img", cbFile);
			mpEntity.addPart("text", s_comment);
			mpEntity.addPart("uid", s_userid);
			String res = "";
			try {
				httpRequest.setEntity(mpEntity);
				HttpClient httpClient = new DefaultHttpClient();
				HttpParams httpParams = httpClient.getParams();
				httpParams.setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE,
						false);
				httpResponse = httpClient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String strResult = EntityUtils.toString(httpResponse
							.getEntity());
					JSONObject jo = new JSONObject(strResult);
					res = Integer.toString(jo.getInt("ret"));
				} else {
					res = "internet error";
				}
			} catch (Exception e) {
			}
			return res;
		}

	// 上传用户个人头像到服务器
	public String uploadPic(String uri, String userid)
			throws UnsupportedEncodingException {
		// Sends just the image and uid; with an empty uri the request carries only the uid part.
		httpRequest = new HttpPost(url + "/userinfo_face_set_api.php");
		File file = new File(uri);
		StringBody s_userid = new StringBody(userid);
		MultipartEntity mpEntity = new MultipartEntity();
		ContentBody cbFile = new FileBody(file);
		if (file != null && uri != null && !uri.equals(""))
			mpEntity.addPart("img", cbFile);
		mpEntity.addPart("uid", s_userid);
		String res = "";
		try {
			httpRequest.setEntity(mpEntity);
			HttpClient httpClient = new DefaultHttpClient();
			HttpParams httpParams = httpClient.getParams();
			httpParams.setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE,
					false);
			httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				JSONObject jo = new JSONObject(strResult);
				res = Integer.toString(jo.getInt("ret"));
			} else {
				res = "internet error";
			}
		} catch (Exception e) {
		}
		return res;
	}

	// 上传错误报告到服务器
	public String uploadErrorLog(String uri)
			throws UnsupportedEncodingException {
		Log.v("loguri", uri);
		httpRequest = new HttpPost(url + "/fc_log_api.php");
		Log.v("loguri", url + "/fc_log_api.php");
		File file = new File(uri);
		MultipartEntity mpEntity = new MultipartEntity();
		ContentBody cbFile = new FileBody(file);
		if (file != null && uri != null && !uri.equals(""))
			mpEntity.addPart("logfile", cbFile);
		String res = "";
		try {
			httpRequest.setEntity(mpEntity);
			HttpClient httpClient = new DefaultHttpClient();
			HttpParams httpParams = httpClient.getParams();
			httpParams.setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE,
					false);
			httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				JSONObject jo = new JSONObject(strResult);
				res = Integer.toString(jo.getInt("ret"));
				// The parsed result is logged only on the 200 path; the other outcomes are not
				// logged.
				Log.v("errorlogres", res);
			} else {
				res = "internet error";
			}
		} catch (Exception e) {
		}
		return res;
	}

	// 上传新的聚会信息到服务器
	public String subNewHd(String name, String subtitle, String des,
			String address, String picurl, String date, String userid)
			throws UnsupportedEncodingException {
		// Name, subtitle, description and address are sent as UTF-8, while date and userid use the
		// default charset; the subtitle travels as "name2" and the description as "intro".
		httpRequest = new HttpPost(url + "/party_post_api.php");
		File file = new File(picurl);
		StringBody s_name = new StringBody(name, Charset.forName(HTTP.UTF_8));
		StringBody s_title = new StringBody(subtitle,
				Charset.forName(HTTP.UTF_8));
		StringBody s_des = new StringBody(des, Charset.forName(HTTP.UTF_8));
		StringBody s_add = new StringBody(address, Charset.forName(HTTP.UTF_8));
		StringBody s_date = new StringBody(date);
		StringBody s_userid = new StringBody(userid);
		MultipartEntity mpEntity = new MultipartEntity();
		ContentBody cbFile = new FileBody(file);
		// The picture is optional in the same way as in subComment, keyed on picurl.
		if (file != null && picurl != null && !picurl.equals(""))
			mpEntity.addPart("img", cbFile);
		mpEntity.addPart("name", s_name);
		mpEntity.addPart("name2", s_title);
		mpEntity.addPart("intro", s_des);
		mpEntity.addPart("time", s_date);
		mpEntity.addPart("address", s_add);
		mpEntity.addPart("uid", s_userid);
		String res = "";
		try {
			httpRequest.setEntity(mpEntity);
			HttpClient httpClient = new DefaultHttpClient();
			HttpParams httpParams = httpClient.getParams();
			httpParams.setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE,
					false);
			httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				JSONObject jo = new JSONObject(strResult);
				res = Integer.toString(jo.getInt("ret"));
			} else {
				res = "internet error";
			}
		} catch (Exception e) {
		}
		return res;
	}

	// 提交用户注册的结果到服务器，并接受返回的结果；
	public JSONObject register(String username, String password, String tel,
			String code, String type) {
		// type is appended unescaped as the action in the query string, the same way login and
		// findpw pass their fixed actions.
		httpRequest = new HttpPost(url + "/user_api.php?a=" + type);
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("name", username));
		params.add(new BasicNameValuePair("pwd", password));
		params.add(new BasicNameValuePair("mobile", tel));
		params.add(new BasicNameValuePair("code", code));
		JSONObject jo = null;
		try {
			// With UTF-8, UrlEncodedFormEntity form-encodes each value, so a space becomes "+" and
			// non-ASCII text is sent as percent-escaped UTF-8 bytes.
			httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpClient httpClient = new DefaultHttpClient();
			HttpParams httpParams = httpClient.getParams();
			httpParams.setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE,
					false);
			httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				// jo is assigned before ret is read, so a 200 reply lacking ret is still returned;
				// null comes back only for a non-200 status or when the request or parsing throws
				// first.
				jo = new JSONObject(strResult);
				String res = Integer.toString(jo.getInt("ret"));
			}
		} catch (Exception e) {
		}
		return jo;
	}

	// 提交用户订单到服务器，并收收到返回结果
	public JSONObject postOrder(String uid, String cid, String num,
			String name, String tel, String address, String note) {
		// Same return contract as register: the whole parsed reply, or null when the status is not
		// 200 or the request or parsing throws.
		httpRequest = new HttpPost(url + "/cut_buy_api.php");
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("cid", cid));
		params.add(new BasicNameValuePair("num", num));
		params.add(new BasicNameValuePair("name", name));
		params.add(new BasicNameValuePair("tel", tel));
		params.add(new BasicNameValuePair("address", address));
		params.add(new BasicNameValuePair("note", note));
		JSONObject jo = null;
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpClient httpClient = new DefaultHttpClient();
			HttpParams httpParams = httpClient.getParams();
			httpParams.setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE,
					false);
			httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				jo = new JSONObject(strResult);
				String res = Integer.toString(jo.getInt("ret"));
			}
		} catch (Exception e) {

		}
		return jo;
	}

	// 找回密码
	public String findpw(String username, String tel) {
		httpRequest = new HttpPost(url + "/user_api.php?a=find");
		params = new ArrayList<NameValuePair>();
		// Only the phone number goes into the form; the username parameter is not sent.
		params.add(new BasicNameValuePair("mobile", tel));
		String res = "";
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpClient httpClient = new DefaultHttpClient();
			HttpParams httpParams = httpClient.getParams();
			httpParams.setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE,
					false);
			httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				JSONObject jo = new JSONObject(strResult);
				res = Integer.toString(jo.getInt("ret"));
			} else {
				res = "internet error";
			}
		} catch (Exception e) {
		}
		return res;
	}

	// 更改密码
	public ArrayList<String> changePw(String uid, String oldpw, String password) {
		httpRequest = new HttpPost(url + "/user_pwd_api.php");
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("old", oldpw));
		params.add(new BasicNameValuePair("new", password));
		// Filled with [ret, userhash] only after both fields are read, so callers get both entries
		// or an empty list; e.g. a reply with ret but no userhash yields an empty list.
		ArrayList<String> r = new ArrayList<String>();
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpClient httpClient = new DefaultHttpClient();
			HttpParams httpParams = httpClient.getParams();
			httpParams.setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE,
					false);
			httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				JSONObject jo = new JSONObject(strResult);
				String res = Integer.toString(jo.getInt("ret"));
				String hash = jo.getString("userhash");
				r.add(res);
				r.add(hash);
			}
		} catch (Exception e) {
		}
		return r;
	}

	// 修改用户信息
	public String editUserInfo(String uid, String date, String gender,
			String email, String tel, String school) {
		httpRequest = new HttpPost(url + "/userinfo_set_api.php");
		// uid travels as "id", date as "birth" and gender as "sex"; the result string has the same
		// three cases as subComment.
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("mobile", tel));
		params.add(new BasicNameValuePair("school", school));
		params.add(new BasicNameValuePair("sex", gender));
		params.add(new BasicNameValuePair("birth", date));
		params.add(new BasicNameValuePair("id", uid));
		String res = "";
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpClient httpClient = new DefaultHttpClient();
			HttpParams httpParams = httpClient.getParams();
			httpParams.setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE,
					false);
			httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				JSONObject jo = new JSONObject(strResult);
				res = Integer.toString(jo.getInt("ret"));
			} else {
				res = "internet error";
			}
		} catch (Exception e) {
		}
		return res;
	}

	// 计费点
	public String spendTelPoint(String uid, String cid, String code, String tel) {
		// Returns ret as text, "internet error" for a non-200 status, or "" when an exception is
		// caught.
		httpRequest = new HttpPost(url + "/dianxinjf_api.php");
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("tel", tel));
		params.add(new BasicNameValuePair("cid", cid));
		params.add(new BasicNameValuePair("code", code));
		String res = "";
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpClient httpClient = new DefaultHttpClient();
			HttpParams httpParams = httpClient.getParams();
			httpParams.setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE,
					false);
			httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				JSONObject jo = new JSONObject(strResult);
				res = Integer.toString(jo.getInt("ret"));
			} else {

				res = "internet error";
			}
		} catch (Exception e) {

		}
		return res;
	}

	// 计费点
	public String spendTelPoint(String uid, String cid, String code,
			String tel, String name, String address) {
		// Overload for the same endpoint that appends name and address after the four shared
		// fields; its return values match the shorter form.
		httpRequest = new HttpPost(url + "/dianxinjf_api.php");
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("tel", tel));
		params.add(new BasicNameValuePair("cid", cid));
		params.add(new BasicNameValuePair("code", code));
		params.add(new BasicNameValuePair("name", name));
		params.add(new BasicNameValuePair("address", address));
		String res = "";
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpClient httpClient = new DefaultHttpClient();
			HttpParams httpParams = httpClient.getParams();
			httpParams.setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE,
					false);
			httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				JSONObject jo = new JSONObject(strResult);
				res = Integer.toString(jo.getInt("ret"));
			} else {

				res = "internet error";
			}
		} catch (Exception e) {

		}
		return res;
	}

	// 登陆
	public String[] login(String username, String password, Context c) {
		httpRequest = new HttpPost(url + "/user_api.php?a=login");
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("name", username));
		params.add(new BasicNameValuePair("pwd", password));
		String res = "";
		String userhash = "";
		String uid = "";
		String name = "";
		String checked = "";
		// Fixed layout: [0] uid, [1] name, [2] userhash, [3] ret or "internet error", [4] checked;
		// entries that are never reached stay "" rather than null.
		String userlogininfo[] = new String[5];
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			// 取得HttpClient
			HttpClient httpClient = new DefaultHttpClient();
			HttpParams httpParams = httpClient.getParams();
			httpParams.setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE,
					false);
			// 取得HttpResponse
			httpResponse = httpClient.execute(httpRequest);
			// 200表示连接成功
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				// 取得返回的字符串
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				JSONObject jo = new JSONObject(strResult);
				res = Integer.toString(jo.getInt("ret"));
				userhash = jo.getString("userhash");
				uid = jo.getString("uid");
				name = jo.getString("name");
				// checked is optional in the reply; ret, userhash, uid and name are required, and
				// a missing one throws into the catch.
				if (jo.has("checked"))
					checked = jo.getString("checked");
				// Only a full reply replaces the stored "user_id"; a failed request keeps it.
				ActivityUtils.putString(c, "user_id", uid);
			} else {

				res = "internet error";
			}
		} catch (Exception e) {

		}
		// The array is filled after the try, so partial results survive: a reply {"ret":1} with no
		// userhash gives ["", "", "", "1", ""] and leaves the stored user_id unchanged.
		userlogininfo[0] = uid;
		userlogininfo[1] = name;
		userlogininfo[2] = userhash;
		userlogininfo[3] = res;
		userlogininfo[4] = checked;
		return userlogininfo;
	}
}
