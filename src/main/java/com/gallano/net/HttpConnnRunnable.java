/*
 * Holds a request description as a Runnable that can be passed through a Parcel: a URL, a string
 * parameter map, a priority and a response listener. Parceling packs everything except the
 * listener into one Bundle, and CREATOR rebuilds an instance from that Bundle. The listener is
 * therefore not carried across and must be set again on the receiving side.
 */
package com.gallano.net;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HttpConnnRunnable implements Runnable, Parcelable {
    public static final int HIGH_LEVEL = 0;
    public static final int NORMAL_LEVEL = 0;
    public static final int LOW_LEVEL = 0;

    private int mPriority = NORMAL_LEVEL;

    private String mUrl = "";
    private Map<String, String> mParams = null;
    private HttpConnListener mListener;

    public HttpConnnRunnable(int priority) {
        mPriority = priority;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public Map<String, String> getParams() {
        return mParams;
    }

    public void setParams(Map<String, String> params) {
        this.mParams = params;
    }

    public void setHttpConnListener(HttpConnListener listener) {
        mListener = listener;
    }

    public int getPriority() {
        return mPriority;
    }

    @Override
    public void run() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the Bundle written by writeToParcel; a null Bundle yields a null item rather than an
     * empty one.
     */
    public static final Parcelable.Creator<HttpConnnRunnable> CREATOR = new Parcelable.Creator<HttpConnnRunnable>() {
        public HttpConnnRunnable createFromParcel(Parcel source) {
            HttpConnnRunnable item = null;
            Bundle bundle = source.readBundle();
            if (bundle != null) {
                item = new HttpConnnRunnable(bundle.getInt("PRIORITY"));
                item.mUrl = bundle.getString("URL");
                int paramSize = bundle.getInt("PARAMSIZE");
                // A size of 0 restores params as null, so an empty map and a null map both come
                // back as null.
                if (paramSize != 0) {
                    item.mParams = new HashMap<String, String>();
                    try {
                        for (int i = 0; i < paramSize; i++) {
                            item.mParams.put(bundle.getString("PARAMKEY"
                                            + i), bundle
                                            .getString("PARAMVALUE" + i));
                        }
                    } catch (Exception e) {
                        // If reading a key or value fails partway, the item is returned with the
                        // entries read so far.
                        return item;
                    }
                } else {
                    item.mParams = null;
                }
            }
            return item;
        }

        public HttpConnnRunnable[] newArray(int size) {
            return new HttpConnnRunnable[size];
        }
    };



    @Override
    public void  writeToParcel(Parcel dest, int parcelableFlags) {
        Bundle bundle = new Bundle();

        bundle.putInt("PRIORITY", mPriority );
        bundle.putString("URL", mUrl);

        // Entries are flattened into indexed keys, numbered in the map's iteration order. Params
        // {a=1, b=2} become PARAMSIZE 2, PARAMKEY0/PARAMVALUE0 and PARAMKEY1/PARAMVALUE1. Keys and
        // values are cast to String.
        if (mParams != null) {
            int paramSize = mParams.size();

            bundle.putInt("PARAMSIZE", paramSize);
            int i = 0;
            for (Iterator it = mParams.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                bundle.putString("PARAMKEY" + i, (String) entry.getKey());
                bundle.putString("PARAMVALUE" + i, (String) entry
                        .getValue());
                i++;
            }
        } else {
            bundle.putInt("PARAMSIZE", 0);
        }
        dest.writeBundle(bundle);
    }

}
