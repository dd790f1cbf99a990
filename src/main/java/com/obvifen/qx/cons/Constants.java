/*
 * Central static configuration: server base addresses, relative endpoint paths, local storage
 * folders, and shared numeric codes and sizes. Most members are compile-time constants, but
 * serverUrl, DEBUG, detecTime, sdpath, screenWidth and screenHeight are mutable statics shared
 * across the process. The storage paths are built once, in declaration order, when the class
 * initializes. Endpoint paths are relative and start with a slash, so appending one to a base
 * address gives a full address.
 */
package com.obvifen.qx.cons;

import android.os.Environment;

public class Constants {
	/**
	 * A second base address kept alongside the default; nothing in this class selects it.
	 */
	public final static String serverUrl_HanDan = "http://www.appserver.example/city/handan";
	public static final String defaultserverUrl = "http://www.appserver.example/o2o";

	/**
	 * Starts at defaultserverUrl. Because it is not final, reassigning it affects every later
	 * read, while strings already built from it keep the old base.
	 */
	public static String serverUrl = defaultserverUrl;

	public static final String serverUrlwithnohttp = "www.appserver.example/o2o";

	/**
	 * Relative paths that follow a base address: defaultserverUrl + jsonapi ends in
	 * /o2o/unit_api.php, with the leading slash supplying the separator.
	 */
	public static final String jsonapi = "/unit_api.php";
	public static final String search_api = "/unit_seek_api.php";
	public static final String unit_detail_api = "/unit_api_detail.php";
	public static final String tele_point = "/dianxinjf_list_api.php";
	public static final String tele_point2 = "/dianxinjf_list_api2.php";
	public static final String tele_sort_list = "/cut_class_api.php";
	public static final String tele_spend_point = "/dianxinjf_api.php";
	public static final String tele_getcode = "/dianxinjf_getcode.php";
	public static final String tele_event_data = "/dianxin.php";
	public static final String tele_event_baoming = "/dianxin_get.php";
	public static final String grid_people = "/life_wap.php";
	public static final String school_list_api = "/userinfo_school_get_api.php";

	public static final String messageapi = "/al_list_api.php";// 消息列表
	public static final String huodongapi = "/party_list_api.php";// 活动列表
	public static final String newsapi = "/news_list_api2.php";// 资讯列表
	public static final String commentapi = "/comment_list_api.php";// 评论列表
	public static final String feedback = "/comment_feedback_post_api.php";
	public static final String favsave = "/unit_go_api.php";// 收藏
	public static final String sendstatic = "/log_pv_api.php";// 统计
	public static final String upload_errorlog_url = "/fc_log_api.php";// 上传错误报告

	public static final String upload_userhead_url = "/userinfo_face_set_api.php";// 修改头像
	public static final String user_simple_api = "/user_marks_api.php";// 用户简述
	/**
	 * Same path as msg_send_read, so both constants reach one endpoint.
	 */
	public static final String task1 = "/alert_user_api.php";// 消息提示
	public static final String user_changepw = "/user_pwd_api.php";// 修改密码
	public static final String user_game_point_api = "/user_game_marks_api.php";
	public static final String user_mygold = "/user_gold.php";

	public static final String user_party = "/party_user_api.php";// 我发起/参加的活动
	public static final String user_collection = "/unit_user_api.php";// 我收藏的店铺/活动

	public static final String party_people = "/party_gouser_api.php";// 参加活动的人
	public static final String edit_user_info = "/userinfo_set_api.php";// 修改个人资料

	public static final String user_detail_api = "/userinfo_get_api.php";// 获取用户资料

	public static final String reg_getcode = "/user_api_tel.php";// 获取验证码

	public static final String party_detail_api = "/party_detail_api.php";// 活动详情
	public static final String partypostapi = "/party_post_api.php";// 发起活动
	public static final String party_attend = "/party_go_api.php";// 参加活动
	public static final String news_top = "/news_list_top_api.php";
	public static final String getNews = "/news_get_class_api.php";

	public static final String getad = "/ad_index_api.php";
	public static final String gethdad = "/ad_huodong_api.php";
	public static final String getSortad = "/sort_banner_api.php";
	public static final String splash_ad = "/ad_flash_api.php";
	public static final String tele_ad_bar = "/tele_adbar_api.php";
	public static final String tele_sub_adbar = "";

