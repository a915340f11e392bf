/*
 * Sends the app's requests to its server and passes the results on to the running screens. Each
 * instance builds its helpers and the base URL in the constructor. The Volley methods queue a POST
 * on the shared request queue and act in their listeners, while getPushCnt blocks on a future
 * until its answer arrives. Results go into ClsSetting and into the static
 * MainActivity.mainActivity, which the setLogin listeners and the permission dialog use with no
 * null check. Image uploads run on an AsyncTask that copies each picture to the cache folder,
 * posts it as multipart and then closes the album screens.
 */
package com.brivozo.cocoa_10176_580dc25e04b46;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

import volley.DnVolleyRequest;
import volley.DnVolleySingleton;

/**
 * Wraps the server calls for this app. Every request posts site_no, and all endpoints hang off
 * apiUrl, which is resolved once per instance from R.string.app_server.
 */
public class ClsApi {

    /**
     * The context must be an Activity for getAndroidData, because its error listener casts it to
     * one and finishes it.
     */
    private Context    clsApiCon       = null;
    private ClsCommon  clsCommon       = null;

    /**
     * Base for every endpoint; each path such as "/set_login.cm" is appended to it directly.
     */
    private String     apiUrl = "";

    private ClsSetting clsSetting = null;
    private ClsImageUtil imageUtil = null;

    /**
     * The helpers are created here, so every later method can rely on clsCommon, clsSetting and
     * imageUtil being non-null.
     */
    public ClsApi(Context context) {

        clsApiCon = context;
        clsCommon = new ClsCommon(clsApiCon);

        // apiUrl always starts empty, so this lookup runs on every construction.
        if("".contentEquals(apiUrl)) {
            apiUrl = clsCommon.getApiUrl(clsApiCon.getString(R.string.app_server));
        }

        if(imageUtil == null) {
            imageUtil = new ClsImageUtil(clsApiCon);
        }

        if(clsSetting == null) clsSetting     = new ClsSetting(clsApiCon);
    }

