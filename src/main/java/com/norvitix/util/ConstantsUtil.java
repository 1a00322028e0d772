/*
 * Holds app-wide constants read by other classes: server and image base addresses, protocol type
 * numbers for register, login, upload and profile update, local storage paths, request codes for
 * the avatar camera, gallery and crop steps, third-party login settings, and download result
 * codes. The local image and APK paths are built from StorageUtil.getSdCardPath() once, when the
 * class is first initialised.
 */
package com.norvitix.util;

/**
 * 常量类
 * **/

public class ConstantsUtil {
	
	
	/**
	 * 服务器地址
	 * **/
	public static final String SERVER_URL = "http://www.autoview.example/";

	/**
	 * 系列封面图片地址
	 * **/
	public static final String SERVER_IMG_COVER_URL = "http://img.autoview.example/file/a/carcover/";
	
	
	/**
	 * 品牌标识图片地址
	 * **/
	public static final String SERVER_IMG_LOGO_URL = "http://img.autoview.example/file/a/carlogo/";
	
	/**
	 * 服务器图片地址
	 * **/
	public static final String SERVER_IMG_URL = "http://img.autoview.example/file/a/";

	
	public static final Integer SERVER_TIME_NUM = 60;
	
	/**
	 * 注册协议版本号
	 * **/
	public static final Integer SERVER_REGISTE_TYPE = 100;
	
	/**
	 * 登陆协议版本号
	 * **/
	public static final Integer SERVER_LOGIN_TYPE = 101;

	/**
	 * 上传图片时的协议版本号
	 * **/
	public static Integer UPLOAD_IMAGE_TYPE = 7;
	
	/**
	 * 修改资料协议版本号
	 * **/
	public static final Integer UPDATE_PROFILE_TYPE = 114;
	
	/**
	 * 图片本地存储路径
	 * **/
	public static String LOCAL_IMAGE_PATH = StorageUtil.getSdCardPath()+"/norvitix/image/";

	/**
	 * apk 本地存储路径
	 * **/
	public static String LOCAL_APK_PATH = StorageUtil.getSdCardPath()+"/norvitix/norvitix.apk";
	
	/**
	 * 上传头像时，照相机返回图片
	 * **/
	public static final int REQUESTCODE_UPLOADAVATAR_CAMERA = 1;

	/**
	 * 上传头像时，本地图片返回
	 * **/
	public static final int REQUESTCODE_UPLOADAVATAR_LOCATION = 2;

	/**
	 * 上传图片 裁剪图片返回码
	 * **/
	public static final int REQUESTCODE_UPLOADAVATAR_CROP = 3;

	/**
	 * QQ 登录注册 code
	 * **/
	public static final String QQ_LOGIN_APPID = "YOUR_QQ_APP_ID";	

	/**
	 * 新浪微博SCOPE， 应用申请的高级权限
	 */
	public static final String SINA_SCOPE = 
			"email,direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,"
			+ "statuses_to_me_read,follow_app_official_microblog,"
			+ "invitation_write";
	/**
	 * 第三方授权登录重定向页面 ，应用创建时填写
	 * **/
	public static final String SINA_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";	




	/**
	 * APP_KEY 应用创建时申请
	 */
	public static final String SINA_APP_KEY = "YOUR_SINA_APP_KEY";	


	/**
	 * 下载图片结果码
	 * **/
	public static final int DOWNLOAD_FAIL = -2000;
	
	/**
	 * The three download result codes are distinct values, so a handler can tell failure, success
	 * and in-progress apart by exact equality.
	 */
	public static final int DOWNLOAD_SUCCESS = 2000;

	/**
	 * Marks a download still in progress.
	 */
	public static final int DOWNLOADING = 2222;
	
}
