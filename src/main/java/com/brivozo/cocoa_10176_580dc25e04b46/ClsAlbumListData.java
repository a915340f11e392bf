package com.brivozo.cocoa_10176_580dc25e04b46;

/**
 * Holds one row of the album list: the bucket title, the id of its thumbnail image, the bucket
 * path, the thumbnail's content URI and the number of images in the bucket.
 */
public class ClsAlbumListData {

    private String title;
    /**
     * Both Long fields are boxed and start as null, so unboxing either before its setter has run
     * throws a NullPointerException.
     */
    private Long thumbnailId;
    private String path;
    private String filePath;
    private Long listFileCnt;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setThumbnailId(Long thumbnailId) {
        this.thumbnailId = thumbnailId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public Long getListFileCnt() {
        return listFileCnt;
    }

    public void setListFileCnt(Long listFileCnt) {
        this.listFileCnt = listFileCnt;
    }
}
