/*
 * Holds one selectable login page: id, name, text, cover, image size and image path strings, plus
 * a valid flag. LoginAppearanceConfigBean keeps a list of these next to a loginPageId string that
 * can be compared with their ids.
 */
package com.fr.decision.webservice.bean.config;

/**
 * A login page a plugin offers.
 */
public class LoginPageBean {

    private String id;
    private String name;
    private String text;
    private String cover;
    /**
     * The size is kept as a string, so the reader parses any width and height.
     */
    private String imgSize;
    private String imgPath;
    /**
     * A primitive flag, so a page built without setValid reads false.
     */
    private boolean valid;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getImgSize() {
        return imgSize;
    }

    public void setImgSize(String imgSize) {
        this.imgSize = imgSize;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }
}
