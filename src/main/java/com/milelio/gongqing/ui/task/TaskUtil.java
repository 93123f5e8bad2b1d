/*
 * Keeps the task login state in the private "task_login" preferences. saveLogin stores the id, the
 * password, the save time and a logged-in flag. isLogin reads only that flag, and keepLogin checks
 * whether the saved time is still within FusionCode.KEEP_LOGIN_TIME. loginOut resets all four
 * values and also clears the data held by MeetMenuLogic.
 */
package com.milelio.gongqing.ui.task;

import android.content.Context;
import android.content.SharedPreferences;

import com.milelio.gongqing.FusionCode;
import com.milelio.gongqing.bean.Task;
import com.milelio.gongqing.db.logic.MeetMenuLogic;

public class TaskUtil {

    public static void saveLogin(Task task, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("task_login",
                context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("id", task.id);
        editor.putString("password", task.password);
        // This timestamp is what keepLogin measures the keep-login window from.
        editor.putLong("time", System.currentTimeMillis());
        editor.putBoolean("logined", true);
        // commit writes synchronously, so a later isLogin or keepLogin reads the new values.
        editor.commit();
    }

    public static boolean isLogin(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("task_login",
                context.MODE_PRIVATE);
        return prefs.getBoolean("logined", false);
    }

    public static void loginOut(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("task_login",
                context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("id", "");
        editor.remove("password");
        // A time of 0 makes keepLogin compare KEEP_LOGIN_TIME alone against the current time.
        editor.putLong("time", 0);
        editor.putBoolean("logined", false);
        editor.commit();
        MeetMenuLogic.getInstance(context).clearData();
    }

    public static boolean keepLogin(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("task_login",
                context.MODE_PRIVATE);
        long time = prefs.getLong("time", 0);
        long currentTime = System.currentTimeMillis();
        // With a save time T, this stays true until the current time reaches T + KEEP_LOGIN_TIME;
        // it does not check the logged-in flag.
        return time + FusionCode.KEEP_LOGIN_TIME > currentTime;
    }

}