	public static final String getsort = "/sort_api.php";
	public static final String getsort2 = "/unit_class_api.php";
	public static final String cutdetail = "/cut_detail_api.php";// 店铺折扣详情
	public static final String dislistapi = "/cut_list_api23.php";// 折扣api
	public static final String cutbuyapi = "/cut_buy_api.php";// 折扣礼包购买
	public static final String cutgoapi = "/cut_go_api.php";// 折扣赠品兑换
	public static final String mydiscountlist = "/cut_user_api.php";// 折扣活动
	public static final String mydiscountlist2 = "/cut_user_shop_api.php";// 折扣排名
	public static final String mydiscountDetail = "/cut_user_shop_detail_api.php";// 折扣详情

	public static final String pushnews = "/alert_api.php";
	public static final String sharelink = "/download.php";

	public static final String gamewap = "/game_wap.php";
	public static final String gamead = "/ad_game_api.php";
	public static final String gameStore = "/game_store.php";
	public static final String gametoplist = "/game_rank_wap.php";
	public static final String gameintro = "/game_readme.php";
	public static final String gameapi = "/game_go_api.php";
	public static final String game_publicinfo = "/game_public_info_api.php";
	public static final String gameroom = "/game_room_api.php";
	public static final String updatehome = "/update_homepage.php";// 获取活动和商家接口
	public static final String user_myjq = "/game_userlog_wap.php";// 游戏送券

	public static final String msg_send_read = "/alert_user_api.php";// 消息阅读发送确认

	public static final String has_new = "/al_list_new_api.php";// 消息列表

	public static final String newversion = "/update.php";// 检查新版本

	/**
	 * Not final, so it can be switched at runtime; starts true.
	 */
	public static boolean DEBUG = true;
	/**
	 * 5 * 60 * 1000 = 300000; a non-final static that code can change at runtime.
	 */
	public static int detecTime = 5 * 60 * 1000;

	public static final String INTERNET_ERROR = "internet error";

	/**
	 * Evaluated once at class initialization. It must stay declared above PIC_FILE_DIR, because
	 * Java rejects a forward reference in that initializer and the paths below depend on its
	 * value.
	 */
	public static String sdpath = Environment
			.getExternalStorageDirectory().toString();

	/**
	 * Built from sdpath at class load. If sdpath is /sd, this is /sd/.quxiang/ and APK_FOLDER is
	 * /sd/.quxiang/apks/, and later changes to sdpath leave them unchanged. The trailing slash
	 * lets names be appended directly.
	 */
	public final static String PIC_FILE_DIR = sdpath + "/" + ".quxiang/";
	public final static String PIC_FILE_NOMEDIA = PIC_FILE_DIR + ".nomedia/";
	public final static String APK_FOLDER = PIC_FILE_DIR + "apks/";
	/**
	 * A fixed absolute path, not derived from sdpath, so it does not follow the detected storage
	 * directory.
	 */
	public final static String PIC_FILE_DIR_OLD = "/mnt/sdcard/quxiang/";

	/**
	 * PIC_FILE_DIR followed by temp.jpg; with the example above it is /sd/.quxiang/temp.jpg.
	 */
	public final static String PHTOT_TEMP_ROUTE = PIC_FILE_DIR + "temp.jpg";
	public final static String imgfolder = "/";

	/**
	 * The two values differ, so code receiving one can tell camera from gallery.
	 */
	public static final int GET_PHOTO_BY_CAMERA = 100;
	public static final int GET_PHOTO_BY_GALLERY = 200;

	public static final int RESULT_LIST_IMG_WIDTH = 100;
	public static final int RESULT_LIST_IMG_HEIGHT = 100;

	/**
	 * Same value as IMG_HEAD_MEDIUM, but a separate constant, so changing one does not change the
	 * other.
	 */
	public static final int COMMENT_LIST_HEAD = 104;
	public static final int COMMENT_LIST_IMG = 50;

	public static final int IMG_HEAD_MEDIUM = 104;

	public static final int STORE_ADDRESS_ZOOM = 15;

	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	public static final String APP_KEY = "YOUR_APP_KEY";
	public static final int defautlImgSize = 10000;
	/**
	 * Not final and not set here, so both read as 0 until some code assigns them.
	 */
	public static int screenWidth;
	public static int screenHeight;
	public static final int RESULT_CODE_LOGIN = 3;

	/**
	 * Absolute addresses not built from serverUrl, so switching serverUrl does not move them.
	 */
	public static final String wapguide = "http://appserver.example/wap/setting/help.html";
	public static final String wapabout = "http://appserver.example/wap/setting/about.html";
}
