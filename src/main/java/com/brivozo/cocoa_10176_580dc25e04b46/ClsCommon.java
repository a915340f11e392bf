/*
 * Collects helpers that the app's screens share. These include logging tagged with the caller's
 * class, method and line, one custom toast reused across calls, activity navigation with slide
 * animations, and lookups in the settings JSON kept by ClsSetting. It also reports network state
 * and device data, sends launcher badge broadcasts, offers a camera-or-album picker, saves
 * downloaded images to the gallery through the Volley queue, and clears WebView cookies. Each
 * instance keeps the context it was built with, a media scanner connection and the camera output
 * Uri set by the picker. The toast and its view are static, so every instance shares them.
 */
package com.brivozo.cocoa_10176_580dc25e04b46;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import volley.DnVolleySingleton;

/**
     * 공통함수 저장용 클래스
     */

public class ClsCommon {
    /**
     * Context given to the constructor; used for system services, settings, file paths, media
     * scanning and the Volley queue.
     */
    private Context clsCon = null;
    private ClsSetting clsSetting = null;
    /**
     * Connected in mediaScan and disconnected in that scan's completion callback.
     */
    public MediaScannerConnection mediaScanner = null;
    /**
     * Holds a file Uri in the cache folder; the camera choice in showSelCameraAlbumDialog sets it,
     * and it stays null until then.
     */
    public Uri mImageCaptureUri = null;
    /**
     * Taken once in the constructor and used by clearWebData.
     */
    CookieManager cookieManager = null;

