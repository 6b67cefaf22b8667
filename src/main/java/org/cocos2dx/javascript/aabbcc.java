package org.cocos2dx.javascript;

import android.content.Context;

/** The first-open flag, kept in the app's SharedPreferences: "0" until the user accepted. */
public class aabbcc {

    static String get_first_open_flag(Context context){
        return context.getSharedPreferences("aabbcc", Context.MODE_PRIVATE).getString("first_open_flag", "0");
    }

    static void set_first_open_flag(Context context){
        context.getSharedPreferences("aabbcc", Context.MODE_PRIVATE).edit().putString("first_open_flag", "1").commit();
    }
}
