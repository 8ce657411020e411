/*
 * Holds one app entry's display and download data. An entry can be filled by Gson from JSON,
 * through the setters, by copying another entry, or from a VideoInfoModel. Identity rests on the
 * package name alone: equals and hashCode both use it, so entries with the same package name match
 * in sets and maps. Screenshot URLs are split lazily from the comma-separated otherInfo.
 */
package com.gallano.coolapp;

import com.gallano.util.StringUtils;
import com.google.gson.annotations.SerializedName;
import com.norvivia.tools.video.model.VideoInfoModel;

public class CoolApp{
     protected String title; // 标题
     private String[] imageUrls; // 应用截图
     protected String iconUrl = ""; // 应用图标url
     protected String description = ""; // 应用描述
     protected String appUrl = ""; // 应用下载url
     protected String packageName = ""; // 应用包名
     protected String otherInfo; // 应用其它信息
     /**
      * Gson reads this field from the JSON key "_id" rather than "id".
      */
     @SerializedName("_id")
     protected String id = ""; // 应用id
     protected int download = 0; // 0代表未下载，1代表已下载
     protected boolean discovery = false; // 是否属于发现
     protected int homePage4 = -1;    // 首页4号位轮播
     protected int homePage5 = -1;    // 首页5号位轮播
     protected String lastModifyTime;
     protected Boolean isWebview=false;

    public CoolApp() {
        super();
    }

    /**
     * Copies the listed fields from another entry; a null source leaves the defaults. imageUrls,
     * isWebview and youmi are not copied, so the copy splits its screenshot list from otherInfo on
     * first access and keeps isWebview false.
     */
    public CoolApp(CoolApp coolApp) {
        super();
        if(coolApp != null){
            id = coolApp.id;
            lastModifyTime = coolApp.lastModifyTime;
            iconUrl = coolApp.iconUrl;
            title = coolApp.title;
            description = coolApp.description;
            appUrl = coolApp.appUrl;
            packageName = coolApp.packageName;
            download = coolApp.download;
            discovery = coolApp.discovery;
            homePage4 = coolApp.homePage4;
            homePage5 = coolApp.homePage5;
            otherInfo = coolApp.otherInfo;
        }
    }

    protected VideoInfoModel youmi;
    public CoolApp(VideoInfoModel videoInfoModel){
        youmi = videoInfoModel;
        packageName = "youmi-"+videoInfoModel.id;
        title = videoInfoModel.name;
        iconUrl = "file://"+videoInfoModel.icon;

        // download becomes 1 only for a completed download; otherwise it keeps the default 0.
        if (videoInfoModel.isDownloadComplete){
            download = 1;
        }
    }


    public Boolean getIsWebView(){
        return  this.isWebview;
    }

    /**
     * Hashes the same field that equals compares, which keeps the two consistent; a null
     * packageName would throw NullPointerException here.
     */
    @Override
    public int hashCode() {
        return packageName.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        boolean ret = false;

        if(o instanceof CoolApp) {
            ret = packageName != null && o != null && packageName.equals(((CoolApp)o).getCoolAppPackageName());
        }

        return ret;
    }

    /**
     * Returns null when otherInfo is empty or the split throws. The result is cached, so later
     * changes to otherInfo are not seen. For example, "x,y" gives {"x","y"}.
     */
    public String[] getImageUrls() {
        try {
            if(StringUtils.isNotEmpty(otherInfo)) {
                // 截图地址以逗号分隔保存在otherInfo中，首次访问时解析
                if(imageUrls == null || imageUrls.length <= 0) {
                    imageUrls = otherInfo.split(",");
                }
                return imageUrls;
            }
        }catch (Exception e){}
        return null;
    }

    public void setHomePage4(int q) {
        homePage4 = q;
    }

    public int getHomePage4() {
        return homePage4;
    }

    public void setHomePage5(int q) {
        homePage5 = q;
    }

    public int getHomePage5() {
        return homePage5;
    }

    public void setDiscovery(boolean discovery) {
        this.discovery = discovery;
    }

    public boolean getDiscovery() {
        return discovery;
    }

    public void setDownload(int download) {
        this.download = download;
    }

    public int getDownload() {
        return download;
    }

    public String getCoolAppIconUrl() {
        return iconUrl;
    }

    /**
     * Each setter from here on ignores null and keeps the earlier value. For iconUrl, id,
     * description, appUrl and packageName that value starts as ""; for lastModifyTime, title and
     * otherInfo it starts as null.
     */
    public void setCoolAppIconUrl(String iconUrl) {
        if(iconUrl != null) {
            this.iconUrl = iconUrl;
        }
    }


    public String getCoolAppId() {
        return id;
    }

    public void setCoolAppId(String id) {
        if(id != null) {
            this.id = id;
        }
    }



    public String getCoolApplastModifyTime() {
        return lastModifyTime;
    }

    public void setCoolApplastModifyTime(String lastModifyTime) {
        if(lastModifyTime != null) {
            this.lastModifyTime = lastModifyTime;
        }
    }

    public String getCoolAppTitle() {
        return title;
    }

    public void setCoolAppTitle(String title) {
        if(title != null) {
            this.title = title;
        }
    }

    public String getCoolAppDescription() {
        return description;
    }

    public void setCoolAppDescription(String description) {
        if(description != null) {
            this.description = description;
        }
    }

    public String getCoolAppUrl() {
        return appUrl;
    }

    public void setCoolAppUrl(String appUrl) {
        if(appUrl != null) {
            this.appUrl = appUrl;
        }
    }

    public String getCoolAppPackageName() {
        return packageName;
    }

    public void setCoolAppPackageName(String packageName) {
        if(packageName != null) {
            this.packageName = packageName;
        }
    }

    public void setOtherInfo(String otherInfo) {
        if(otherInfo != null) {
            this.otherInfo = otherInfo;
        }
    }

    /**
     * Non-null only for entries built from a VideoInfoModel; the other constructors leave it null.
     */
    public VideoInfoModel getYoumi() {
        return youmi;
    }

}