    public ClsCommon(Context con){

        clsCon = con ;
        clsSetting= new ClsSetting(clsCon) ;
        if (mediaScanner == null) {
            mediaScanner = new MediaScannerConnection(clsCon, null);
        }
        cookieManager = CookieManager.getInstance() ;
    }
    /**
     * 콘솔에 로그 생성
     *
     * @param logKind : 로그 분류(d, e, w, i, v)
     * @param logMsg  : 로그 메시지
     */
    public void cmLog(String logKind, String logMsg) {

        // Frame 3 is used as the caller of cmLog, since the lower frames belong to the stack-trace
        // call itself and to cmLog.
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        String className = stackTrace[3].getClassName();
        // Keeps the text after the last dot, so "com.a.MainActivity" becomes "MainActivity"; with
        // no dot, lastIndexOf gives -1 and the whole name is kept.
        String simpleClassName = className.substring(className.lastIndexOf(".") + 1);
        String methodName = Thread.currentThread().getStackTrace()[3].getMethodName();
        int lineNumber = Thread.currentThread().getStackTrace()[3].getLineNumber();

        switch (logKind) {
            case "d":
                Log.d("cocoa", "[" + simpleClassName + "." + methodName
                        + "():" + lineNumber + "]" + logMsg);
                break;
            case "e":
                Log.e("cocoa", "[" + simpleClassName + "." + methodName
                        + "():" + lineNumber + "]" + logMsg);
                break;
            case "i":
                Log.i("cocoa", "[" + simpleClassName + "." + methodName
                        + "():" + lineNumber + "]" + logMsg);
                break;
            case "v":
                Log.v("cocoa", "[" + simpleClassName + "." + methodName
                        + "():" + lineNumber + "]" + logMsg);
                break;
            case "w":
                Log.w("cocoa", "[" + simpleClassName + "." + methodName
                        + "():" + lineNumber + "]" + logMsg);
                break;
            default:
                break;
        }

    }
//  ################### 커스텀 Toast ###################
    private static Toast toast;
    /**
     * Inflated once and attached to the shared toast; each call only swaps its text.
     */
    private static View layout;
    /**
     * Must run on a thread with a Looper, because it creates a Toast; showToastThread posts the
     * same steps to the main thread. A second call replaces the text of the same toast instead of
     * queuing a new one.
     */
    public void showToast(final Context con, final String msg){
        // Toast and view are built from the application context so the shared toast does not hold
        // on to the activity that first asked for it.
        if (toast == null) {
            toast = new Toast(con.getApplicationContext());
            toast.setGravity(Gravity.BOTTOM,0,200);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        // The toast is created first within the same call, so the view is always attached to it.
        if (layout == null) {
            LayoutInflater inflater = (LayoutInflater) con.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layout = inflater.inflate(R.layout.custom_toast, null, false);
            toast.setView(layout);
        }
        ((TextView) layout.findViewById(R.id.toast_text)).setText(msg);
        toast.show();

    }
    /**
     * Repeats showToast's steps inside a Runnable on the main looper and uses the same static
     * toast and view.
     */
    public void showToastThread(final Context con, final String msg){
        // The toast is shown on the main thread, whatever thread calls this.
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            public void run() {
                if (toast == null) {
                    toast = new Toast(con.getApplicationContext());
                    toast.setGravity(Gravity.BOTTOM,0,200);
                    toast.setDuration(Toast.LENGTH_SHORT);
                }
                if (layout == null) {
                    LayoutInflater inflater = (LayoutInflater) con.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    layout = inflater.inflate(R.layout.custom_toast, null, false);
                    toast.setView(layout);
                }
                ((TextView) layout.findViewById(R.id.toast_text)).setText(msg);
                toast.show();

            }
        });
    }

    /**
     * Starts cls with no extras; the new screen slides in from the bottom while the current one
     * holds.
     */
    public void moveActivity(Activity con, Class cls){
        Intent in = new Intent(con,cls);
        con.startActivity(in);
        con.overridePendingTransition(R.anim.anim_slide_in_bottom, R.anim.anim_hold);
    }
    /**
     * Each map entry becomes a String extra; a null map throws NullPointerException at entrySet.
     */
    public void moveActivityDatas(Activity con, Class cls, HashMap<String, String> datas){
        Intent intent = new Intent(con, cls);
        for (Map.Entry<String, String> entry : datas.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        con.startActivity(intent);
        con.overridePendingTransition(R.anim.anim_slide_in_bottom, R.anim.anim_hold);
    }

    /**
     * Only the exact text "real" selects the production URL; any other non-null value selects the
     * development URL, and null throws from contentEquals.
     */
    public String getApiUrl(String server) {
        String api_url = "" ;
        if( "real".contentEquals(server)){
            api_url = "https://api.service.example/api/android/v2"; // 운영버전
        }else {
            api_url = "http://test.service.example/api/android/v2"; // 개발버전
        }
        return api_url;
    }
    /**
     * Returns true when the Wi-Fi or mobile network reports connected; other network types are not
     * checked.
     */
    public Boolean getNetworkConnectionStatus() {
        ConnectivityManager cm = (ConnectivityManager) clsCon.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isWifiConn = wifi != null && wifi.isConnected();
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        boolean isMobileConn = mobile != null && mobile.isConnected();
        return isWifiConn || isMobileConn;
    }
    /**
     * Works through the static MainActivity reference and does nothing when it is unset.
     */
    public void finishApp(){
        if(MainActivity.mainActivity !=null ){
            MainActivity.mainActivity.finish();
        }
    }
    /**
     * Returns "" when the settings JSON is null, when the key is missing or JSON null, or when
     * reading it throws JSONException.
     */
    public String getAppDataByName(String keyName){
        String strReturn = "";
        try {
            JSONObject joApp = clsSetting.getAppData();
            if(joApp!=null){
                if(!joApp.isNull(keyName)){
                    strReturn   =   joApp.getString(keyName);
                }
            }
        } catch ( JSONException e) {
        }
        return strReturn;

    }
    /**
     * domain_list must hold a JSON array string; when it is missing, "" fails to parse and the
     * result is false. The match is a substring test, so "m.example.com" matches the entry
     * "example.com". The loop keeps going after a match.
     */
    public Boolean checkPrivateDomain(String currentDomain){
        Boolean blnReturn = false;

        try {
            String strDomains = getAppDataByName("domain_list");
            JSONArray jaList = new JSONArray(strDomains);
            for(int i = 0 ; i < jaList.length() ; i++){
                String privateDomain = jaList.getString(i);
                cmLog("d","privateDomain : "+privateDomain +" / currentDomain : " + currentDomain);
                if(currentDomain.contains(privateDomain)){
                    blnReturn = true;
                }
            }
        } catch (JSONException e) {
        }
        return blnReturn;
    }
    /**
     * Collects the model, the SDK level, and this package's version code and name into one map of
     * strings.
     */
    public HashMap<String,String> getDeviceInfo(){
        PackageInfo packageInfo = null;
        try {
            packageInfo = clsCon.getPackageManager().getPackageInfo(clsCon.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        HashMap<String,String> hmInfo = new HashMap<>();
        hmInfo.put("model",android.os.Build.MODEL);                                // 모델
        hmInfo.put("version",String.valueOf(android.os.Build.VERSION.SDK_INT));    // OS 버전
        hmInfo.put("version_code",String.valueOf(packageInfo.versionCode));            // 버전 코드
        hmInfo.put("version_name", packageInfo.versionName);                    // 버전 이름

        return hmInfo;
    }
    /**
     * Sent as a plain broadcast, so only receivers registered for this action react.
     */
    public void updateIconBadge(Context context, int notiCnt) {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", notiCnt);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", getLauncherClassName(context));
        context.sendBroadcast(intent);
    }
    /**
     * Returns the first launcher activity that the package manager lists for this package, or ""
     * when it lists none.
     */
    private String getLauncherClassName(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(context.getPackageName());
        List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(intent, 0);
        if (resolveInfoList != null && resolveInfoList.size() > 0) {
            ResolveInfo resolveInfo = resolveInfoList.get(0);
            return resolveInfo.activityInfo.name;
        }
        return "";
    }
    /**
     * The static scanFile call is made after connecting the shared scanner; the callback logs the
     * scanned path and its content Uri, then disconnects.
     */
    public void mediaScan(final File savedFile) {
        mediaScanner.connect();
        MediaScannerConnection.scanFile(clsCon, new String[] {
                        savedFile.toString()
                },
                null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {

                        cmLog("d","Scanned " + path);
                        cmLog("d","-> uri=" + uri);
                        mediaScanner.disconnect();

                    }
                });
    }
    /**
     * The camera output file is placed in this app-private cache directory.
     */
    public String getCacheFolder() {
        return clsCon.getCacheDir().getAbsolutePath();
    }
    /**
     * Saves uploadType in settings before building the dialog. The dialog ignores the back key and
     * outside touches, so it closes only when the user picks one of the two options.
     */
    public void showSelCameraAlbumDialog(final Activity act, String uploadType) {

        new ClsSetting(clsCon).setAlbumType(uploadType);

        final Dialog dialog = new Dialog(act);
        LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.custom_select_camera_album, new RelativeLayout(act), false);

        LinearLayout custom_select_album_layout = v.findViewById(R.id.custom_select_album);
        TextView custom_select_album_text = v.findViewById(R.id.custom_select_album_text);
        LinearLayout custom_select_camera_layout = v.findViewById(R.id.custom_select_camera);
        TextView custom_select_camera_text = v.findViewById(R.id.custom_select_camera_text);

        ClsLang clsLang = new ClsLang(act);
        custom_select_album_text.setText(clsLang.getLang("custom_select_album_text"));
        custom_select_camera_text.setText(clsLang.getLang("custom_select_camera_text"));

        custom_select_album_layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                dialog.dismiss();
                moveActivity(act, ActAlbumList.class);
                act.overridePendingTransition(R.anim.anim_slide_in_bottom, R.anim.anim_hold);
            }
        });
        custom_select_camera_layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                dialog.dismiss();

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The name is "dn_" plus yyyyMMdd_HHmmss plus ".jpg", so two photos taken in the
                // same second get the same name.
                String date = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                String fileName = "dn_" + date + ".jpg";
                mImageCaptureUri = Uri.fromFile(new File(getCacheFolder(), fileName));
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                                FileProvider.getUriForFile(act, act.getPackageName() + ".provider", new File(getCacheFolder(), fileName)) :
                                mImageCaptureUri);
                // The camera result comes back to act's onActivityResult with request code 100.
                act.startActivityForResult(intent, 100);
            }
        });

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(v);

        dialog.show();
    }
    /**
     * Writes the image as a plain file under the public DCIM/camera folder. Max width and height 0
     * tell Volley not to scale the bitmap, and with no error listener a failed download is silent.
     */
    public void imgDownload(String imgUrl,final String fileName) {

        ImageRequest imageRequest = new ImageRequest(
                imgUrl,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        String mStorageFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/camera/";
                        String path = mStorageFolder + fileName;
                        File dir = new File(mStorageFolder);
                        // Creates any missing folders; a file with the same name is overwritten by
                        // the stream below.
                        if(!dir.exists()) {
                            dir.mkdirs();
                        }
                        File savedFile = new File(path);
                        try {
                            FileOutputStream out = new FileOutputStream(savedFile);
                            response.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            out.close();
                            // Scanning registers the new file with the media store so gallery apps
                            // list it.
                            mediaScan(savedFile);

                            ClsLang clsLang = new ClsLang(clsCon);
                            showToast(clsCon, clsLang.getLang("photo_save_complete"));

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                },
                0,
                0,
                null,
                null);
        DnVolleySingleton.getInstance(clsCon).getRequestQueue().add(imageRequest);
    }
    /**
     * Writes through MediaStore into Pictures/ instead of a raw path. The row is inserted with
     * IS_PENDING 1, so other apps skip it while the bytes are written. Clearing IS_PENDING then
     * publishes it.
     */
    public void imgDownloadAfterQ(String imgUrl,final String fileName) {

        ImageRequest imageRequest = new ImageRequest(
                imgUrl,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {

                        // Image Metadata 생성.
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName);// 파일이름
                        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");// 파일 형식
                        values.put(MediaStore.Audio.AudioColumns.RELATIVE_PATH,Environment.DIRECTORY_PICTURES +"/");   // 경로
                        values.put(MediaStore.Audio.AudioColumns.IS_PENDING,1);                         // is_pending은 현재 점유중인지 확인하는 값, 0일 때 다른곳에서 사용가능.

                        ContentResolver contentResolver = clsCon.getContentResolver();
                        // If insert returns null, requireNonNull below throws
                        // NullPointerException, which neither IOException handler catches.
                        Uri item = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);    // 생성한 metadata를 Media.EXTERNAL_CONTENT_URI에 등록 후 경로를 item에 담는다(현재 is_pending 1 상태)

                        // OutputStream 열기
                        OutputStream outputStream = null;
                        try {
                            outputStream = contentResolver.openOutputStream(Objects.requireNonNull(item));
                            response.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                            Objects.requireNonNull(outputStream);
                            outputStream.close();
                            // IS_PENDING 상태 변경(수정)
                            values.clear();
                            // Setting IS_PENDING back to 0 makes the finished image visible to
                            // other apps.
                            values.put(MediaStore.Audio.AudioColumns.IS_PENDING, 0);
                            contentResolver.update(item, values, null, null);

                            ClsLang clsLang = new ClsLang(clsCon);
                            showToast(clsCon, clsLang.getLang("photo_save_complete"));

                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            // FileNotFoundException is an IOException, so both handlers remove the
                            // pending row in the same way.
                            contentResolver.delete(item, null, null); // 저장하지 못한 항목은 지운다
                        } catch (IOException e) {
                            e.printStackTrace();
                            contentResolver.delete(item, null, null);
                        }
                    }
                },
                0,
                0,
                null,
                null);
        DnVolleySingleton.getInstance(clsCon).getRequestQueue().add(imageRequest);
    }



    /**
     * On API 21+, all cookies are removed asynchronously (the callback only logs), cookie
     * accepting is switched back on, and the store is flushed. Older versions use the synchronous
     * session and all-cookie removal.
     */
    public void clearWebData() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean aBoolean) {
                    cmLog("d","removeSessionCookies");
                }
            });
            cookieManager.setAcceptCookie(true);
            CookieManager.getInstance().flush();
        } else {
            cookieManager.setAcceptCookie(true);
            cookieManager.removeSessionCookie();
            cookieManager.removeAllCookie();
        }
    }


    /**
     * Opens NewWebView with the page in the "url" extra, sliding in from the top.
     */
    public void showNewWebView(Activity act,String webUrl){
        Intent intent = new Intent(act, NewWebView.class);
        intent.putExtra("url", webUrl);
        act.startActivity(intent);
        act.overridePendingTransition(R.anim.anim_slide_in_top, R.anim.anim_hold);

    }


}
