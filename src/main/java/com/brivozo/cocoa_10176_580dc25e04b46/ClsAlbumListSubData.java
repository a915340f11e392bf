/*
 * Plain holder for three image slots, left, center and right, each carrying a name, a file path
 * and a file id as strings. Every field starts null, and each setter stores its argument as given,
 * with no checks, copying or link between fields.
 */
package com.brivozo.cocoa_10176_580dc25e04b46;

public class ClsAlbumListSubData {

    /**
     * Left slot. The three values are set one by one, so a caller can leave some of them null
     * while others are set; nothing here keeps name, path and id in step.
     */
    private String leftImageName;
    private String leftImageFilePath;
    private String leftImageFileId;

    /**
     * Center slot, with the same three values and the same lack of checks as the left one.
     */
    private String centerImageName;
    private String centerImageFilePath;
    private String centerImageFileId;

    /**
     * Right slot. Reading any slot before its setter runs gives null.
     */
    private String rightImageName;
    private String rightImageFilePath;
    private String rightImageFileId;

    public String getLeftImageName() {
        return leftImageName;
    }

    public void setLeftImageName(String leftImageName) {
        this.leftImageName = leftImageName;
    }

    public String getLeftImageFilePath() {
        return leftImageFilePath;
    }

    public void setLeftImageFilePath(String leftImageFilePath) {
        this.leftImageFilePath = leftImageFilePath;
    }

    public String getLeftImageFileId() {
        return leftImageFileId;
    }

    public void setLeftImageFileId(String leftImageFileId) {
        this.leftImageFileId = leftImageFileId;
    }

    public String getCenterImageName() {
        return centerImageName;
    }

    public void setCenterImageName(String centerImageName) {
        this.centerImageName = centerImageName;
    }

    public String getCenterImageFilePath() {
        return centerImageFilePath;
    }

    public void setCenterImageFilePath(String centerImageFilePath) {
        this.centerImageFilePath = centerImageFilePath;
    }

    public String getCenterImageFileId() {
        return centerImageFileId;
    }

    public void setCenterImageFileId(String centerImageFileId) {
        this.centerImageFileId = centerImageFileId;
    }

    public String getRightImageName() {
        return rightImageName;
    }

    public void setRightImageName(String rightImageName) {
        this.rightImageName = rightImageName;
    }

    public String getRightImageFilePath() {
        return rightImageFilePath;
    }

    public void setRightImageFilePath(String rightImageFilePath) {
        this.rightImageFilePath = rightImageFilePath;
    }

    public String getRightImageFileId() {
        return rightImageFileId;
    }

    public void setRightImageFileId(String rightImageFileId) {
        this.rightImageFileId = rightImageFileId;
    }
}
