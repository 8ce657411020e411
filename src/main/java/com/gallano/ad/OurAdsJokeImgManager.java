/*
 * Keeps at most one prefetched bitmap downloaded from the configured joke URL through a Volley
 * request queue. init creates the queue once and starts the first download; getLoacalBitmap hands
 * out whatever bitmap has arrived (null if none yet), clears it and starts the next download. The
 * downloading flag allows only one request at a time, and both the success and the error callback
 * clear it. init must run before getLoacalBitmap, because DownloadImage adds to mQueue.
 */
package com.gallano.ad;

import android.graphics.Bitmap;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.gallano.util.GlobalConfig;

public class OurAdsJokeImgManager {
    private static Bitmap bitMap = null;

    private static Boolean inited = false;

    private static Boolean downloading = false;

    private static RequestQueue mQueue;

    public static void init() {
        if (!inited) {
            mQueue = Volley.newRequestQueue(GlobalConfig.instance()
                    .getApplicationContext());
            inited = true;
            DownloadImage();
        }
    }

    public static Bitmap getLoacalBitmap() {
        Bitmap tempBitmap = bitMap;
        // Clearing the field means each downloaded bitmap is handed out only once.
        bitMap = null;
        DownloadImage();
        return tempBitmap;
    }

    private static void DownloadImage() {
        if (!downloading) {
            downloading = true;
           
            // Max width and height of 0 ask Volley for no scaling, and RGB_565 stores two bytes
            // per pixel.
            ImageRequest imageRequest = new ImageRequest(GlobalConfig.instance().jokeURL,

            new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap response) {
                	bitMap = response;
                    downloading = false;
                }
            }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    downloading = false;
                }

            });
            // With caching off, each request fetches a fresh image from the server.
            imageRequest.setShouldCache(false);
            mQueue.add(imageRequest);
        }
    }
}
