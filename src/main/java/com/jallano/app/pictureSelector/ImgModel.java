/*
 * Describes one selectable image asset by its name and URL, with a selection flag that starts as
 * false and is read and written through boxed Boolean accessors.
 */
package com.jallano.app.pictureSelector;

/**
 * 图片素材：名称、图片地址和是否选中
 */
public class ImgModel {

    private String name;

    private String imageUrl;

    private Boolean isChk = false;

    public ImgModel() {

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setIsChk(Boolean isChk) {
        this.isChk = isChk;
    }

    public Boolean getIsChk() {
        return isChk;
    }
}
