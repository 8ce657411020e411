/*
 * Decodes one pushed JSON message into its type tag t, mid, gambleName, award, timestamp and an
 * optional GambleMatch. The one-argument parseJson always parses the embedded match in full. The
 * two-argument form decides by t whether to patch a clone of the caller's match, build a new one,
 * or leave none. Each key is read in its own try block, so missing keys leave defaults.
 */
package com.gallano.gamble;

import com.gallano.util.StringUtils;

import org.json.JSONObject;

public class GamblePushChunk {
    private String      t;
    private String      mid;

    private String      gambleName;
    private int         award;

    private GambleMatch gambleMatch;
    private long        timestamp;

    /**
     * Never returns null: if sjson is not valid JSON, json stays null and every later read throws
     * a NullPointerException that its catch swallows. The result is a chunk with null strings and
     * zero numbers.
     */
    public static GamblePushChunk parseJson(String sjson) {

        GamblePushChunk gamblePushChunk = new GamblePushChunk();

        JSONObject json = null;
        try {
            json = new JSONObject(sjson);
        } catch (Exception e) {
        }

        try {
            gamblePushChunk.setT(json.getString("t"));
        } catch (Exception e) {
        }

        try {
            // Options are always parsed here, so the match carries its full handicap list.
            gamblePushChunk.setGambleMatch(GambleMatch.parseJson(
                    json.getJSONObject("gambleMatch"), true));
        } catch (Exception e) {
        }

        try {
            gamblePushChunk.setTimestamp(json.getLong("timestamp"));
        } catch (Exception e) {
        }

        try {
            gamblePushChunk.setGambleName(json.getString("gambleName"));
        } catch (Exception e) {
        }

        try {
            gamblePushChunk.setMid(json.getString("mid"));
        } catch (Exception e) {
        }

        try {
            gamblePushChunk.setAward(json.getInt("award"));
        } catch (Exception e) {
        }

        return gamblePushChunk;

    }

    /**
     * @return the t
     */
    public String getT() {
        return t;
    }

    /**
     * @param t
     *            the t to set
     */
    public void setT(String t) {
        this.t = t;
    }

    /**
     * @return the timestamp
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * @param timestamp
     *            the timestamp to set
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * @return the gambleMatch
     */
    public GambleMatch getGambleMatch() {
        return gambleMatch;
    }

    /**
     * @param gambleMatch
     *            the gambleMatch to set
     */
    public void setGambleMatch(GambleMatch gambleMatch) {
        this.gambleMatch = gambleMatch;
    }

    /**
     * @return the mid
     */
    public String getMid() {
        return mid;
    }

    /**
     * @param mid
     *            the mid to set
     */
    public void setMid(String mid) {
        this.mid = mid;
    }

    /**
     * @return the gambleName
     */
    public String getGambleName() {
        return gambleName;
    }

    /**
     * @param gambleName
     *            the gambleName to set
     */
    public void setGambleName(String gambleName) {
        this.gambleName = gambleName;
    }

    /**
     * @return the award
     */
    public int getAward() {
        return award;
    }

    /**
     * @param award
     *            the award to set
     */
    public void setAward(int award) {
        this.award = award;
    }

    /**
     * For t equal to update, gambleMatchOld must be non-null; otherwise the clone call throws, the
     * exception is caught, and the chunk carries no match.
     */
    public static GamblePushChunk parseJson(String sjson, GambleMatch gambleMatchOld) {

        GamblePushChunk gamblePushChunk = new GamblePushChunk();

        JSONObject json = null;
        try {
            json = new JSONObject(sjson);
        } catch (Exception e) {
        }

        try {
            gamblePushChunk.setT(json.getString("t"));
        } catch (Exception e) {
        }

        try {
            gamblePushChunk.setTimestamp(json.getLong("timestamp"));
        } catch (Exception e) {
        }

        try {
            gamblePushChunk.setGambleName(json.getString("gambleName"));
        } catch (Exception e) {
        }

        try {
            gamblePushChunk.setMid(json.getString("mid"));
        } catch (Exception e) {
        }

        try {
            gamblePushChunk.setAward(json.getInt("award"));
        } catch (Exception e) {
        }

        // "update" patches a copy of the old match, "updateall" replaces it, "over" clears it
        try {
            if (!StringUtils.notEquals(gamblePushChunk.getT(), "update")) {
                // The clone is shallow, so updateJson's in-place changes to matchInfo and to
                // existing handicaps are also visible through gambleMatchOld, and new handicaps
                // land in the list both objects share.
                GambleMatch gambleMathTemp = (GambleMatch) gambleMatchOld.clone();
                gambleMathTemp.updateJson(json.getJSONObject("gambleMatch"));
                gamblePushChunk.setGambleMatch(gambleMathTemp);
            } else if (!StringUtils.notEquals(gamblePushChunk.getT(), "updateall")) {
                // A fresh parse shares nothing with the old match; any t other than the three
                // handled values leaves gambleMatch null.
                gamblePushChunk.setGambleMatch((GambleMatch) GambleMatch.parseJson(
                        json.getJSONObject("gambleMatch"), true).clone());
            } else if (!StringUtils.notEquals(gamblePushChunk.getT(), "over")) {
                gamblePushChunk.setGambleMatch(null);
            }
        } catch (Exception e) {
        }

        return gamblePushChunk;

    }

}