    /**
     * type picks one of three notice texts: "storage", "camera" or "location". Any other value
     * leaves msg empty, and a dialog with no text is still shown.
     */
    public void showPermissionDialog(final String[] permission, final int requestCode, String type){

        String storage  = "저장공간 접근권한 안내(선택권한)\n첨부 파일을 저장하거나 게시판 등에서 파일을 업로드 할 때 필요합니다.";
        String camera   = "카메라 접근권한 안내(선택권한)\n게시판에서 카메라에 접근하여 사진을 업로드 할 때 필요합니다.";
        String location = "위치 접근권한 안내(선택권한)\n지도에서 접근하여 위치를 확인 할 때 필요합니다.";

        String msg = "";
        if(type.equals("storage")){
            msg = storage;
        }else if(type.equals("camera")){
            msg = camera;
        }else if(type.equals("location")){
            msg = location;
        }
        // The dialog hangs off MainActivity.mainActivity, not off clsApiCon, and cannot be
        // cancelled. The permission request is made only after its single button is pressed, and
        // it carries the caller's requestCode so the result can be matched later.
        new AlertDialog.Builder(MainActivity.mainActivity).setMessage(msg).setCancelable(false).setNegativeButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions(MainActivity.mainActivity, permission, requestCode);
            }
        }).show();

    }
    /**
     * Startup fetch. A non-empty JSON object is saved whole as app data and lets MainActivity
     * continue to initMainStep2. An empty object ends the app, and a network error shows the
     * localized network_error toast and closes the calling Activity.
     */
    public void getAndroidData() {

        clsCommon.cmLog("d","start");
        String url = apiUrl + "/get_app_data.cm";


        /* POST 파라메타 시작 */
        HashMap<String, String> map = new HashMap<>();
        map.put("site_no", clsApiCon.getString(R.string.site_no));
        /* POST 파라메타 끝 */

        DnVolleyRequest request = new DnVolleyRequest(Request.Method.POST, url, map,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        MainActivity mainAct = null;

                        try {

                            mainAct = MainActivity.mainActivity;

                            if (response.length() > 0) {
                                clsCommon.cmLog("d",response.toString());
                                clsSetting.setAppData(response.toString());

                                if(mainAct != null) mainAct.initMainStep2();

                            } else {
                                clsCommon.finishApp();
                            }

                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error){

                        clsCommon.cmLog("d","ErrorListener : " + error);

                        ClsLang clsLang = new ClsLang(clsApiCon);
                        String msg = clsLang.getLang("network_error");

                        clsCommon.showToast(clsApiCon, msg);
                        ((Activity)clsApiCon).finish();
                    }
                }
        );
        DnVolleySingleton.getInstance(clsApiCon).getRequestQueue().add(request);
    }

    /**
     * The token is stored locally before the request is sent, so setLogin and getPushCnt send it
     * even if this call fails. The device fields come from clsCommon.getDeviceInfo under the keys
     * model, version, version_code and version_name. The reply is ignored and errors are only
     * logged.
     */
    public void initFcmId(String token) {

        clsSetting.setFcmId(token);

        String url = apiUrl + "/set_fcm_id.cm";

        HashMap<String, String> deviceInfo = clsCommon.getDeviceInfo();

        /* POST 파라메타 시작 */
        HashMap<String, String> map = new HashMap<>();
        map.put("site_no", clsApiCon.getString(R.string.site_no));
        map.put("fcm_id", token);
        map.put("device_model", deviceInfo.get("model"));
        map.put("device_version", deviceInfo.get("version"));
        map.put("version_code", deviceInfo.get("version_code"));
        map.put("version_name", deviceInfo.get("version_name"));
        /* POST 파라메타 끝 */
        clsCommon.cmLog("d", map.toString());

        DnVolleyRequest request = new DnVolleyRequest(Request.Method.POST, url, map,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {


                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error){

                        clsCommon.cmLog("d", error.toString());

                    }
                }
        );
        DnVolleySingleton.getInstance(clsApiCon).getRequestQueue().add(request);
    }

    /**
     * Tells the server which member is logged in on this FCM id, then copies the member number and
     * push count it returns into MainActivity. An empty reply changes nothing.
     */
    public void setLogin(int member_no) {

        String url = apiUrl + "/set_login.cm";

        /* POST 파라메타 시작 */
        HashMap<String, String> map = new HashMap<>();
        map.put("site_no", clsApiCon.getString(R.string.site_no));
        map.put("fcm_id", clsSetting.getFcmId());
        map.put("member_no", String.valueOf(member_no));
        /* POST 파라메타 끝 */

        DnVolleyRequest request = new DnVolleyRequest(Request.Method.POST, url, map,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            if (response.length() > 0) {
                                MainActivity mainAct = MainActivity.mainActivity;
                                // If the reply has member_no but no push_cnt, for example
                                // {"member_no":12}, loginMember is first set to 12.
                                // getInt("push_cnt") then throws, and the catch resets it to 0
                                // with a count of 0.
                                mainAct.loginMember = response.getInt("member_no");
                                mainAct.setPushCount(response.getInt("push_cnt") , false);
                            }

                        } catch (JSONException e) {
                            MainActivity mainAct = MainActivity.mainActivity;
                            mainAct.loginMember = 0;
                            mainAct.setPushCount(0, false);
                        }

                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error){

                        MainActivity mainAct = MainActivity.mainActivity;
                        mainAct.loginMember = 0;
                        mainAct.setPushCount(0, false);
                        clsCommon.cmLog("e", error.toString());

                    }
                }
        );
        DnVolleySingleton.getInstance(clsApiCon).getRequestQueue().add(request);
    }

    /**
     * Synchronous call: future.get() has no timeout, so it holds the calling thread until the
     * request succeeds or fails. The result is 0 on an empty reply, a missing push_cnt or any
     * caught exception.
     */
    public int getPushCnt() {

        int pushCnt = 0;

        String url = apiUrl + "/get_push_cnt.cm";


        /* POST 파라메타 시작 */
        HashMap<String, String> map = new HashMap<>();
        map.put("site_no", clsApiCon.getString(R.string.site_no));
        map.put("fcm_id", clsSetting.getFcmId());
        /* POST 파라메타 끝 */

        final RequestFuture<JSONObject> future = RequestFuture.newFuture();


        DnVolleyRequest request = new DnVolleyRequest(Request.Method.POST, url, map, future,
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error){

                        clsCommon.cmLog("e", error.toString());
                        // Passing the error on completes the future, so get() below throws
                        // ExecutionException instead of waiting forever.
                        future.onErrorResponse(error);

                    }
                }
        );

        Request<JSONObject> req  =  DnVolleySingleton.getInstance(clsApiCon).getRequestQueue().add(request);
        // Linking the queued request to the future lets a cancelled future cancel the request.
        future.setRequest(req);

        try {

            JSONObject response = future.get();

            if (response.length() > 0) {
                pushCnt = response.getInt("push_cnt");
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        clsCommon.cmLog("d", "pushCnt : " + pushCnt);


        return pushCnt;
    }

    /*  이미지 업로드 S */
    public void postImageMultiUpload(ArrayList<String> imagePath,ArrayList<String> imageFileName) {
        // An empty list starts no task. imageFileName is read by the same index, so it must hold
        // at least as many entries as imagePath.
        if(imagePath.size() > 0){
            new PostImageMultiUploadTask().execute(imagePath, imageFileName);
        }
    }


    /**
     * Uploads the images one after another on a background thread, then cleans up on the UI
     * thread.
     */
    private class PostImageMultiUploadTask extends AsyncTask<ArrayList<String>, Void, String> {

        String         unitCode = "";
        /**
         * These screen references are taken in onPreExecute, on the UI thread, before
         * doInBackground runs.
         */
        MainActivity   mainAct    = null;
        ActAlbumListSub albumListSub = null;
        /**
         * Set by any failed upload and never cleared, so one failure among many still gives one
         * toast.
         */
        boolean uploadFailed = false;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            if(mainAct == null)       mainAct       = MainActivity.mainActivity;
            if(albumListSub == null)       albumListSub       = ActAlbumListSub.albumListSubAct;

        }

        @SuppressWarnings("unchecked")
        @Override
        protected String doInBackground( ArrayList<String>... params) {

            // Only the last file's reply survives, because each loop pass overwrites it; that is
            // what gets returned.
            String result = "";

            ArrayList<String> path = params[0];
            ArrayList<String> fileName = params[1];

            if(path.size() > 0) {

                for (int i = 0; i < path.size(); i++) {

                    String src = path.get(i);
                    String name = fileName.get(i);

                    // The upload sends the copy placed in the cache folder under the given name,
                    // not the original file at src.
                    String newPath = imageUtil.copyImg(src , name, clsCommon.getCacheFolder());

                    clsCommon.cmLog("e",newPath);

                    final String imgDataArray[];

                    String postUrl  = apiUrl + "/image_upload.cm";
                    final File file = new File(newPath);

                    // A boundary built from the current time, for example "-------------" followed
                    // by the millisecond count, separates the multipart sections.
                    String boundary = "-------------" + System.currentTimeMillis();

                    final MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                    builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                    builder.setCharset(Charset.forName("UTF-8"));
                    builder.setBoundary(boundary);

                    // Add the file to be sent
                    builder.addPart("file", new FileBody(file));

                    //Create HttpClient to Send Request
                    HttpClient httpClient = new DefaultHttpClient();
                    try {

                        HttpPost postRequest = new HttpPost(postUrl);

                        postRequest.setEntity(builder.build());
                        //handling response
                        HttpResponse response = httpClient.execute(postRequest);

                        InputStream responseStream = response.getEntity().getContent();

                        BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream, "UTF-8"));
                        StringBuilder stringBuilder = new StringBuilder();
                        String line;

                        while ((line = reader.readLine()) != null) {
                            // Each line gets "\n" appended, so a reply of "a,b" becomes "a,b\n"
                            // and, after the split below, index 1 is "b\n" with the newline kept.
                            stringBuilder.append(line + "\n");
                        }
                        responseStream.close();

                        result = stringBuilder.toString();


                        if("".contentEquals(result) == false) {

                            // The server reply is split on commas. Index 0 and index 1 are passed
                            // on, so a reply without a comma is not.
                            imgDataArray = result.split(",");
                            clsCommon.cmLog("d","result : " + result);
                            if(mainAct != null && imgDataArray.length > 1) {
                                // The callback is posted to the UI thread from a separate thread,
                                // so its order relative to onPostExecute is not fixed.
                                new Thread(new Runnable() {
                                    public void run() {
                                        mainAct.runOnUiThread(new Runnable() {
                                            public void run() {
                                                clsCommon.cmLog("d", "ok");
                                                mainAct.postImageUploadComplete(imgDataArray[0], imgDataArray[1]);
                                            }
                                        });
                                    }
                                }).start();
                            }
                        }

                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                        // The failure is recorded and the loop goes on to the next file.
                        uploadFailed = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                        uploadFailed = true;
                    } finally {
                        httpClient.getConnectionManager().shutdown();
                    }
                }

            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // A single toast covers however many files failed.
            if (uploadFailed) {
                clsCommon.showToast(clsApiCon, new ClsLang(clsApiCon).getLang("network_error"));
            }

            // Both album screens are closed whether or not the uploads succeeded; the static
            // references are read again here, and either may be null.
            Activity albumList = ActAlbumList.albumListAct;
            ActAlbumListSub albumListSub = ActAlbumListSub.albumListSubAct;
            if(albumList != null) {
                albumList.finish();
            }
            if(albumListSub != null){
                albumListSub.finish();
            }
        }
    }

    /*  이미지 업로드 E */
}
