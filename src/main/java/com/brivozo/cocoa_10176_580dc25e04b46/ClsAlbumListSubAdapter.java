/*
 * Shows an album's images as a three-column grid of square thumbnails and tracks which ones the
 * user selects for upload, in selection order. Each list row is one ClsAlbumListSubData holding up
 * to three images, and getView binds the left, center and right cells from it. Check state is
 * stored per row position and file id, so it survives view recycling. Checking or unchecking a
 * cell goes through checkedListener into setCheckList, which keeps the ordered selection maps,
 * renumbers the order badges, enforces maxUploadCnt and reports the count to the activity. The
 * constructor must run first: it sets up the maps, the shared ImageLoader, the cell size and the
 * display options that getView uses.
 */
package com.brivozo.cocoa_10176_580dc25e04b46;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * BaseAdapter whose rows each hold three image cells; all selection bookkeeping is keyed by image
 * file id.
 */
public class ClsAlbumListSubAdapter extends BaseAdapter {
    /**
     * Number of columns, used only to divide the screen width into the square cell size; static,
     * so it is shared by every instance.
     */
    public static int listGridCnt        = 3;
    /**
     * Every bind of a cell with a non-empty path appends that path to the matching static list, so
     * the lists grow each time rows are redrawn.
     */
    public static ArrayList<String> leftImgArray   = new ArrayList<String>();
    public static ArrayList<String> centerImgArray = new ArrayList<String>();
    public static ArrayList<String> rightImgArray  = new ArrayList<String>();


    public Activity albumListSubAdapterAct = null;
    /**
     * Taken from the static ActAlbumListSub.albumListSubAct at construction; setCheckList calls
     * updateUploadCnt on it after each change.
     */
    private ActAlbumListSub albumListSubAct = null;
    private List<ClsAlbumListSubData> listSubDatas = null;
    private ClsCommon clsCommon = null;
    private DisplayImageOptions options = null;

    /**
     * Row position to a map of file id to checked flag; each row is filled with three false
     * entries the first time it is bound.
     */
    private HashMap<Integer,HashMap<String,Boolean>> isCheckListArray = null;
    /**
     * File id to the order-badge background last bound for that id; the entry is overwritten on
     * every bind, so it points at the current recycled view.
     */
    private HashMap<String,FrameLayout> uploadCntBackList = null;
    /**
     * File id to the order-number TextView last bound for that id.
     */
    private HashMap<String,TextView>    uploadCntList = null;

    private LinkedHashMap<String,TextView> uploadCntLinkedList = null;       // where we save uploaded image file id and upload list order.
    /**
     * Path and name of every image bound so far, by file id; setCheckList copies from these into
     * the public upload maps when an image is checked.
     */
    private LinkedHashMap<String,String> uploadCntLinkedListSourceFilePath = null;
    private LinkedHashMap<String,String> uploadCntLinkedListSourceFileName = null;

    /**
     * Kept in step with uploadCntLinkedList: added on check and removed on uncheck, so its
     * iteration order matches the badge numbers.
     */
    public LinkedHashMap<String,String> uploadCntLinkedListImagePath = null;           // Selected image paths, used for image upload work.
    public LinkedHashMap<String,String> uploadCntLinkedListImageName = null;

    /**
     * File id to the order number last assigned, as a string; its size before and after a change
     * decides whether every badge is relabeled.
     */
    private LinkedHashMap<String,String> uploadCnt = null;

    /**
     * Side of each square cell in pixels; set once in the constructor and used both for the cell
     * layout and for scaling bitmaps.
     */
    private int        layoutSize  = 0;
    public static ViewHolder viewHolder = null;

    /**
     * At most 20 selections, or 1 when the album type is "join".
     */
    private int        maxUploadCnt = 20;
    private ClsSetting setting = null;

