package com.norvitix.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

/**
 * 获取版本号
 */
public class VersionManager {
	
	/**
	 * @Title: getVersionName
	 * @param ct
	 * @Description: 获取版本号名称
	 */
	public static String getVersionName(Context ct){
		
		// Looks up the fixed package "com.norvitix.activity", not the package of ct.
		PackageManager packageManager = ct.getPackageManager();
		// 0代表是获取版本信息
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo("com.norvitix.activity",0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packInfo.versionName;
	}
	
	/**
	 * @Title: installApk
	 * @param file
	 * @Description: 安装
	 */
	public static void installApk(File file,Context ct) {
		  Intent intent = new Intent();
		  //执行动作
		  intent.setAction(Intent.ACTION_VIEW);
		  // NEW_TASK lets this start from a non-Activity context; the installer screen stays out
		  // of recent tasks.
		  intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK);
		  //执行的数据类型
		  intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
		  ct.startActivity(intent);
	}
	/**
	 * @param context
	 * @param packageName
	 * @Description: 卸载软件
	 */
	public static void uninstallApp(Context context, String packageName) {
		// ACTION_DELETE expects a "package:" URI naming the app to remove.
		Uri packageURI = Uri.parse("package:" + packageName);
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
		uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(uninstallIntent);
	}
}
