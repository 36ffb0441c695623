/*
 * Plain holder for an app's image URL, package name and device type, with getters and setters
 * only.
 */
package com.nortevia.data;

public class LatestApplication {

    private String appImgUrl            =   "";
    private String appPakageName        =   "";

    /**
     * Starts as AppConstant.DEVICE_ALL; setType accepts any int without checking it against the
     * device constants.
     */
    private int type                      =   AppConstant.DEVICE_ALL;

    public LatestApplication()
    {

    }

    public String getAppImgUrl() {
        return appImgUrl;
    }

    public void setAppImgUrl(String appImgUrl) {
        this.appImgUrl = appImgUrl;
    }

    public String getAppPakageName() {
        return appPakageName;
    }

    public void setAppPakageName(String appPakageName) {
        this.appPakageName = appPakageName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
