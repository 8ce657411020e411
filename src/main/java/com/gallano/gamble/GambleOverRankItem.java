package com.gallano.gamble;

import org.json.JSONObject;

/**
 * One rank entry parsed from JSON. Every field starts at null or 0 and changes only when its key
 * reads as the expected type.
 */
public class GambleOverRankItem {
    private String gid;
    private String uid;
    private int    count;
    private long   ctime;
    private int    rank;
    private String figurl;
    private String uname;

    /**
     * Never returns null. Even a null json yields an item with all defaults, because each field's
     * NullPointerException is caught on its own.
     */
    public static GambleOverRankItem parseJson(JSONObject json) {

        GambleOverRankItem gambleOverRankItem = new GambleOverRankItem();

        try {
            gambleOverRankItem.setGid(json.getString("gid"));
        } catch (Exception e) {
        }

        try {
            gambleOverRankItem.setUid(json.getString("uid"));
        } catch (Exception e) {
        }

        try {
            gambleOverRankItem.setCount(json.getInt("count"));
        } catch (Exception e) {
        }

        try {
            gambleOverRankItem.setCtime(json.getLong("ctime"));
        } catch (Exception e) {
        }

        try {
            gambleOverRankItem.setRank(json.getInt("rank"));
        } catch (Exception e) {
        }

        try {
            gambleOverRankItem.setFigurl(json.getString("figurl"));
        } catch (Exception e) {
        }

        try {
            gambleOverRankItem.setUname(json.getString("uname"));
        } catch (Exception e) {
        }

        return gambleOverRankItem;
    }

    /**
     * @return the gid
     */
    public String getGid() {
        return gid;
    }

    /**
     * @param gid
     *            the gid to set
     */
    public void setGid(String gid) {
        this.gid = gid;
    }

    /**
     * @return the uid
     */
    public String getUid() {
        return uid;
    }

    /**
     * @param uid
     *            the uid to set
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * @return the count
     */
    public int getCount() {
        return count;
    }

    /**
     * @param count
     *            the count to set
     */
    public void setCount(int count) {
        this.count = count;
    }

    /**
     * @return the ctime
     */
    public long getCtime() {
        return ctime;
    }

    /**
     * @param ctime
     *            the ctime to set
     */
    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    /**
     * @return the rank
     */
    public int getRank() {
        return rank;
    }

    /**
     * @param rank
     *            the rank to set
     */
    public void setRank(int rank) {
        this.rank = rank;
    }

    /**
     * @return the figurl
     */
    public String getFigurl() {
        return figurl;
    }

    /**
     * @param figurl
     *            the figurl to set
     */
    public void setFigurl(String figurl) {
        this.figurl = figurl;
    }

    /**
     * @return the uname
     */
    public String getUname() {
        return uname;
    }

    /**
     * @param uname
     *            the uname to set
     */
    public void setUname(String uname) {
        this.uname = uname;
    }

}
