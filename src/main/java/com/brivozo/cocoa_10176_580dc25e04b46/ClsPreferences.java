/*
 * Thin wrapper over private SharedPreferences that hold string values. Each method takes the
 * context and file name, so one instance can reach any file. Writes use apply, which updates
 * memory at once and saves to disk in the background.
 */
package com.brivozo.cocoa_10176_580dc25e04b46;

import android.content.Context;
import android.content.SharedPreferences;

public class ClsPreferences {

    private Context preferencesCon = null;

    public ClsPreferences(Context con){
        if(con != null) {
            this.preferencesCon = con;
        }
    }

    /* 값 저장 */
    public void setPreferences(Context con, String name, String key, String value){
        SharedPreferences sharedPreferences = con.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /* 값 삭제 */
    public void delPreferences(Context con, String name, String key){
        SharedPreferences sharedPreferences = con.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        editor.apply();
    }

    /* 값 Get */
    public String getPreferences(Context con, String name, String key, String value){
        SharedPreferences pref = con.getSharedPreferences(name, Context.MODE_PRIVATE);
        // A missing key is first written with the default, so after this call isPreferences
        // reports true for it.
        if(!pref.contains(key)){
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(key, value);
            editor.apply();
        }
        return pref.getString(key, value);
    }

    /* 값 있는지 체크 */
    public Boolean isPreferences(Context con, String name, String key){
        SharedPreferences pref = con.getSharedPreferences(name, Context.MODE_PRIVATE);
        return pref.contains(key);
    }


}
