package com.brivozo.cocoa_10176_580dc25e04b46;

import android.content.Context;
import android.content.SharedPreferences;

public class ClsPreferences {

    private Context referencesCon = null;

    public ClsPreferences(Context con){
        if(con != null) {
            this.referencesCon = con;
        }
    }

    /* 값 저장 */
    public void setPreferences(Context con, String key, String values, String value){
        SharedPreferences sharedPreferences = con.getSharedPreferences(key, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(values, value);
        editor.apply();
    }

    /* 값 삭제 */
    public void delPreferences(Context con, String key, String values){
        SharedPreferences sharedPreferences = con.getSharedPreferences(key, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(values);
        editor.apply();
    }

    /* 값 Get */
    public String getPreferences(Context con, String key, String values, String value){
        SharedPreferences pref = con.getSharedPreferences(key, 0);
        if(!pref.contains(values)){
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(values, value);
            editor.apply();
        }
        return pref.getString(values, value);
    }

    /* 값 있는지 체크 */
    public Boolean isPreferences(Context con, String key, String values){
        SharedPreferences pref = con.getSharedPreferences(key, 0);
        return pref.contains(values);
    }


}
