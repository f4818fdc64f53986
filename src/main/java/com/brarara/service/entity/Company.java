package com.brarara.service.entity;

/**
 * The enterprise the lite edition is logged in to, with the colours and images its screens are
 * themed with. CompanyCenter stores it with Kryo, which needs the no-argument constructor.
 */
public class Company {

    /**
     * The enterpriseId.
     */
    private long id;

    private String name;

    private String icon;

    private String backgroundColor;

    private String titleColor;

    private String buttonColor;

    private String themeColor;

    private String backgroundIcon;

    public Company() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setTitleColor(String titleColor) {
        this.titleColor = titleColor;
    }

    public void setButtonColor(String buttonColor) {
        this.buttonColor = buttonColor;
    }

    public void setThemeColor(String themeColor) {
        this.themeColor = themeColor;
    }

    public String getBackgroundIcon() {
        return backgroundIcon;
    }

    public void setBackgroundIcon(String backgroundIcon) {
        this.backgroundIcon = backgroundIcon;
    }
}
