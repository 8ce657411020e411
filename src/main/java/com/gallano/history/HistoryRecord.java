/*
 * Adds a watch timestamp to Channel and carries it through copying, filling, JSON output, parsing,
 * hashing and equality. toJson and toJsonObject extend the parent's output with a watchTime key.
 * fromJson reads a fixed set of keys and returns null if any is missing or has the wrong type.
 */
package com.gallano.history;

import com.gallano.channel.Channel;
import com.gallano.util.LogOut;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryRecord extends Channel {
    private long watchTime;

    public HistoryRecord() {
    }

    public HistoryRecord(HistoryRecord rhs) {
        super(rhs);
        this.watchTime = rhs.watchTime;
    }

    public long getWatchTime() {
        return watchTime;
    }

    public void setWatchTime(long watchTime) {
        this.watchTime = watchTime;
    }

    public void fillWithChannel(HistoryRecord channelInfo) {
        if (channelInfo == null) {
            LogOut.trace("the channel info is null");
            // A null source leaves this record unchanged.
            return;
        }
        super.fillWithChannel(channelInfo);
        this.watchTime = channelInfo.getWatchTime();
    }

    @Override
    public String toJson() {
        String json = super.toJson();
        String retVal = "";
        // If the parent's JSON cannot be parsed or extended, the empty string is returned.
        try {
            JSONObject object = new JSONObject(json);
            object.put("watchTime", watchTime);
            retVal = object.toString();
        } catch (Exception e) {
        }
        return retVal;

    }

    @Override
    public JSONObject toJsonObject() {
        JSONObject json = super.toJsonObject();
        // A null from the parent is passed back as is.
        if (json != null) {
            try {
                json.put("watchTime", watchTime);
            } catch (Exception e) {
            }
        }
        return json;
    }

    public static HistoryRecord fromJson(String productJsonString) {
        HistoryRecord channelInfo = new HistoryRecord();
        try {
            JSONObject object = new JSONObject(productJsonString);
            channelInfo.setWatchTime(object.getLong("watchTime"));
            channelInfo.setOnline(object.getString("online"));
            channelInfo.setChannelID(object.getString("cid"));
            channelInfo.setImgUrl(object.getString("imageUrl"));
            channelInfo.setChannelName(object.getString("cname"));
            channelInfo.setProgram(object.getString("program"));
            channelInfo.setStatus(object.getString("status"));
            // type and sec-type are read as ints, so a value that is not numeric also ends in the
            // catch below.
            channelInfo.setType(object.getInt("type"));
            channelInfo.setSecType(object.getInt("sec-type"));
        } catch (JSONException e) {
            LogOut.trace(e);
            channelInfo = null;
        }

        return channelInfo;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // Folds the high and low 32 bits of watchTime together, the same mix Long.hashCode uses,
        // so records differing only by watch time usually hash differently.
        result = prime * result + (int) (watchTime ^ (watchTime >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        boolean retVal = false;
        if (this == obj) {
            retVal = true;
        } else if (super.equals(obj) && (getClass() == obj.getClass())) {
            HistoryRecord another = (HistoryRecord) obj;
            if (this.watchTime == another.watchTime) {
                retVal = super.equals(obj);
            }
        }
        return retVal;
    }

}
