/*
 * Shows the device's photo albums as a list, one row per distinct image bucket name found in
 * MediaStore. onCreate sets up the context, the language helper and the shared static reference,
 * then initSetting runs setLang, setAlbumList and setEvent in that order. setAlbumList asks
 * getAlbumList for a JSONArray and turns each of its JSON objects into a ClsAlbumListData kept in
 * listDatas, which backs the ListView adapter. Each step catches its own exceptions and shows them
 * as a Toast, so a failure in one step does not stop the steps after it.
 */
package com.brivozo.cocoa_10176_580dc25e04b46;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActAlbumList extends Activity
{
    /**
     * This holds the latest instance so that other screens can reach it. It is overwritten on each
     * create and cleared when that instance is destroyed.
     */
    public static Activity albumListAct = null;

    /**
     * Created in onCreate before initSetting; setLang looks up label text in it by resource name.
     */
    private ClsLang lang = null;
    // 사진첩 레이아웃
    private LinearLayout albumListCameraRollNavigationBar = null;
    /**
     * Looked up once in setEvent and reused if setEvent runs again.
     */
    private ImageView albumListCameraRollClose = null;

    /**
     * Always this activity; used as the Context for MediaStore queries, ClsLang, ClsCommon and
     * every Toast.
     */
    private Context albumListCon = null;

    /**
     * Filled only by setAlbumList; being final, it stays the same list object that the adapter was
     * built on.
     */
    private final List<ClsAlbumListData> listDatas = new ArrayList<>();
    private ListView listView = null;
    private ClsAlbumListAdapter adapter = null;

    /**
     * Set in onCreate; setEvent builds its own local ClsCommon rather than using this field.
     */
    private ClsCommon clsCommon = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A non-null bundle means the system is recreating this screen; it closes instead of
        // rebuilding and returns before setContentView, so none of the view lookups below run.
        if(savedInstanceState != null)
        {
            // 강제종료 후 실행시 이전 Activity 들 삭제 처리
            finish();
            return;
        }

        // Must come before initSetting, since every findViewById in setLang, setAlbumList and
        // setEvent searches this layout.
        setContentView(R.layout.act_album_list);

        try
        {
            // Context
            if(this.albumListCon == null) {this.albumListCon = this;}
            // Lang
            if(this.lang == null) {this.lang = new ClsLang(this.albumListCon);}

            // albumList Act
            ActAlbumList.albumListAct = ActAlbumList.this;

            // clsCommon
            this.clsCommon = new ClsCommon(this.albumListCon);

            // setLang, setAlbumList and setEvent each catch their own exceptions, so a failure in
            // one still lets the later ones run.
            this.initSetting();
        }
        catch (NullPointerException nPE)
        {
            Toast.makeText(this.albumListCon, "ActAlbumList onCreate NullPointerException => "+nPE.getMessage(), Toast.LENGTH_SHORT).show();
        }
        // 모든 Exception을 잡는 구문
        catch (Exception e)
        {
            Toast.makeText(this.albumListCon, "ActAlbumList onCreate Exception => "+e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void finish()
    {
        // The transition is set after super.finish, so every exit path, including the close button
        // and the restore case in onCreate, slides out to the bottom; 0 means no enter animation
        // for the screen below.
        super.finish();

        // Activity 가 종료될 때 애니메이션 설정
        overridePendingTransition(0, R.anim.anim_slide_out_bottom);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Cleared only while the static still points here, so a newer instance that already
        // replaced it keeps its reference.
        if(ActAlbumList.albumListAct == this) {ActAlbumList.albumListAct = null;}
    }

    /** 초기화 설정 */
    private void initSetting()
    {
        this.setLang();
        // albumList 셋팅
        this.setAlbumList();
        // 이벤트 처리
        this.setEvent();
    }

    /** 이벤트 처리 */
    private void setEvent()
    {
        try
        {
        	// An empty stored color falls back to red.
        	ClsCommon clsCommon = new ClsCommon(this.albumListCon);
        	// default 값 처리
        	String color_top_point = (!"".contentEquals(clsCommon.getAppDataByName("color_top_point")) ? clsCommon.getAppDataByName("color_top_point") : "#ff0000");

            if(this.albumListCameraRollNavigationBar == null)
            {
                this.albumListCameraRollNavigationBar = findViewById(R.id.album_list_camera_roll_navigation_bar);
            }
            // Color.parseColor throws IllegalArgumentException on a value it cannot parse; the
            // general catch then shows a Toast and the close button gets no filter or listener.
            this.albumListCameraRollNavigationBar.setBackgroundColor(Color.parseColor(color_top_point) );

            if(this.albumListCameraRollClose == null) {this.albumListCameraRollClose = findViewById(R.id.album_list_camera_roll_close);}

			/** 이미지 색상 변경 */
			this.albumListCameraRollClose.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#ffffff"),  Color.parseColor("#ffffff")));

            // Tapping close goes through finish, so the slide-out transition plays.
            this.albumListCameraRollClose.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // 닫기 버튼 클릭 이벤트
                    finish();
                }
            });
        }
        catch (NullPointerException nPE)
        {
            Toast.makeText(this.albumListCon, "ActAlbumList setEvent NullPointerException => "+nPE.getMessage(), Toast.LENGTH_SHORT).show();
        }
        // 모든 Exception을 잡는 구문
        catch (Exception e)
        {
            Toast.makeText(this.albumListCon, "ActAlbumList setEvent Exception => "+e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void setAlbumList()
    {
        try
        {
            // getAlbumList returns null only after showing its own Toast; then no adapter is set
            // and the list stays empty.
            JSONArray jarAlbumList =  this.getAlbumList(this.albumListCon);
            if(null != jarAlbumList)
            {
                // JSONObject 추출
                for(int i=0; i<jarAlbumList.length(); i++)
                {
                    // Wrapping each item separately means one bad entry is skipped while the rest
                    // are still added.
                    try
                    {
                        JSONObject jor = jarAlbumList.getJSONObject(i);
                        String title = jor.optString("imageListName");
                        // imageLastID was stored as a string; optLong parses numeric strings and
                        // yields 0 when the key is missing or not a number.
                        Long thumbnailId = jor.optLong("imageLastID");
                        String path = jor.optString("imageListPath");
                        String filePath = jor.optString("imageListFilePath");
                        // Also stored as a string by getAlbumList and parsed the same way, with 0
                        // as the fallback.
                        Long listFileCnt = jor.optLong("imageListFileCnt");

                        // ClsAlbumListData 생성
                        ClsAlbumListData clsAlbumListData = new ClsAlbumListData();
                        clsAlbumListData.setTitle(title);
                        clsAlbumListData.setThumbnailId(thumbnailId);
                        clsAlbumListData.setPath(path);
                        clsAlbumListData.setFilePath(filePath);
                        clsAlbumListData.setListFileCnt(listFileCnt);

                        // listDatas 셋팅
                        this.listDatas.add(clsAlbumListData);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }

                // ClsAlbumListAdapter 생성
                if(null == this.listView)
                {
                    this.listView = findViewById(R.id.album_list);
                }

                // The adapter wraps listDatas itself. Items added to that list later appear only
                // after the adapter is notified.
                if(null == this.adapter)
                {
                    this.adapter = new ClsAlbumListAdapter(ActAlbumList.this, this.listDatas);
                }
                // Called even when the array was empty, so the list is then attached but has no
                // rows.
                this.listView.setAdapter(this.adapter);
            }
        }
        catch (NullPointerException nPE)
        {
            Toast.makeText(this.albumListCon, "ActAlbumList setAlbumList NullPointerException => "+nPE.getMessage(), Toast.LENGTH_SHORT).show();
        }
        // 모든 Exception을 잡는 구문
        catch (Exception e)
        {
            Toast.makeText(this.albumListCon, "ActAlbumList setAlbumList Exception => "+e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /** 앨범 List 목록 가져오기 */
    public JSONArray getAlbumList(Context con)
    {
        try
        {
            JSONArray resultArray = new JSONArray();

            // Reads only the bucket name of every image, one row per image, so the same album name
            // repeats many times.
            String[] projection = { MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME };
            Cursor cursor = con.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
            List<String> listImage = new ArrayList<>();

            // A null cursor or zero rows returns an empty array rather than null.
            if(null != cursor && cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                while (!cursor.isAfterLast())
                {
                    // Images with a null or empty bucket name belong to no album and are skipped.
                    if(null != cursor.getString(0) && !"".contentEquals(cursor.getString(0)))
                    {
                        // The check ignores case: after "Camera" is seen, a later "camera" row
                        // counts as a duplicate and is skipped.
                        int checkCnt = 0;
                        for(int i=0; i<listImage.size(); i++)
                        {
                            String listImageName = cursor.getString(0);

                            // 같은 이름이 있을때 처리
                            if(listImage.get(i).equalsIgnoreCase(listImageName))
                            {
                                listImage.add(listImageName);
                                checkCnt += 1;
                                break;
                            }
                        }

                        // 같은 이름이 있을때 처리
                        if(checkCnt > 0)
                        {
                            // The continue bypasses the moveToNext at the bottom of the loop, so
                            // the cursor must advance here or the same row would be read forever.
                            cursor.moveToNext();
                            continue;
                        }
                        else
                        {
                            listImage.add(cursor.getString(0));
                        }

                        // Columns are read by position below: 0 is the image id, 1 is the bucket
                        // name, 2 is the image count. Reordering this array changes the meaning of
                        // every getString index. With max(DATE_TAKEN) as the one max() aggregate,
                        // SQLite takes the id from the newest image, so it becomes the thumbnail.
                        String[] projection2 =  { MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, "count(" + MediaStore.Images.Media._ID +")", "max(" + MediaStore.Images.ImageColumns.DATE_TAKEN + ")"};
                        // The match uses lower() on both sides, the same case-insensitive rule as
                        // the duplicate check.
                        Cursor albumCursor = con.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection2, "lower(" + MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + ")=?", new String[]{ cursor.getString(0).toLowerCase() }, MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");

                        // Each row of albumCursor becomes one JSON object in the result.
                        if(null != albumCursor && albumCursor.getCount() > 0)
                        {
                            albumCursor.moveToFirst();
                            while (!albumCursor.isAfterLast())
                            {
                                try
                                {
                                    JSONObject jor = new JSONObject();
                                    // Both imageListPath and imageListName get the bucket name
                                    // from column 1.
                                    jor.put("imageListPath", albumCursor.getString(1) );
                                    jor.put("imageLastID", albumCursor.getString(0) );
                                    jor.put("imageListName", albumCursor.getString(1) );
                                    jor.put("imageListFilePath", String.valueOf(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, albumCursor.getString(0))) );
                                    // Column 2 is count(_id), the number of images in this album,
                                    // stored as a string.
                                    jor.put("imageListFileCnt", albumCursor.getString(2) );

                                    resultArray.put(jor);
                                }
                                catch (JSONException e)
                                {
                                    e.printStackTrace();
                                }

                                albumCursor.moveToNext();
                            }
                        }
                        // Closed for each album before moving on, so only one album cursor is open
                        // at a time.
                        if(null != albumCursor) {albumCursor.close();}
                    }
                    cursor.moveToNext();
                }
                // Clears the names gathered during this one call.
                listImage.clear();
            }
            // The outer cursor is closed on the normal path, whether or not it had rows.
            if(null != cursor) {cursor.close();}
            return resultArray;
        }
        catch (NullPointerException nPE)
        {
            // After the Toast, control falls through to return null.
            Toast.makeText(this.albumListCon, "ActAlbumList getAlbumList NullPointerException => "+nPE.getMessage(), Toast.LENGTH_SHORT).show();
        }
        // 모든 Exception을 잡는 구문
        catch (Exception e)
        {
            Toast.makeText(this.albumListCon, "ActAlbumList getAlbumList Exception => "+e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        // Reached only when an exception was caught above.
        return null;
    }

    /** 다국어(Language) 처리 */
    private void setLang()
    {
        try
        {
            // Each name serves both as a view id name in the layout and as a key for ClsLang.
            String[] resource_string_id =
                    {
                            "album_list_camera_roll"
                    };

            // TextView 배열 생성
            TextView[] tv_num = new TextView[resource_string_id.length];
            for( int i=0; i<resource_string_id.length; i++)
            {
                // getIdentifier returns 0 when no view id has this name; findViewById then returns
                // null and setText throws a NullPointerException, caught below.
                tv_num[i] = findViewById(getResources().getIdentifier(resource_string_id[i],"id", this.albumListCon.getPackageName()));
                tv_num[i].setText(this.lang.getLang(resource_string_id[i]));
            }
        }
        catch (NullPointerException nPE)
        {
            Toast.makeText(this.albumListCon, "ActAlbumList setLang NullPointerException => "+nPE.getMessage(), Toast.LENGTH_SHORT).show();
        }
        // 모든 Exception을 잡는 구문
        catch (Exception e)
        {
            Toast.makeText(this.albumListCon, "ActAlbumList setLang Exception => "+e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
