/*
 * Binds each album entry to a row showing a thumbnail, a title and a file count, and opens
 * ActAlbumListSub for that album when the row is tapped. The constructor configures the shared
 * Universal Image Loader singleton and the display options that getView uses for every thumbnail.
 * getView reuses row views through a ViewHolder kept in the view tag. The tap handler passes the
 * album's path under the key listPath, the name of the extra that ActAlbumListSub.getAlbumList
 * reads.
 */
package com.brivozo.cocoa_10176_580dc25e04b46;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.HashMap;
import java.util.List;

import volley.DnLruBitmapCache;

public class ClsAlbumListAdapter extends BaseAdapter {
    private Activity albumListAdapterAct = null;
    private LayoutInflater inflater = null ;
    private List<ClsAlbumListData> listDatas = null;
    private DnLruBitmapCache dnLruBitmapCache = null;
    private ClsCommon clsCommon = null;
    private DisplayImageOptions options = null;

    /**
     * The caller's list is kept by reference, so later changes to it are seen by getCount and
     * getView.
     */
    public ClsAlbumListAdapter(Activity activity, List<ClsAlbumListData> list) {
        try {
            this.albumListAdapterAct = activity;
            listDatas = list;
            dnLruBitmapCache = new DnLruBitmapCache();

            if(this.clsCommon == null){
                this.clsCommon = new ClsCommon(this.albumListAdapterAct);
            }

            if (this.inflater == null) {
                this.inflater = (LayoutInflater) albumListAdapterAct.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }

            // ImageLoader 설정
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(albumListAdapterAct)
                    .threadPriority(Thread.NORM_PRIORITY - 2)
                    .denyCacheImageMultipleSizesInMemory()
                    .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .writeDebugLogs()
                    .build();

            // 설정한 ImageLoader 객체 초기화
            ImageLoader.getInstance().init(config);

            // The configuration above loads at NORM_PRIORITY - 2 (5 - 2 = 3), serves the newest
            // requests first (LIFO) so rows scrolled into view load before those scrolled past,
            // keeps one size per image in memory, and names disk cache files by MD5. These options
            // add a loading placeholder, memory and disk caching, and EXIF rotation.
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.album_loding_img)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();

        }catch (NullPointerException e){
            // An error during construction shows a toast, and fields set before the failure keep
            // their values.
            Toast.makeText(albumListAdapterAct, "ActAlbumList onCreate NullPointerException => " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }catch (Exception e){
            Toast.makeText(albumListAdapterAct, "ActAlbumList onCreate Exception => " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getCount() {
        return listDatas.size();
    }

    @Override
    public Object getItem(int i) {
        return listDatas.get(i);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the position, not the album.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            final ViewHolder holder;
            // A null convertView means no recycled row is available, so one is inflated and its
            // child views are cached in a ViewHolder tag.
            if (convertView == null) {
                // 새로운 뷰를 만듬
                convertView = inflater.inflate(R.layout.act_album_list_item, null);
                holder = new ViewHolder();
                holder.albumListBtn = convertView.findViewById(R.id.album_list_btn);
                holder.thumbNail = convertView.findViewById(R.id.album_list_img);
                holder.title = convertView.findViewById(R.id.album_list_subject);
                holder.albumListCnt = convertView.findViewById(R.id.album_list_cnt);

                convertView.setTag(holder);
            } else {
                // 기존 뷰를 재활용
                holder = (ViewHolder) convertView.getTag();
            }

            // Every field is bound again on each call because a recycled view still shows the
            // previous row's data.
            ClsAlbumListData data = listDatas.get(position);
            final String listPath = data.getPath();
            String filePath = data.getFilePath();

            ImageLoader.getInstance().displayImage(filePath, holder.thumbNail, options);

            holder.title.setText(data.getTitle());
            holder.albumListCnt.setText(data.getListFileCnt().toString());

            // The listener is replaced on each bind, so a reused view opens the album for its
            // current position, captured in listPath.
            holder.albumListBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap <String,String> urlPathQuery = new HashMap<String,String>();
                    urlPathQuery.put("listPath", listPath);
                    clsCommon.moveActivityDatas(albumListAdapterAct, ActAlbumListSub.class, urlPathQuery);

                    // Slides the new screen in from the right while this one holds;
                    // ActAlbumListSub.finish sets its own exit animation.
                    albumListAdapterAct.overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_hold);
                }
            });
        }catch (NullPointerException e){
            Toast.makeText(albumListAdapterAct, "ActAlbumList onCreate NullPointerException => " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }catch (Exception e){
            Toast.makeText(albumListAdapterAct, "ActAlbumList onCreate Exception => " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        // On an error the view is returned as far as it got, which may be the null passed in.
        return convertView;
    }

    /**
     * Both overrides keep BaseAdapter's defaults, a single view type, so any recycled view fits
     * any position.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount();
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    private class ViewHolder {
        LinearLayout albumListBtn = null;
        ImageView thumbNail = null;
        TextView title = null;
        TextView albumListCnt = null;
    }
}
