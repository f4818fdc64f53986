package com.brarara.wcs.entity;

/**
 * One headline of the home page notice bar ("headLineActivities" of the activities request).
 */
public class HotNotice {

    private int id;

    private String desc;

    private String url;

    private String icon;

    private String title;

    /**
     * Time the headline stays before the next one, as the server sends it.
     */
    private int interval;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }
}
