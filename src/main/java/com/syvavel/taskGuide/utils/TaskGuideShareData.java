/*
 * Stores ints in SharedPreferences, each key in its own private preferences file named after the
 * key. Both methods use TaskGuide.context, so TaskGuide.init must be called first.
 */
package com.syvavel.taskGuide.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class TaskGuideShareData {

    public static void putInt(String key, int value){
        SharedPreferences sharedPreferences = TaskGuide.context.getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt(key,value);
        // commit writes synchronously, so a following getInt sees the value.
        edit.commit();
    }

    public static int getInt(String key){
        SharedPreferences sharedPreferences = TaskGuide.context.getSharedPreferences(key, Context.MODE_PRIVATE);
        // A key that was never stored reads as 0.
        return sharedPreferences.getInt(key, 0);
    }
}
