/*
 * Looks up translated UI strings by key. Each string is read from a resource whose name is the
 * upper-cased language code from R.string.lang, an underscore and the key. The strings are
 * gathered into one JSON object and cached in SharedPreferences, so later instances reuse the
 * cache instead of reading resources.
 */
package com.brivozo.cocoa_10176_580dc25e04b46;

import android.content.Context;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ClsLang {

    /**
     * Name of the SharedPreferences file. The JSON is also stored inside it under the key
     * langData.
     */
    private String sharedPre = "langData";
    private Context langCon = null;
    private JSONObject langData = null;

    private String data = "";
    private String[] langArray = null;

    public ClsLang(Context con){
        this.langCon = con;
        setLang(false);
    }

    /**
     * With renew true the stored JSON is ignored and rebuilt from resources. With false it is
     * rebuilt only when nothing is stored.
     */
    private void setLang(Boolean renew){
        ClsPreferences clsPreferences = new ClsPreferences(langCon);

        data = renew ? "" : clsPreferences.getPreferences(langCon,
                sharedPre,
                "langData",
                "");

        // 번역이 필요한 문자열 키값 관리
        String[] paramData = {"back_finsh_msg", "frag_btn_text_home","frag_btn_text_real_article",
                              "frag_btn_text_board_list","frag_btn_text_alarm", "dialog_cancel",
                              "dialog_confirm", "network_error", "network_status_check",
                              "network_status_restart", "network_status_end", "push_notification_pull",
                              "push_offscreen_open", "push_offscreen_close", "push_notification_more",
                              "album_list_camera_roll", "album_list_sub_back" , "custom_select_album_text",
                              "custom_select_camera_text" , "max_upload_cnt" , "is_photo_save" ,
                              "photo_save_complete" , "album_list_sub_upload_bnt"};

        langArray = paramData;

        try {
            if("".contentEquals(data)){ // 저장된 문자열 데이터가 없다면 리소스에서 새로 만든다
                langData = new JSONObject();

                String lang = langCon.getString(R.string.lang).toUpperCase(Locale.getDefault());
                for(String value : paramData) {
                    // For example, if R.string.lang is ko, the key dialog_cancel reads the
                    // resource KO_dialog_cancel.
                    String newStr = langCon.getString(langCon.getResources().getIdentifier(lang+"_"+value, "string", langCon.getPackageName()));
                    langData.put(value, newStr);
                }

                data = langData.toString();
                clsPreferences.setPreferences(langCon, sharedPre, "langData", data);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getLang(String key){
        try {
            if("".contentEquals(data)){ // 문자열 데이터가 없다면 새로 만든다
                setLang(true);
            }
            // The JSON is parsed again on every call, so each lookup reflects the latest stored
            // data.
            langData = new JSONObject(data);

            // A cache with fewer entries than langArray, such as 22 against the current 23 keys,
            // is rebuilt from resources.
            if(langArray.length > langData.length()){
                setLang(true);
            }
            // An absent key throws JSONException, which falls through to the empty string.
            return langData.getString(key);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }
}
