/*
 * Builds a match record from JSON, either fresh through parseJson or by patching an existing
 * instance through updateJson, and keeps its betting options as a list of GambleHandicap entries.
 * Every key is read in its own try block, so a missing or mistyped key leaves that field at its
 * default (or unchanged, in updateJson) without stopping the rest. parseJson takes the options
 * from a JSON object and hands each value to GambleHandicap.parseJson. updateJson instead matches
 * option keys against the ids already in the list through getGambleHandicapById. clone gives a
 * shallow copy, which GamblePushChunk takes before calling updateJson on it.
 */
package com.gallano.gamble;

import com.gallano.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class GambleMatch implements Cloneable {

    private String           _id;
    private GambleMatchInfo  matchInfo;
    private long             ctime;
    private String           status;
    /**
     * Stays null when parseJson runs with isOptionParse false or when any option entry fails to
     * parse; updateJson creates the list on demand before merging into it.
     */
    private ArrayList<GambleHandicap> options;
    private String           gambleType;
    private long             lastUpdateTime;
    private int              betCount  = 0;
    private String           resultScore;
    private String           threadid;
    private String           threadname;
    private boolean          isSuggest;
    /**
     * Filled only by parseJson from the comma-separated cids key; updateJson never touches it.
     */
    private ArrayList<String> cids;

    /**
     * Never returns null; fields whose keys are absent keep Java defaults (null, 0, false), and
     * betCount keeps its initial 0.
     */
    public static GambleMatch parseJson(JSONObject json, boolean isOptionParse) {

        GambleMatch gambleMatch = new GambleMatch();

        try {
            gambleMatch.set_id(json.getString("_id"));
        } catch (Exception e) {
        }

        try {
            gambleMatch.setMatchInfo(GambleMatchInfo.parseJson(json
                    .getJSONObject("matchInfo")));
        } catch (Exception e) {
        }

        try {
            gambleMatch.setCtime(json.getLong("ctime"));
        } catch (Exception e) {
        }

        try {
            gambleMatch.setStatus(json.getString("status"));
        } catch (Exception e) {
        }

        // Each entry of the options object becomes one handicap, in the order keys() yields them.
        // One bad entry throws before setOptions is reached, so the whole list is dropped and
        // options stays null.
        if (isOptionParse) {
            try {
                ArrayList<GambleHandicap> optionsTemp = new ArrayList<GambleHandicap>();
                JSONObject optionsJson = json.getJSONObject("options");
                Iterator<String> it = optionsJson.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    optionsTemp.add(GambleHandicap.parseJson(optionsJson.getJSONObject(key)));
                }

                gambleMatch.setOptions(optionsTemp);
            } catch (Exception e) {
            }
        } else {
            gambleMatch.setOptions(null);
        }

        try {
            gambleMatch.setGambleType(json.getString("gambleType"));
        } catch (Exception e) {
        }

        try {
            gambleMatch.setLastUpdateTime(json.getLong("lastUpdateTime"));
        } catch (Exception e) {
        }

        try {
            gambleMatch.setBetCount(json.getInt("betCount"));
        } catch (Exception e) {
        }

        try {
            gambleMatch.setResultScore(json.getString("resultScore"));
        } catch (Exception e) {
        }

        try {
            gambleMatch.setThreadid(json.getString("threadid"));
        } catch (Exception e) {
        }

        try {
            gambleMatch.setThreadname(json.getString("threadname"));
        } catch (Exception e) {
        }

        // Unlike the other keys, a missing or non-boolean suggest sets the flag to false
        // explicitly rather than leaving it untouched.
        try {
            gambleMatch.setSuggest(json.getBoolean("suggest"));
        } catch (Exception e) {
            gambleMatch.setSuggest(false);
        }

        try {
            // String.split drops trailing empty pieces: "3,7," gives ["3","7"], while an empty
            // string gives a list holding one empty string.
            String[] cidsTemp = json.getString("cids").split(",");
            ArrayList<String> cids = new ArrayList<String>();
            for (int i = 0; i < cidsTemp.length; i++) {
                cids.add(cidsTemp[i]);
            }
            gambleMatch.setCids(cids);
        } catch (Exception e) {
        }

        return gambleMatch;
    }
    
    /**
     * Returns null only when the text is not valid JSON; otherwise it delegates to the JSONObject
     * overload, which always returns an instance.
     */
    public static GambleMatch parseJson(String sjson, boolean isOptionParse) {
        JSONObject json;
        try {
            json = new JSONObject(sjson);
        } catch (JSONException e) {
            return null;
        }
        return parseJson(json, isOptionParse);
    }

    /**
     * @return the _id
     */
    public String get_id() {
        return _id;
    }

    /**
     * @param _id
     *            the _id to set
     */
    public void set_id(String _id) {
        this._id = _id;
    }

    /**
     * @return the matchInfo
     */
    public GambleMatchInfo getMatchInfo() {
        return matchInfo;
    }

    /**
     * @param matchInfo
     *            the matchInfo to set
     */
    public void setMatchInfo(GambleMatchInfo matchInfo) {
        this.matchInfo = matchInfo;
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
     * @return the status
     */
    public String getStatus() {
        return status;
    }

    /**
     * @param status
     *            the status to set
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * @return the options
     */
    public ArrayList<GambleHandicap> getOptions() {
        return options;
    }

    /**
     * @param options
     *            the options to set
     */
    public void setOptions(ArrayList<GambleHandicap> options) {
        this.options = options;
    }

    /**
     * @return the gambleType
     */
    public String getGambleType() {
        return gambleType;
    }

    /**
     * @param gambleType
     *            the gambleType to set
     */
    public void setGambleType(String gambleType) {
        this.gambleType = gambleType;
    }

    /**
     * @return the lastUpdateTime
     */
    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    /**
     * @param lastUpdateTime
     *            the lastUpdateTime to set
     */
    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    /**
     * @return the betCount
     */
    public int getBetCount() {
        return betCount;
    }

    /**
     * @param betCount
     *            the betCount to set
     */
    public void setBetCount(int betCount) {
        this.betCount = betCount;
    }

    /**
     * @return the resultScore
     */
    public String getResultScore() {
        return resultScore;
    }

    /**
     * @param resultScore
     *            the resultScore to set
     */
    public void setResultScore(String resultScore) {
        this.resultScore = resultScore;
    }

    /**
     * @return the cids
     */
    public ArrayList<String> getCids() {
        return cids;
    }

    /**
     * @param cids
     *            the cids to set
     */
    public void setCids(ArrayList<String> cids) {
        this.cids = cids;
    }

    /**
     * @return the threadid
     */
    public String getThreadid() {
        return threadid;
    }

    /**
     * @param threadid
     *            the threadid to set
     */
    public void setThreadid(String threadid) {
        this.threadid = threadid;
    }

    /**
     * @return the threadname
     */
    public String getThreadname() {
        return threadname;
    }

    /**
     * @param threadname
     *            the threadname to set
     */
    public void setThreadname(String threadname) {
        this.threadname = threadname;
    }

    /**
     * @return the isSuggest
     */
    public boolean isSuggest() {
        return isSuggest;
    }

    /**
     * @param isSuggest
     *            the isSuggest to set
     */
    public void setSuggest(boolean isSuggest) {
        this.isSuggest = isSuggest;
    }

    /**
     * Object.clone copies fields shallowly: the copy shares matchInfo, the options list with its
     * handicaps, and cids with the original, so mutating those through either object affects both.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Overwrites only the fields whose keys are present; threadid, threadname, suggest and cids
     * are never read here.
     */
    public void updateJson(JSONObject json) {

        try {
            this.set_id(json.getString("_id"));
        } catch (Exception e) {
        }

        // Patches matchInfo in place; if matchInfo is null, the NullPointerException is swallowed
        // and the incoming matchInfo is ignored.
        try {
            matchInfo.updateJson(json.getJSONObject("matchInfo"));
        } catch (Exception e) {
        }

        try {
            this.setCtime(json.getLong("ctime"));
        } catch (Exception e) {
        }

        try {
            this.setStatus(json.getString("status"));
        } catch (Exception e) {
        }

        // Merges options by key: a handicap whose id equals the key is updated in place, an
        // unknown key appends a new one, and handicaps missing from the JSON are kept. A failure
        // partway leaves the keys already processed applied.
        try {
            if (this.options == null) {
                options = new ArrayList<GambleHandicap>();
            }

            JSONObject optionsJson = json.getJSONObject("options");
            Iterator<String> it = optionsJson.keys();
            while (it.hasNext()) {
                String key = it.next();
                GambleHandicap gambleHandicap = getGambleHandicapById(key);
                if (gambleHandicap != null) {
                    gambleHandicap.updateJson(optionsJson.getJSONObject(key));
                } else {
                    options.add(GambleHandicap.parseJson(optionsJson
                            .getJSONObject(key)));
                }
            }

        } catch (Exception e) {
        }

        try {
            this.setGambleType(json.getString("gambleType"));
        } catch (Exception e) {
        }

        try {
            this.setLastUpdateTime(json.getLong("lastUpdateTime"));
        } catch (Exception e) {
        }

        try {
            this.setBetCount(json.getInt("betCount"));
        } catch (Exception e) {
        }

        try {
            this.setResultScore(json.getString("resultScore"));
        } catch (Exception e) {
        }

    }

    /**
     * Linear scan returning the first handicap for which StringUtils.notEquals(getId(), id) is
     * false; null when options is null or nothing matches.
     */
    private GambleHandicap getGambleHandicapById(String id) {
        if (options != null) {
            Iterator<GambleHandicap> it = this.options.iterator();
            while (it.hasNext()) {
                GambleHandicap gambleHandicap = it.next();
                if (!StringUtils.notEquals(gambleHandicap.getId(), id)) {
                    return gambleHandicap;
                }
            }
        }
        return null;
    }

    /**
     * Summary for logs; with options it adds the size and the first handicap's id, e.g. two
     * options yield "...options.size2index=0" followed by that id. It dereferences matchInfo, so
     * it throws NullPointerException when matchInfo is null.
     */
    @Override
    public String toString() {

        if (options == null) {
            return "matchInfo=" + matchInfo.toString() + "status" + status + "options=null";
        } else {
            if (options.size() >= 1) {
                return "matchInfo=" + matchInfo.toString() + "status" + status + "options.size"
                        + options.size() + "index=0" + options.get(0).getId();
            } else {
                return "matchInfo=" + matchInfo.toString() + "status" + status + "options.size="
                        + 0;
            }
        }

    }

}
