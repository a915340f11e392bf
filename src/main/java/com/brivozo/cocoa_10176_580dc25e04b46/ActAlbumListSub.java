/*
 * Shows the photos of one device album as rows of up to three images each, and lets the user send
 * the chosen ones onward. onCreate builds shared helpers and then runs initSetting. initSetting
 * fills label text, builds rows from a MediaStore query in getAlbumList, attaches
 * ClsAlbumListSubAdapter, and then sets colors and click handlers. The adapter's selection count
 * reaches the screen through updateUploadCnt, and the adapter holds the selected paths and names
 * that the upload button reads. The list view and the live activity sit in static fields, and
 * finish and fling scrolling empty the adapter's static image lists.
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
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActAlbumListSub extends Activity {
    /**
     * Label views filled by setLang, in the same order as its resource-name array.
     */
    private TextView[] setLangText = null;
    private ClsLang lang = null;
    /**
     * Static so other code can reach the current list; it is replaced on each setAlbumListSub call
     * and passed to unbindDrawables on finish and destroy.
     */
    public static ListView listGridView;
    public static ActAlbumListSub albumListSubAct = null;
    private LinearLayout albumListSubNavigationBar = null;
    private TextView albumListSubUploadCnt = null;
    private FrameLayout albumListSubUploadCntBack = null;
    private TextView albumListSubUploadBtn = null;
    private ImageView albumListSubBack = null;
    private Context albumListSubCon = null;
    /**
     * One entry per displayed row; setAlbumListSub appends to it, and the adapter is built over
     * this same list.
     */
    private List<ClsAlbumListSubData> listSubDatas = new ArrayList<>();
    private ClsAlbumListSubAdapter adapter = null;
    private LinearLayout photoProgress = null;
    private ClsCommon clsCommon = null;
    private ClsApi clsApi = null;
    /**
     * Hides photoProgress; it is created at the end of setEvent and posted by the upload handler
     * when nothing is sent.
     */
    private Runnable mRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A non-null bundle means the system is recreating the activity, so it closes instead of
        // restoring state; the layout is inflated only on a fresh start.
        if (savedInstanceState != null) {
            finish();
            return;
        } else {
            setContentView(R.layout.act_album_list_sub);
        }

        // The helpers are created before initSetting because setLang, setAlbumListSub and setEvent
        // all use lang, clsCommon and clsApi; any exception here is shown as a toast instead of
        // ending the app.
        try {
            if(albumListSubCon == null){
                albumListSubCon = ActAlbumListSub.this;
            }

            // Stored in a static field so other classes can reach the live screen; it is
            // overwritten by each new instance and cleared when that instance is destroyed.
            albumListSubAct = ActAlbumListSub.this;

            if(lang == null){
                lang = new ClsLang (albumListSubCon);
            }
            if(photoProgress == null){
                photoProgress = findViewById(R.id.photo_progress);
            }

            if(clsCommon == null){
                clsCommon = new ClsCommon(this.albumListSubCon);
            }

            if(clsApi == null){
                clsApi = new ClsApi(this.albumListSubCon);
            }

            this.initSetting();
        }catch (NullPointerException e){
            Toast.makeText(albumListSubCon, "ActAlbumListSub onCreate NullPointerException => " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }catch (Exception e){
            Toast.makeText(albumListSubCon, "ActAlbumListSub onCreate Exception => " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void finish(){
        // The exit transition is set right after super.finish, so this screen slides out to the
        // left while the previous one holds still.
        super.finish();

        try {
            overridePendingTransition(R.anim.anim_hold, R.anim.anim_slide_out_left);

            this.unbindDrawables(listGridView);
            System.gc();

            // Empties the adapter's static image lists so they don't outlive this screen.
            if(ClsAlbumListSubAdapter.leftImgArray.size()>0){
                ClsAlbumListSubAdapter.leftImgArray.clear();
            }
            if(ClsAlbumListSubAdapter.centerImgArray.size()>0){
                ClsAlbumListSubAdapter.centerImgArray.clear();
            }
            if(ClsAlbumListSubAdapter.rightImgArray.size()>0){
                ClsAlbumListSubAdapter.rightImgArray.clear();
            }
        }catch (NullPointerException e){
            Toast.makeText(albumListSubCon, "ActAlbumListSub finish NullPointerException => " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }catch (Exception e){
            Toast.makeText(albumListSubCon, "ActAlbumListSub finish Exception => " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears the static reference only if it still points here, since a newer instance may
        // already have replaced it.
        if(albumListSubAct == this) albumListSubAct = null;
        // This runs again after finish; unbindDrawables returns early on a null view.
        this.unbindDrawables(listGridView);
        System.gc();
    }

    /**
     * Walks the view tree depth first: each ImageView loses its drawable, each background is
     * detached through setCallback(null), and each ViewGroup's background resource is reset to
     * none after its children are handled. A null view returns at once, and an error shows a toast
     * and stops the walk at that level.
     */
    private void unbindDrawables(final View view){
        if(view == null) return;

        try {
            if(view instanceof ImageView){
                ((ImageView)view).setImageDrawable(null) ;
            }

            if(view.getBackground() != null){
                view.getBackground().setCallback(null);
            }

            if(view instanceof ViewGroup){
                for(int i=0; i<((ViewGroup)view).getChildCount(); i++){
                    this.unbindDrawables(((ViewGroup) view).getChildAt(i));
                }
                view.setBackgroundResource(0);
            }
        }catch (NullPointerException e){
            Toast.makeText(albumListSubCon, "ActAlbumListSub unbindDrawables NullPointerException => " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }catch (Exception e){
            Toast.makeText(albumListSubCon, "ActAlbumListSub unbindDrawables Exception => " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Order matters: setAlbumListSub creates the adapter that the upload handler in setEvent
     * reads.
     */
    private void initSetting(){
        this.setLang();
        this.setAlbumListSub();
        this.setEvent();
    }

    private void setEvent() {
        try {
            if(albumListSubUploadCnt == null){
                albumListSubUploadCnt = findViewById(R.id.album_list_sub_upload_cnt);
            }

            if(albumListSubUploadCntBack == null){
                albumListSubUploadCntBack = findViewById(R.id.album_list_sub_upload_cnt_back);
            }

            if(albumListSubUploadBtn == null){
                albumListSubUploadBtn = findViewById(R.id.album_list_sub_upload_bnt);
            }

            final ClsSetting setting = new ClsSetting(albumListSubCon);

            // Uses the built-in default unless the app data holds a non-empty color_top_point
            // value; that value must be a string Color.parseColor accepts, or the exception
            // handler takes over.
            String background_color = "#ff0000";
            if(!"".contentEquals(this.clsCommon.getAppDataByName("color_top_point"))){
                background_color = this.clsCommon.getAppDataByName("color_top_point");
            }

            if(this.albumListSubNavigationBar == null){
                this.albumListSubNavigationBar = findViewById(R.id.album_list_sub_back_navigation_bar);
            }
            this.albumListSubNavigationBar.setBackgroundColor(Color.parseColor(background_color));

            if(this.albumListSubBack == null){
                this.albumListSubBack = findViewById(R.id.album_list_sub_back_close);
            }
            // A lighting filter multiplies each channel by the first color and adds the second,
            // clamped to 255; with white added, every channel reaches 255, so the back button
            // background is drawn white whatever its original color.
            this.albumListSubBack.getBackground().setColorFilter(new LightingColorFilter(Color.parseColor("#ffffff"), Color.parseColor("#ffffff")));

            this.albumListSubBack.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                }
            });

            this.albumListSubUploadBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    photoProgress.setVisibility(View.VISIBLE);

                    // Paths and names are paired by index across the two key lists, so both maps
                    // must list their keys in the same order, and the name map needs at least as
                    // many entries as the path map.
                    ArrayList<String> imageKeySet = new ArrayList<String>(adapter.uploadCntLinkedListImagePath.keySet());
                    ArrayList<String> imageNameKeySet = new ArrayList<String>(adapter.uploadCntLinkedListImageName.keySet());
                    ArrayList<String> imagePathSet = new ArrayList<String>();
                    ArrayList<String> imageNameSet = new ArrayList<String>();

                    for(int i=0; i<imageKeySet.size(); i++){
                        String imagePath = adapter.uploadCntLinkedListImagePath.get(imageKeySet.get(i));
                        String imageName = adapter.uploadCntLinkedListImageName.get(imageNameKeySet.get(i));

                        // Every selected file is media scanned whatever the album type; only for
                        // the post type are its path and name also collected.
                        clsCommon.mediaScan(new File(imagePath));
                        if("post".contentEquals(setting.getAlbumType())) {
                            imagePathSet.add(imagePath);
                            imageNameSet.add(imageName);
                        }

                    }

                    // In post mode the progress bar stays visible while postImageMultiUpload runs;
                    // otherwise it is hidden through a post to the progress view.
                    if("post".contentEquals(setting.getAlbumType())) {
                        clsApi.postImageMultiUpload(imagePathSet, imageNameSet);
                    } else {
                        // 올릴 것이 없으면 바로 프로그래스바를 숨긴다
                        photoProgress.post(mRunnable);
                    }

                    // The cache folder is scanned after the upload call starts, in both modes.
                    File dirFile = new File(clsCommon.getCacheFolder());
                    clsCommon.mediaScan(dirFile);
                }
            });

            //프로그래스바 숨기기
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    photoProgress.setVisibility(View.GONE);
                }
            };
        }catch (NullPointerException e){
            Toast.makeText(albumListSubCon, "ActAlbumListSub setEvent NullPointerException => " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }catch (Exception e){
            Toast.makeText(albumListSubCon, "ActAlbumListSub setEvent Exception => " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void setAlbumListSub() {
        try {
            JSONObject obj = null;
            // getAlbumList returns an empty array when no photos match, which yields an empty
            // list.
            JSONArray arr = this.getAlbumList(albumListSubCon);

            String leftImageName = "";
            String leftImageFilePath = "";
            String leftImageFileId = "";
            String centerImageName = "";
            String centerImageFilePath = "";
            String centerImageFileId = "";
            String rightImageName = "";
            String rightImageFilePath = "";
            String rightImageFileId = "";

            // Positions are 1-based, and each slot index moves up by three after its slot is
            // filled, so items go to left, center and right in turn.
            int leftIdx = 1;
            int centerIdx = 2;
            int rightIdx = 3;
            for (int i = 0; i < arr.length(); i++) {
                try {
                    obj = arr.getJSONObject(i);

                    if ((i+1)== leftIdx) {
                        leftImageName = obj.optString("imageName");
                        leftImageFilePath = obj.optString("imageFilePath");
                        leftImageFileId = obj.optString("imageFileId");
                    }else if((i+1) == centerIdx){
                        centerImageName = obj.optString("imageName");
                        centerImageFilePath = obj.optString("imageFilePath");
                        centerImageFileId = obj.optString("imageFileId");
                    }else if((i+1) == rightIdx){
                        rightImageName = obj.optString("imageName");
                        rightImageFilePath = obj.optString("imageFilePath");
                        rightImageFileId = obj.optString("imageFileId");
                    }

                    // A row is emitted when the right slot fills or at the last item. With five
                    // photos, positions 1, 2 and 3 fill left, center and right and emit a row.
                    // Positions 4 and 5 fill left and center, and position 5, being last, emits a
                    // second row whose right slot stays unset.
                    if((i+1) == arr.length() || (i+1) == rightIdx) {
                        ClsAlbumListSubData items = new ClsAlbumListSubData();
                        // A slot is set only when its name, path and id are all non-empty;
                        // otherwise the item keeps its default for that slot.
                        if(!"".contentEquals(leftImageName) && !"".contentEquals(leftImageFilePath) && !"".contentEquals(leftImageFileId)){
                            items.setLeftImageName(leftImageName);
                            items.setLeftImageFilePath(leftImageFilePath);
                            items.setLeftImageFileId(leftImageFileId);
                        }
                        if(!"".contentEquals(centerImageName) && !"".contentEquals(centerImageFilePath) && !"".contentEquals(centerImageFileId)){
                            items.setCenterImageName(centerImageName);
                            items.setCenterImageFilePath(centerImageFilePath);
                            items.setCenterImageFileId(centerImageFileId);
                        }
                        if(!"".contentEquals(rightImageName) && !"".contentEquals(rightImageFilePath) && !"".contentEquals(rightImageFileId)){
                            items.setRightImageName(rightImageName);
                            items.setRightImageFilePath(rightImageFilePath);
                            items.setRightImageFileId(rightImageFileId);
                        }
                        listSubDatas.add(items);

                        // Reset so the next row starts blank and a partial last row carries no
                        // values from the row before it.
                        leftImageName = "";
                        leftImageFilePath = "";
                        leftImageFileId = "";
                        centerImageName = "";
                        centerImageFilePath = "";
                        centerImageFileId = "";
                        rightImageName = "";
                        rightImageFilePath = "";
                        rightImageFileId = "";
                    }

                    // The index moves up only after the emit check, because that check compares
                    // against the current right index.
                    if ((i+1) == leftIdx) {
                        leftIdx += 3;
                    }else if((i+1) == centerIdx){
                        centerIdx += 3;
                    }else if((i+1) == rightIdx){
                        rightIdx += 3;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            listGridView = findViewById(R.id.album_list_sub_list_grid);
            // The adapter is created once and keeps a reference to listSubDatas.
            if(adapter == null){
                adapter = new ClsAlbumListSubAdapter(ActAlbumListSub.this, listSubDatas);
            }
            listGridView.setAdapter(adapter);
            listGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                    // The adapter's static image lists are emptied during a fling.
                    if(scrollState == SCROLL_STATE_FLING){
                        if(ClsAlbumListSubAdapter.leftImgArray.size()>0){
                            ClsAlbumListSubAdapter.leftImgArray.clear();
                        }
                        if(ClsAlbumListSubAdapter.centerImgArray.size()>0){
                            ClsAlbumListSubAdapter.centerImgArray.clear();
                        }
                        if(ClsAlbumListSubAdapter.rightImgArray.size()>0){
                            ClsAlbumListSubAdapter.rightImgArray.clear();
                        }
                    }
                }

                @Override
                public void onScroll(AbsListView absListView, int i, int i1, int i2) {

                }
            });
        }catch (NullPointerException e){
            Toast.makeText(albumListSubCon, "ActAlbumListSub setAlbumListSub NullPointerException => " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }catch (Exception e){
            Toast.makeText(albumListSubCon, "ActAlbumListSub setAlbumListSub Exception => " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Takes the current selection count: above zero shows the badge with the number and the upload
     * button; zero or below hides both and leaves the badge's old text in place.
     */
    public void updateUploadCnt(int cnt){
        try {
            if(cnt>0){
                albumListSubUploadCntBack.setVisibility(View.VISIBLE);
                albumListSubUploadCnt.setText(String.valueOf(cnt));
                albumListSubUploadBtn.setVisibility(View.VISIBLE);
            }else{
                albumListSubUploadCntBack.setVisibility(View.GONE);
                albumListSubUploadBtn.setVisibility(View.GONE);
            }
        }catch (NullPointerException e){
            Toast.makeText(albumListSubCon, "ActAlbumListSub updateUploadCnt NullPointerException => " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }catch (Exception e){
            Toast.makeText(albumListSubCon, "ActAlbumListSub updateUploadCnt Exception => " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Queries external images whose album name matches the listPath extra, ignoring case, newest
     * DATE_TAKEN first. Each image becomes a JSON object with imageName, imageFilePath and
     * imageFileId.
     */
    public JSONArray getAlbumList (Context context) {
        JSONArray data = null;

        try {
            String listPath = getIntent().getStringExtra("listPath");

            // The array is created before the comparison, so a missing extra, which makes
            // contentEquals throw NullPointerException, still returns an empty array after the
            // toast; an empty extra skips the query.
            data = new JSONArray();

            if(!"".contentEquals(listPath)) {
                String[] proj_photo = {MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media._ID};
                // Column indexes follow the projection: 1 is DISPLAY_NAME and 2 is _ID.
                Cursor photoCursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj_photo, "lower(" + MediaStore.Images.Media.BUCKET_DISPLAY_NAME + ")=?", new String[]{listPath.toLowerCase()}, MediaStore.Images.Media.DATE_TAKEN + " DESC");

                if (photoCursor != null && photoCursor.getCount() > 0) {
                    photoCursor.moveToFirst();
                    while (!photoCursor.isAfterLast()) {
                        try {
                            JSONObject tempObj = new JSONObject();
                            tempObj.put("imageName", photoCursor.getString(1));
                            // The path is a content URI made by appending the row id to the
                            // external images URI, not a file system path.
                            tempObj.put("imageFilePath", Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photoCursor.getString(2)).toString());
                            tempObj.put("imageFileId", photoCursor.getString(2));
                            data.put(tempObj);
                        }catch(JSONException e){
                            e.printStackTrace();
                        }

                        photoCursor.moveToNext();
                    }
                }
                // The cursor is closed whether or not it had rows.
                if (photoCursor != null) {
                    photoCursor.close();
                }
            }
        }catch (NullPointerException e){
            Toast.makeText(albumListSubCon, "ActAlbumListSub getAlbumList NullPointerException => " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }catch (Exception e){
            Toast.makeText(albumListSubCon, "ActAlbumListSub getAlbumList Exception => " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        return data;
    }

    private void setLang() {
        try {
            // Each name serves both as a view id name and as the key passed to lang.getLang.
            String[] lang_text_id = new String[]{"album_list_sub_back", "album_list_sub_upload_bnt"};
            this.setLangText = new TextView[lang_text_id.length];

            for (int i = 0; i < lang_text_id.length; i++) {
                // The view id is looked up by resource name at run time; a view that can't be
                // found makes setText throw, which ends the loop and shows a toast.
                this.setLangText[i] = this.findViewById(this.getResources().getIdentifier(lang_text_id[i], "id", this.albumListSubCon.getPackageName()));
                this.setLangText[i].setText(this.lang.getLang(lang_text_id[i]));
            }
        }catch (NullPointerException e){
            Toast.makeText(albumListSubCon, "ActAlbumListSub setLang NullPointerException => " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }catch (Exception e){
            Toast.makeText(albumListSubCon, "ActAlbumListSub setLang Exception => " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
