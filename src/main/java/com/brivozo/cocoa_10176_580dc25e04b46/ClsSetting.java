/*
 * Stores and reads device-level settings through a ClsPreferences instance built from the
 * constructor's Context. The three alarm flags are saved as the strings "Y" or "N" under the
 * "setting" group and read back with a default of "Y", so a flag that was never set counts as on.
 * App data is kept as a raw JSON string under "data" and parsed only when read. The FCM token and
 * album type are plain strings whose default is empty.
 */
package com.brivozo.cocoa_10176_580dc25e04b46;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

//기기설정에 관한 클래스
public class ClsSetting {
    private Context settingCon = null;
    private ClsPreferences preferences = null;

    /**
     * Each read and write passes this same Context to ClsPreferences along with a group name and a
     * key.
     */
    public ClsSetting(Context con) {
        this.settingCon = con;
        preferences = new ClsPreferences(settingCon);
    }

    //인앱설정 알림
    public void setUseAlarm(Boolean isUse) {
        String tmp = "Y";
        // isUse is a boxed Boolean, so passing null throws a NullPointerException when it is
        // unboxed here.
        if (!isUse) tmp = "N";

        preferences.setPreferences(settingCon, "setting", "useAlarm", tmp);
    }

    public Boolean getUseAlarm() {
        String str = preferences.getPreferences(settingCon, "setting", "useAlarm", "Y");
        // Only an exact "Y" gives true. A missing key falls back to "Y" and gives true, while "N"
        // or any other stored text gives false.
        return "Y".contentEquals(str);
    }

    //인앱설정 알림 소리
    public void setUseAlarmSound(Boolean isUse) {
        String tmp = "Y";
        if (!isUse) tmp = "N";

        preferences.setPreferences(settingCon, "setting", "useAlarmSound", tmp);
    }

    public Boolean getUseAlarmSound() {
        String str = preferences.getPreferences(settingCon, "setting", "useAlarmSound", "Y");
        return "Y".contentEquals(str);
    }

    //인앱설정 알림 진동
    public void setUseAlarmVibration(Boolean isUse) {
        String tmp = "Y";
        if (!isUse) tmp = "N";

        preferences.setPreferences(settingCon, "setting", "useAlarmVibration", tmp);
    }

    public Boolean getUseAlarmVibration() {
        String str = preferences.getPreferences(settingCon, "setting", "useAlarmVibration", "Y");
        return "Y".contentEquals(str);
    }

    //네이티브앱 데이터
    public void setAppData(String jsonData) {
        preferences.setPreferences(settingCon, "data", "appData", jsonData);
    }

    public JSONObject getAppData() {
        try {
            // When nothing is stored, the empty default is not valid JSON, so the constructor
            // throws and the catch returns null.
            String str = preferences.getPreferences(settingCon, "data", "appData", "");
            JSONObject appData = new JSONObject(str);
            // A stored "{}" parses but has no keys, so callers get null for missing, malformed and
            // empty data alike.
            if (appData.length() > 0) {
                return appData;
            } else {
                return null;
            }
        } catch (JSONException e) {
            return null;
        }
    }

    //fcm토큰 보관
    public void setFcmId(String fcmId) {
        preferences.setPreferences(settingCon, "setting", "fcmId", fcmId);
    }

    public String getFcmId() {
        return preferences.getPreferences(settingCon, "setting", "fcmId", "");
    }

    //저장된 이미지형식 얻어오기
    public void setAlbumType(String type) {
        preferences.setPreferences(settingCon, "setting", "albumType", type);
    }

    public String getAlbumType() {
        return preferences.getPreferences(settingCon, "setting", "albumType", "");
    }
}
