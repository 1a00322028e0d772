/*
 * Keeps one process-wide list of live activities, plus a list of services, so the app can finish
 * every screen, finish all but one, or open the login screen from the first registered activity.
 * Activities join through addActivity and leave through removeActivity. Both lists are
 * copy-on-write, so loops that call finish() keep iterating over a snapshot even if the list
 * changes meanwhile.
 */
package com.norvitix.exception;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;

import com.norvitix.mypage.Login2Activity;
import com.norvitix.util.LogUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 应用程序Activity管理类：用于Activity管理和应用程序退出
 */
public class AppManager {
    private static AppManager instance;

    public List<Activity> activities = new CopyOnWriteArrayList<Activity>();



    private AppManager() {
    }

    /**
     * Creates the single instance on the first call and returns that same instance afterwards.
     */
    public static AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }
    /**
     * 退出应用程序
     */
    public void exitApp() {


        //关闭所有的Activity
        for (Activity activity : activities) {
            // Null entries and activities already finishing are skipped, so finish() is not called
            // on them a second time.
            if (null != activity && !activity.isFinishing()) {
                activity.finish();
            }
        }


        //关闭所有的Service
        LogUtils.log("TAG","service size: "+services.size());
        for (Service service : services) {
            LogUtils.log("ss", "service name: " + service.getClass().getName());
            service.stopSelf();
        }
        //退出应用程序
        System.exit(0);
        instance=null;
    }

    /**
     * 添加Activity
     */
    public void addActivity(Activity activity) {
        LogUtils.log("TAG", " activity: " + activity.getLocalClassName());
        // A duplicate registration is ignored, so each activity appears at most once.
        if(activities .contains(activity)) {

        }else {
            activities.add(activity);
        }
    }

    private List<Service> services = new CopyOnWriteArrayList<Service>();

    public void goToLogin() {
        // Needs at least one registered activity; on an empty list get(0) throws
        // IndexOutOfBoundsException.
        activities.get(0).startActivity(new Intent(activities.get(0), Login2Activity.class));
    }

    /**
     * 移除指定的Activity
     */
    public void removeActivity(Activity activity) {
        try {
            activities.remove(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void finishOthers(Activity activity) {

        //finish除指定Activity以外的所有Activity
        for (Activity temp : activities) {
            LogUtils.log("ss", "activity name: " + temp.getClass().getName());
            if (null != temp && !temp.isFinishing()) {
                if(temp == activity){

                }else {

                    temp.finish();
                }
            }
        }
    }
}