    /**
     * Builds all selection maps, configures the global image loader and computes the cell size;
     * any exception is only shown as a toast, so the adapter can be left partly set up.
     */
    public ClsAlbumListSubAdapter(Activity context, List<ClsAlbumListSubData> list) {
        try {
            if ( setting == null ) setting = new ClsSetting(context);
            // A "join" album allows a single selection, and getView and setCheckList then keep the
            // order badges hidden.
            if ( "join".contentEquals(setting.getAlbumType()) ) {
                maxUploadCnt = 1;
            }
            albumListSubAdapterAct = context;
            if ( listSubDatas  == null ) listSubDatas  = list;
            if ( clsCommon == null ) clsCommon = new ClsCommon(albumListSubAdapterAct);
            // Read once here; if the activity has not set this static yet, the updateUploadCnt
            // call in setCheckList throws and is shown as a toast.
            albumListSubAct = ActAlbumListSub.albumListSubAct;

            isCheckListArray = new HashMap<>();
            uploadCntBackList = new HashMap<>();
            uploadCntList = new HashMap<>();
            uploadCntLinkedList = new LinkedHashMap<String,TextView>();
            uploadCntLinkedListSourceFilePath = new LinkedHashMap<String, String>();
            uploadCntLinkedListSourceFileName = new LinkedHashMap<String, String>();
            uploadCntLinkedListImagePath = new LinkedHashMap<String,String>();
            uploadCntLinkedListImageName = new LinkedHashMap<String,String>();
            uploadCnt = new LinkedHashMap<String,String>();

            // UniversalImageLoader configuration.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(albumListSubAdapterAct)
                    .threadPriority(Thread.NORM_PRIORITY -2)        // CPU
                    .threadPoolSize(9)
                    .denyCacheImageMultipleSizesInMemory()
                    .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .diskCacheSize(50 * 1024 * 1024)                // 50Mb
                    .build();
            // Initializes the process-wide ImageLoader singleton that getView later uses through
            // getInstance().
            ImageLoader.getInstance().init(config);

            // set image list layout size.
            layoutSize = setImgSize(listGridCnt);

            // cacheInMemory(false) is the later call, so it wins over the earlier true. The
            // pre-processor reads layoutSize, which is already set above when the builder runs.
            options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.album_loding_img)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .cacheInMemory(false)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)     // image size
                .bitmapConfig(Bitmap.Config.RGB_565)              // image color
                .preProcessor( new BitmapProcessor() {
                    @Override
                    public Bitmap process(Bitmap bmp) {
                        // Every decoded bitmap is stretched to a layoutSize square without keeping
                        // its aspect ratio, for example 360x360 on a 1080-pixel-wide screen with
                        // three columns.
                        return Bitmap.createScaledBitmap(bmp, layoutSize, layoutSize, true);
                    }
                })
                .build();
        } catch( NullPointerException e ) {
            // The toast uses albumListSubAdapterAct, which is still null if the failure happened
            // before it was assigned.
            Toast.makeText(albumListSubAdapterAct,"ActAlbumListSub ClsAlbumListSubAdapter NullPointerException => "+e.getMessage(),Toast.LENGTH_SHORT).show();
        } catch(Exception e) {
            Toast.makeText(albumListSubAdapterAct,"ActAlbumListSub ClsAlbumListSubAdapter Exception => "+e.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getCount() {
        // One list row per data item, not per image; a row with three images counts once.
        return listSubDatas.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Looked up before the try blocks, so an out-of-range position throws out of getView
        // instead of showing a toast.
        final ClsAlbumListSubData listSubData = listSubDatas.get(position);

        try {
            // Inflate and look up child views only when there is no recycled view to reuse.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) albumListSubAdapterAct.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                viewHolder = new ViewHolder();

                // The holder is stored in the static viewHolder field, which setImgLayout and the
                // binding code below read as the current row.
                v = vi.inflate(R.layout.act_album_list_sub_item, parent, false);
                viewHolder.albumListSubItemImgBackLeft = v.findViewById(R.id.album_list_sub_item_img_back_left);
                viewHolder.albumListSubItemImgLeft     = v.findViewById(R.id.album_list_sub_item_img_left);
                viewHolder.albumListSubItemCheckLeft   = v.findViewById(R.id.album_list_sub_item_check_left);
                viewHolder.albumListSubUploadCntBackLeft    = v.findViewById(R.id.album_list_sub_upload_cnt_back_left);
                viewHolder.albumListSubUploadCntLeft        = v.findViewById(R.id.album_list_sub_upload_cnt_left);
                viewHolder.imageAwareLeft = new ImageViewAware(viewHolder.albumListSubItemImgLeft, false);

                viewHolder.albumListSubItemImgBackCenter = v.findViewById(R.id.album_list_sub_item_img_back_center);
                viewHolder.albumListSubItemImgCenter     = v.findViewById(R.id.album_list_sub_item_img_center);
                viewHolder.albumListSubItemCheckCenter   = v.findViewById(R.id.album_list_sub_item_check_center);
                viewHolder.albumListSubUploadCntBackCenter  = v.findViewById(R.id.album_list_sub_upload_cnt_back_center);
                viewHolder.albumListSubUploadCntCenter      = v.findViewById(R.id.album_list_sub_upload_cnt_center);
                viewHolder.imageAwareCenter = new ImageViewAware(viewHolder.albumListSubItemImgCenter, false);

                viewHolder.albumListSubItemImgBackRight = v.findViewById(R.id.album_list_sub_item_img_back_right);
                viewHolder.albumListSubItemImgRight     = v.findViewById(R.id.album_list_sub_item_img_right);
                viewHolder.albumListSubItemCheckRight   = v.findViewById(R.id.album_list_sub_item_check_right);
                viewHolder.albumListSubUploadCntBackRight   = v.findViewById(R.id.album_list_sub_upload_cnt_back_right);
                viewHolder.albumListSubUploadCntRight       = v.findViewById(R.id.album_list_sub_upload_cnt_right);
                viewHolder.imageAwareRight  = new ImageViewAware(viewHolder.albumListSubItemImgRight, false);

                // adapt img size.
                setImgLayout(layoutSize);

                // Tagging the view with its holder lets later calls skip inflation and the
                // findViewById lookups.
                v.setTag(viewHolder);
            } else {
                // A recycled row keeps the cell size set at inflation, since setImgLayout runs
                // only for new views.
                viewHolder = (ViewHolder) v.getTag();
            }
        } catch( NullPointerException e ) {
            Toast.makeText(albumListSubAdapterAct,"ActAlbumListSub getView NullPointerException => "+e.getMessage(),Toast.LENGTH_SHORT).show();
        } catch(Exception e) {
            Toast.makeText(albumListSubAdapterAct,"ActAlbumListSub getView Exception => "+e.getMessage(),Toast.LENGTH_SHORT).show();
        }

        // Image chk list data put
        try {
            // Default every image in a row to unchecked once, so later binds and setCheckList can
            // read and update the state.
            if ( isCheckListArray.containsKey(position) == false ) {
                HashMap<String, Boolean> isCheckListArrayData = new HashMap<String, Boolean>();

                isCheckListArrayData.put(listSubData.getLeftImageFileId(),   false);
                isCheckListArrayData.put(listSubData.getCenterImageFileId(), false);
                isCheckListArrayData.put(listSubData.getRightImageFileId(),  false);
                isCheckListArray.put(position, isCheckListArrayData);
            }
            if ( uploadCntBackList.containsKey(position) == false ) {
                // The same file id always maps to whichever badge view is bound for it now, which
                // setCheckList relies on to show or hide the badge.
                uploadCntBackList.put(listSubData.getLeftImageFileId(),   viewHolder.albumListSubUploadCntBackLeft);
                uploadCntBackList.put(listSubData.getCenterImageFileId(), viewHolder.albumListSubUploadCntBackCenter);
                uploadCntBackList.put(listSubData.getRightImageFileId(),  viewHolder.albumListSubUploadCntBackRight);
            }
            if ( uploadCntList.containsKey(position) == false ) {
                uploadCntList.put(listSubData.getLeftImageFileId(),   viewHolder.albumListSubUploadCntLeft);
                uploadCntList.put(listSubData.getCenterImageFileId(), viewHolder.albumListSubUploadCntCenter);
                uploadCntList.put(listSubData.getRightImageFileId(),  viewHolder.albumListSubUploadCntRight);
            }
            // Refreshed on every bind, so a later check copies the path and name bound most
            // recently for that id.
            uploadCntLinkedListSourceFilePath.put(listSubData.getLeftImageFileId(),   listSubData.getLeftImageFilePath());
            uploadCntLinkedListSourceFilePath.put(listSubData.getCenterImageFileId(), listSubData.getCenterImageFilePath());
            uploadCntLinkedListSourceFilePath.put(listSubData.getRightImageFileId(),  listSubData.getRightImageFilePath());
            uploadCntLinkedListSourceFileName.put(listSubData.getLeftImageFileId(),   listSubData.getLeftImageName());
            uploadCntLinkedListSourceFileName.put(listSubData.getCenterImageFileId(), listSubData.getCenterImageName());
            uploadCntLinkedListSourceFileName.put(listSubData.getRightImageFileId(),  listSubData.getRightImageName());
        } catch( NullPointerException e ) {
            Toast.makeText(albumListSubAdapterAct,"ActAlbumListSub getView2 NullPointerException => "+e.getMessage(),Toast.LENGTH_SHORT).show();
        } catch(Exception e) {
            Toast.makeText(albumListSubAdapterAct,"ActAlbumListSub getView2 Exception => "+e.getMessage(),Toast.LENGTH_SHORT).show();
        }

        // Bind images, check states and upload order numbers
        try {
            Boolean isChecked = false;
            HashMap<String,Boolean> isCheckListArrayData = isCheckListArray.get(position);
            // One map is shared by this row's three checkboxes; each cell overwrites
            // "albumListSubUploadCnt", so after binding it holds the last non-empty cell's count
            // view.
            HashMap tagData = new HashMap();

            // Hide first so a recycled row does not show an old image in a slot that is empty now,
            // for example the last row of seven images, which holds one.
            viewHolder.albumListSubItemImgBackLeft.setVisibility( View.GONE );
            if ( listSubData.getLeftImageFilePath() != null && ! "".contentEquals(listSubData.getLeftImageFilePath()) ) {
                viewHolder.albumListSubItemImgBackLeft.setVisibility( View.VISIBLE );

                // Paths are handed straight to ImageLoader as URIs, and cells with a null or empty
                // path stay hidden.
                String   url  = listSubData.getLeftImageFilePath();
                tagData.put("pos", position );
                tagData.put("albumListSubUploadCnt", viewHolder.albumListSubUploadCntLeft );

                ImageLoader.getInstance().displayImage(url, viewHolder.albumListSubItemImgLeft, options);

                // The listener is attached before setChecked, so restoring a recycled checkbox
                // whose state differs fires onCheckedChanged, which runs setCheckList with the
                // stored value.
                viewHolder.albumListSubItemCheckLeft.setOnCheckedChangeListener( checkedListener );
                viewHolder.albumListSubItemCheckLeft.setTag( tagData );
                leftImgArray.add(url);

                // Unboxed from the row map; the file id was put there by the initialization step
                // above.
                isChecked = isCheckListArrayData.get( listSubData.getLeftImageFileId() );
                viewHolder.albumListSubItemCheckLeft.setChecked(isChecked);

                // The order badge shows only for a checked image outside "join" mode.
                uploadCntBackList.get(listSubData.getLeftImageFileId()).setVisibility( isChecked && ! "join".contentEquals(setting.getAlbumType()) ? View.VISIBLE : View.GONE );

                // Shows the order number last assigned in setCheckList, for example "2" for the
                // second image still selected.
                if ( isChecked ) viewHolder.albumListSubUploadCntLeft.setText( uploadCnt.get(listSubData.getLeftImageFileId()) );
            }

            // Same binding as the left cell, using the center image's views and file id.
            viewHolder.albumListSubItemImgBackCenter.setVisibility( View.GONE );
            if ( listSubData.getCenterImageFilePath() != null && ! "".contentEquals(listSubData.getCenterImageFilePath())  ) {
                viewHolder.albumListSubItemImgBackCenter.setVisibility( View.VISIBLE );

                String   url  = listSubData.getCenterImageFilePath();
                tagData.put("pos", position );
                tagData.put("albumListSubUploadCnt", viewHolder.albumListSubUploadCntCenter );

                ImageLoader.getInstance().displayImage(url, viewHolder.albumListSubItemImgCenter, options);

                viewHolder.albumListSubItemCheckCenter.setOnCheckedChangeListener( checkedListener );
                viewHolder.albumListSubItemCheckCenter.setTag( tagData );
                centerImgArray.add(url);

                isChecked = isCheckListArrayData.get( listSubData.getCenterImageFileId() );
                viewHolder.albumListSubItemCheckCenter.setChecked(isChecked);

                uploadCntBackList.get(listSubData.getCenterImageFileId()).setVisibility( isChecked && ! "join".contentEquals(setting.getAlbumType()) ? View.VISIBLE : View.GONE );

                if ( isChecked ) viewHolder.albumListSubUploadCntCenter.setText( uploadCnt.get(listSubData.getCenterImageFileId()) );
            }

            // Same binding as the left cell, using the right image's views and file id.
            viewHolder.albumListSubItemImgBackRight.setVisibility( View.GONE );
            if ( listSubData.getRightImageFilePath() != null && ! "".contentEquals(listSubData.getRightImageFilePath())  ) {
                viewHolder.albumListSubItemImgBackRight.setVisibility( View.VISIBLE );

                String    url = listSubData.getRightImageFilePath();
                tagData.put("pos",position);
                tagData.put("albumListSubUploadCnt", viewHolder.albumListSubUploadCntRight );
                ImageLoader.getInstance().displayImage(url, viewHolder.albumListSubItemImgRight, options);

                viewHolder.albumListSubItemCheckRight.setOnCheckedChangeListener( checkedListener );
                viewHolder.albumListSubItemCheckRight.setTag( tagData );
                rightImgArray.add(url);

                isChecked = isCheckListArrayData.get( listSubData.getRightImageFileId() );
                viewHolder.albumListSubItemCheckRight.setChecked(isChecked);

                uploadCntBackList.get(listSubData.getRightImageFileId()).setVisibility( isChecked && ! "join".contentEquals(setting.getAlbumType()) ? View.VISIBLE : View.GONE );

                if ( isChecked ) viewHolder.albumListSubUploadCntRight.setText( uploadCnt.get(listSubData.getRightImageFileId()) );
            }
        } catch( NullPointerException e ) {
            Toast.makeText(albumListSubAdapterAct,"ActAlbumListSub getView3 NullPointerException => "+e.getMessage(),Toast.LENGTH_SHORT).show();
        } catch(Exception e) {
            Toast.makeText(albumListSubAdapterAct,"ActAlbumListSub getView3 Exception => "+e.getMessage(),Toast.LENGTH_SHORT).show();
        }


        return  v ;
    }

    /**
     * Shared by every cell's checkbox; it gets the row from the tag and picks the file id by which
     * of the three checkbox ids fired.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
            try {
                HashMap tagData = (HashMap)checkBox.getTag();
                // The position goes through toString so that any number type stored under "pos"
                // parses back to an Integer.
                Integer position = Integer.valueOf( tagData.get("pos").toString() );
                TextView cntView = (TextView)tagData.get( "albumListSubUploadCnt" );
                ClsAlbumListSubData listSubData = listSubDatas.get( position );

                // A checkbox with any other id is ignored.
                switch (checkBox.getId()) {
                    case R.id.album_list_sub_item_check_center:
                        setCheckList( isChecked, listSubData.getCenterImageFileId(), position, checkBox );
                        break;
                    case R.id.album_list_sub_item_check_left:
                        setCheckList( isChecked, listSubData.getLeftImageFileId(),   position, checkBox );
                        break;
                    case R.id.album_list_sub_item_check_right:
                        setCheckList( isChecked, listSubData.getRightImageFileId(),  position, checkBox );
                        break;
                }
            } catch( NullPointerException e ) {
                Toast.makeText(albumListSubAdapterAct,"ActAlbumListSub OnCheckedChangeListener NullPointerException => "+e.getMessage(),Toast.LENGTH_SHORT).show();
            } catch(Exception e) {
                Toast.makeText(albumListSubAdapterAct,"ActAlbumListSub OnCheckedChangeListener Exception => "+e.getMessage(),Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Records the new state for one image, updates the ordered selection maps, renumbers the
     * badges, rolls back a selection past maxUploadCnt and reports the resulting count to the
     * activity.
     */
    private void setCheckList(Boolean isChecked,String imageFileId,Integer position,CompoundButton checkBox) {
        try {
            HashMap<String, Boolean> isCheckListArrayData = isCheckListArray.get(position);

            // The inner map is changed in place; putting it back stores the same object again.
            isCheckListArrayData.put(imageFileId, isChecked);
            isCheckListArray.put(position, isCheckListArrayData);

            if ( ! "join".contentEquals(setting.getAlbumType()) ) {
                uploadCntBackList.get(imageFileId).setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }

            // Size before this change; comparing it with the size after shows whether an entry was
            // removed.
            int listCntA = uploadCnt.size();
            int listCnt  = 0;
            int cntIdx   = 1;

            if ( isChecked ) {
                // Checking an image already in the order keeps its place instead of moving it to
                // the end.
                if ( uploadCntLinkedList.containsKey(imageFileId) == false ) {
                    uploadCntLinkedList.put(imageFileId, uploadCntList.get(imageFileId));
                    uploadCntLinkedListImagePath.put(imageFileId,uploadCntLinkedListSourceFilePath.get(imageFileId));
                    uploadCntLinkedListImageName.put(imageFileId,uploadCntLinkedListSourceFileName.get(imageFileId));
                }
            } else {
                // An unchecked image leaves every ordered map, and notifyDataSetChanged rebinds
                // visible rows so their badges show the new numbers.
                uploadCntLinkedList.remove(imageFileId);
                uploadCnt.remove(imageFileId);
                uploadCntLinkedListImagePath.remove(imageFileId);
                uploadCntLinkedListImageName.remove(imageFileId);
                notifyDataSetChanged();
            }

            // After an uncheck this is one smaller than listCntA; after a check it is unchanged.
            int listCntB = uploadCnt.size();
            listCnt          = uploadCntLinkedList.size();
            cntIdx           = 1;
            // renumber the upload order of the selected images
            for ( Map.Entry<String, TextView> entry : uploadCntLinkedList.entrySet() ) {
                // New entries always get their label set, and after a removal every label is
                // rewritten. For example, with A=1, B=2, C=3, unchecking B gives sizes 3 and 2, so
                // A becomes 1 and C becomes 2; checking D next only labels D as 3.
                if ( uploadCnt.containsKey(entry.getKey()) == false || listCntA > listCntB ) {
                    entry.getValue().setText(String.valueOf(cntIdx));
                }

                // uploadCnt ends up matching the insertion order of uploadCntLinkedList, numbered
                // from 1.
                uploadCnt.put(entry.getKey(), String.valueOf(cntIdx));
                cntIdx++;
            }
            // Over the limit: in "join" mode, checking a second image gives 2 > 1 and undoes the
            // new check.
            if ( listCnt > maxUploadCnt ) {
                // This fires checkedListener again, which re-enters setCheckList with false,
                // removes the id from the ordered maps and reports the smaller count before this
                // call continues.
                checkBox.setChecked(false);
                uploadCntBackList.get(imageFileId).setVisibility(View.GONE);
                isCheckListArrayData.put(imageFileId, false);

                if (uploadCntLinkedList.containsKey(imageFileId)) {
                    uploadCntLinkedList.remove(imageFileId);
                }
                ClsLang clsLang = new ClsLang(albumListSubAdapterAct);
                // The toast text is the limit followed by the localized "max_upload_cnt" string.
                clsCommon.showToast(albumListSubAdapterAct, maxUploadCnt + clsLang.getLang("max_upload_cnt"));

                // The count reported to the activity is capped at the limit.
                listCnt = maxUploadCnt;
            }

            // The activity is told the number of selected images after every change, including a
            // rolled-back one.
            albumListSubAct.updateUploadCnt(listCnt);
        } catch( NullPointerException e ) {
            Toast.makeText(albumListSubAdapterAct,"ActAlbumListSub setCheckList NullPointerException => "+e.getMessage(),Toast.LENGTH_SHORT).show();
        } catch(Exception e) {
            Toast.makeText(albumListSubAdapterAct,"ActAlbumListSub setCheckList Exception => "+e.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so the base single view type is kept.
        return super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount();
    }

    @Override
    public long getItemId(int position) {
        // The row position also serves as its id.
        return position;
    }

    @Override
    public Object getItem(int position) {
        // Returns the row's data object holding all three images.
        return listSubDatas.get(position);
    }

    /**
     * Returns the width of one column in pixels, or 1 if the display metrics cannot be read. A
     * listGridCnt of 0 throws ArithmeticException, which also ends up returning 1.
     */
    public int setImgSize(int listGridCnt) {
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            albumListSubAdapterAct.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            // Integer division drops the remainder, for example 1080 / 3 = 360 and 1080 / 7 = 154.
            return (displayMetrics.widthPixels / listGridCnt);
        } catch( NullPointerException e ) {
            Toast.makeText(albumListSubAdapterAct,"ActAlbumListSub setImgSize NullPointerException => "+e.getMessage(),Toast.LENGTH_SHORT).show();
        } catch(Exception e) {
            Toast.makeText(albumListSubAdapterAct,"ActAlbumListSub setImgSize Exception => "+e.getMessage(),Toast.LENGTH_SHORT).show();
        }
        return 1;
    }

    /**
     * Makes the three cell containers of the current static viewHolder square, layoutSize pixels
     * on each side, so it must run after the holder's views are found.
     */
    public void setImgLayout(int layoutSize) {
        try {
            ViewGroup.LayoutParams paramsLeft   = viewHolder.albumListSubItemImgBackLeft.getLayoutParams();
            ViewGroup.LayoutParams paramsCenter = viewHolder.albumListSubItemImgBackCenter.getLayoutParams();
            ViewGroup.LayoutParams paramsRight  = viewHolder.albumListSubItemImgBackRight.getLayoutParams();

            // Width and height are both set to the same value so every cell stays square.
            paramsLeft.width  = layoutSize;
            paramsLeft.height = layoutSize;
            paramsCenter.width  = layoutSize;
            paramsCenter.height = layoutSize;
            paramsRight.width  = layoutSize;
            paramsRight.height = layoutSize;

            // Setting the params again makes the views lay out with the new size.
            viewHolder.albumListSubItemImgBackLeft.setLayoutParams(paramsLeft);
            viewHolder.albumListSubItemImgBackCenter.setLayoutParams( paramsCenter);
            viewHolder.albumListSubItemImgBackRight.setLayoutParams( paramsRight );
        } catch( NullPointerException e ) {
            Toast.makeText(albumListSubAdapterAct,"ActAlbumListSub setImgLayout NullPointerException => "+e.getMessage(),Toast.LENGTH_SHORT).show();
        } catch(Exception e) {
            Toast.makeText(albumListSubAdapterAct,"ActAlbumListSub setImgLayout Exception => "+e.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Holds the views of one row, five per cell plus an ImageAware wrapper for each image view.
     */
    private class ViewHolder {
        RelativeLayout     albumListSubItemImgBackLeft = null;
        ImageView          albumListSubItemImgLeft     = null;
        CheckBox           albumListSubItemCheckLeft   = null;
        FrameLayout        albumListSubUploadCntBackLeft    = null;
        TextView           albumListSubUploadCntLeft        = null;
        /**
         * Wraps the left image view for the image loader; the second constructor argument false is
         * the wrapper's checkActualViewSize flag.
         */
        ImageAware         imageAwareLeft              = null;

        RelativeLayout     albumListSubItemImgBackCenter = null;
        ImageView          albumListSubItemImgCenter     = null;
        CheckBox           albumListSubItemCheckCenter   = null;
        FrameLayout        albumListSubUploadCntBackCenter    = null;
        TextView           albumListSubUploadCntCenter    = null;
        ImageAware         imageAwareCenter           = null;

        RelativeLayout     albumListSubItemImgBackRight = null;
        ImageView          albumListSubItemImgRight     = null;
        CheckBox           albumListSubItemCheckRight   = null;
        FrameLayout        albumListSubUploadCntBackRight    = null;
        TextView           albumListSubUploadCntRight        = null;
        ImageAware         imageAwareRight           = null;
    }

}
