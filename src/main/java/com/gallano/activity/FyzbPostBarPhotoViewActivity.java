/*
 * Shows a swipeable, full-screen gallery of the image URLs passed in the Intent and lets the user
 * save the current page to a folder under the external Pictures directory. onCreate reads the URLs
 * and the start index, then hands them to SamplePagerAdapter. The adapter builds a GIF view with a
 * progress bar or a zoomable PhotoView for each page. The save button's listener picks a GIF or
 * bitmap path, and the isdownloading field lets only one save run at a time.
 */
package com.gallano.activity;

import air.fyzb3.R;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gallano.ui.GifLoadManager;
import com.gallano.ui.HackyViewPager;
import com.gallano.util.BasicToolUtil;
import com.gallano.util.ImageLoaderUtil;
import com.gallano.util.UIUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;

import pl.droidsonroids.gif.GifImageView;

import uk.co.senab.photoview.PhotoView;

public class FyzbPostBarPhotoViewActivity extends Activity
{
    /**
     * Pager that hosts one page per URL; its current item decides which image the save button acts
     * on.
     */
    private HackyViewPager mViewPager;
    /**
     * Image URLs from the "urls" Intent extra; the same array is given to the adapter, so page
     * positions and indexes here line up.
     */
    private String[] urls;
    private SamplePagerAdapter samplePagerAdapter;
    /**
     * Page to open first, from the "index" extra, or 0 when the extra is absent.
     */
    private int index;
    private TextView tv_save;
    /**
     * Folder name created under the Pictures directory of external storage; each saved file goes
     * here.
     */
    private final static String FYZB_PICTURE_FILE = "fyzbDownload";
    /**
     * Save lock: -1 means idle, any other value is the 0-based page index being saved; it is shown
     * to the user as index+1, so page 2 reads as image 3.
     */
    private int isdownloading = -1;

    /**
     * Sets the full-screen flags, binds the views, and shows the start page before wiring the save
     * button.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_postbar_photo_view);

        View mDecorView = getWindow().getDecorView();
        // API 19+ gets sticky immersive mode with hidden navigation and status bars, API 16 to 18
        // only hides the status bar, and older versions keep the default UI.
        if (Build.VERSION.SDK_INT >= 19)
        {
            mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY );
        } else if (Build.VERSION.SDK_INT >= 16)
        {
            // ORs the flag into the current visibility so flags already set stay in place.
            mDecorView.setSystemUiVisibility( mDecorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_FULLSCREEN );
        }

        tv_save = (TextView) findViewById(R.id.tv_save);

        mViewPager = (HackyViewPager) findViewById(R.id.view_pager);

        index = getIntent().getIntExtra("index", 0);
        urls = getIntent().getStringArrayExtra("urls");

        samplePagerAdapter = new SamplePagerAdapter(urls);

        mViewPager.setAdapter(samplePagerAdapter);

        // Passing false jumps straight to the start page with no scroll animation from page 0.
        mViewPager.setCurrentItem(index, false);




        // Save flow: debounce, refuse while a save is running, claim the lock with the current
        // page, check storage, then save either through the GIF loader or through ImageLoader.
        // Each failure path puts isdownloading back to -1.
        tv_save.setOnClickListener(new View.OnClickListener()
        {



            @Override
            public void onClick(View v)
            {
                // The listener does nothing at all when BasicToolUtil reports the tap as too fast.
                if (!BasicToolUtil.isFastClick())
                {
                    // While one save is in progress, the tap only reports which image is still
                    // being saved, and no second save starts.
                    if (isdownloading != -1)
                    {
                        UIUtils.showToast(FyzbPostBarPhotoViewActivity.this, "正在保存第" + (isdownloading + 1) + "张图片中...");
                    }
                    else
                    {
                        // Takes the lock before any async work starts, so taps during the download
                        // hit the branch above.
                        isdownloading = mViewPager.getCurrentItem();

                        UIUtils.showToast(FyzbPostBarPhotoViewActivity.this, "即将保存第" + (isdownloading + 1) + "张图片...");

                        boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
                        if (!sdCardExist)
                        {
                            // Releases the lock here because no callback will ever run to release
                            // it.
                            isdownloading = -1;
                            UIUtils.showToast(FyzbPostBarPhotoViewActivity.this, "未找到存储卡!");

                            return;
                        }
                        else
                        {
                            // 是GIF图片的内容

                            if (BasicToolUtil.isGif(urls[mViewPager.getCurrentItem()]))
                            {
                                String url = urls[mViewPager.getCurrentItem()];

                                // loadImage returns a local path right away in some cases; when it
                                // does not, the result arrives later in onLoadingComplete or
                                // onLoadingFailed.
                                String path = GifLoadManager.getLoadManager().loadImage(url, new GifLoadManager.LoadGifListener()
                                {
                                    @Override
                                    public void onLoadingStarted(String imageUri, GifImageView view)
                                    {

                                    }

                                    @Override
                                    public void onLoadingProgress(int progress, GifImageView view)
                                    {

                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, GifImageView view, String fail)
                                    {
                                        isdownloading = -1;
                                        UIUtils.showToast(FyzbPostBarPhotoViewActivity.this, "保存失败,downloadFile failed");
                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri, GifImageView view, String gifImageFilePath)
                                    {
                                        isdownloading = -1;

                                        // The target is <external storage>/Pictures/fyzbDownload/,
                                        // and mkdirs creates any missing parent folders.
                                        String picturePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + FYZB_PICTURE_FILE + File.separator;
                                        File fyzbpicFile = new File(picturePath);
                                        if (!fyzbpicFile.exists())
                                        {
                                            fyzbpicFile.mkdirs();
                                        }
                                        // The name joins the millisecond time and a random 0 to
                                        // 999 with no separator. With time 123456 and random
                                        // 0.042, (int)(42.0) gives "fyzb_12345642.gif".
                                        File fyzbpicFile1 = new File(fyzbpicFile, "fyzb_" + System.currentTimeMillis() + (int) (Math.random() * 1000) + ".gif");
                                        // The downloaded GIF is copied as a file, unchanged, so
                                        // its animation is kept. copyFile's boolean picks the
                                        // success or failure message.
                                        if (BasicToolUtil.copyFile(gifImageFilePath, fyzbpicFile1.toString()))
                                        {
                                            UIUtils.showToast(FyzbPostBarPhotoViewActivity.this, "图片已保存在" + fyzbpicFile1.getAbsolutePath() + "目录下!");
                                        }
                                        else
                                        {
                                            UIUtils.showToast(FyzbPostBarPhotoViewActivity.this, "保存失败,copyFile failed");
                                        }
                                    }

                                    @Override
                                    public void onLoadingCancelled(String imageUri, GifImageView view)
                                    {

                                    }
                                });

                                // A non-null path is handled here in the same way as
                                // onLoadingComplete: copy to a new uniquely named .gif and report
                                // the result. The lock is then released.
                                if (path != null)
                                {
                                    String picturePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + FYZB_PICTURE_FILE + File.separator;

                                    File fyzbpicFile = new File(picturePath);
                                    if (!fyzbpicFile.exists())
                                    {
                                        fyzbpicFile.mkdirs();
                                    }
                                    File fyzbpicFile1 = new File(fyzbpicFile, "fyzb_" + System.currentTimeMillis() + (int) (Math.random() * 1000) + ".gif");
                                    if (BasicToolUtil.copyFile(path, fyzbpicFile1.toString()))
                                    {
                                        UIUtils.showToast(FyzbPostBarPhotoViewActivity.this, "图片已保存在" + fyzbpicFile1.getAbsolutePath() + "目录下!");
                                    }
                                    else
                                    {
                                        UIUtils.showToast(FyzbPostBarPhotoViewActivity.this, "保存失败,copyFile failed");
                                    }

                                    isdownloading = -1;
                                }
                            }
                            // 不是GIF图片的内容
                            else
                            {
                                // Any URL that BasicToolUtil.isGif rejects is loaded as a Bitmap
                                // and saved as a JPEG.
                                ImageLoader.getInstance().loadImage(urls[mViewPager.getCurrentItem()], new ImageLoadingListener()
                                {
                                    @Override
                                    public void onLoadingStarted(String imageUri, View view)
                                    {

                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                                    {
                                        UIUtils.showToast(FyzbPostBarPhotoViewActivity.this, "保存失败" + failReason.toString());
                                        isdownloading = -1;
                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                                    {
                                        // Clears the lock before the write, so a new save can
                                        // begin even if the write below fails.
                                        isdownloading = -1;

                                        // Checks storage a second time, since it may have been
                                        // unmounted while the image was loading.
                                        if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
                                        {
                                            String picturePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + FYZB_PICTURE_FILE + File.separator;

                                            File fyzbpicFile = new File(picturePath);
                                            if (!fyzbpicFile.exists())
                                            {
                                                fyzbpicFile.mkdirs();
                                            }
                                            // Same naming rule as for GIFs with a .jpg extension:
                                            // time 123456 and random 0.007 give
                                            // "fyzb_1234567.jpg".
                                            File fyzbpicFile1 = new File(fyzbpicFile, "fyzb_" + System.currentTimeMillis() + (int) (Math.random() * 1000) + ".jpg");

                                            FileOutputStream outputStream = null;
                                            try
                                            {
                                                fyzbpicFile1.createNewFile();
                                                outputStream = new FileOutputStream(fyzbpicFile1);
                                                // Re-encodes the decoded bitmap as a JPEG at quality
                                                // 100, so the saved bytes are not the server's
                                                // original file.
                                                loadedImage.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                                                outputStream.flush();
                                                outputStream.close();
                                            }
                                            catch (Exception e)
                                            {
                                                UIUtils.showToast(FyzbPostBarPhotoViewActivity.this, "保存失败！" + e.getMessage());

                                                // The return skips the success toast, and the
                                                // finally block still runs first.
                                                return;
                                            }
                                            finally
                                            {
                                                // Closes the stream in every case, including when an
                                                // exception was thrown before the close in the try
                                                // block. Errors from this close are swallowed.
                                                if (outputStream != null)
                                                {
                                                    try
                                                    {
                                                        outputStream.close();
                                                    }
                                                    catch (Exception ignored)
                                                    {
                                                    }
                                                }
                                            }

                                            Toast.makeText(FyzbPostBarPhotoViewActivity.this, "图片已保存在" + fyzbpicFile1.getAbsolutePath() + "目录下!", Toast.LENGTH_LONG).show();
                                        }
                                        else
                                        {
                                            UIUtils.showToast(FyzbPostBarPhotoViewActivity.this, "未找到存储卡!");
                                        }
                                    }


                                    @Override
                                    public void onLoadingCancelled(String imageUri, View view)
                                    {
                                        // A cancelled load also releases the lock, or later taps
                                        // would keep reporting a save in progress.
                                        isdownloading = -1;
                                    }
                                });
                            }
                        }
                    }
                }
            }

        });
    }

    /**
     * Holds the progress bar and GIF view of one GIF page. It is stored as the GIF view's tag so
     * async callbacks can find the matching progress bar from the view alone.
     */
    class ViewHolder
    {
        ProgressBar pgb_download;
        GifImageView giv_item;

        public ViewHolder(View view)
        {
            pgb_download = (ProgressBar) view.findViewById(R.id.pgb_download);
            giv_item = (GifImageView) view.findViewById(R.id.giv_item);
        }
    }

    /**
     * Builds pages straight from the URL array with no view recycling: each page is inflated when
     * the pager needs it and removed in destroyItem.
     */
    class SamplePagerAdapter extends PagerAdapter
    {
        private String[] urls;

        public SamplePagerAdapter(String[] urls)
        {
            this.urls = urls;
        }

        @Override
        public int getCount()
        {
            // One page per URL.
            return urls.length;
        }

        /**
         * Chooses the page type from the URL's suffix. Only URLs ending in ".gif" or ".GIF" get
         * the GIF layout, so a URL such as "a.Gif" gets a PhotoView.
         */
        @Override
        public View instantiateItem(ViewGroup container, int position)
        {
            View vGroup;

//            gif显示
            if ((urls[position].endsWith(".gif") || urls[position].endsWith(".GIF")))
            {
                vGroup = LayoutInflater.from(container.getContext()).inflate(R.layout.view_postbar_photo_gif, container, false);
                final ViewHolder vh = new ViewHolder(vGroup);
                final GifImageView giv = vh.giv_item;
                // The tag links the view to its holder for the post callbacks below.
                giv.setTag(vh);
                String path = GifLoadManager.getLoadManager().displayImage(urls[position], giv, new GifLoadManager.LoadGifListener()
                {
                    @Override
                    public void onLoadingStarted(String imageUri, GifImageView view)
                    {

                    }

                    @Override
                    public void onLoadingProgress(final int progress, final GifImageView view)
                    {
                        // Posts the update so the progress bar changes on the view's UI thread,
                        // whatever thread reports the progress.
                        view.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Object t = view.getTag();
                                // The instanceof check also returns false for null, so a view
                                // whose tag was replaced or cleared is skipped.
                                if (t != null && t instanceof ViewHolder)
                                {
                                    ProgressBar pgb_download = ((ViewHolder) t).pgb_download;
                                    if (pgb_download != null)
                                    {
                                        pgb_download.setProgress(progress);
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, GifImageView view, String fail)
                    {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, final GifImageView view, String imageFilePath)
                    {
                        view.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Object t = view.getTag();
                                if (t != null && t instanceof ViewHolder)
                                {
                                    ProgressBar pgb_download = ((ViewHolder) t).pgb_download;
                                    if (pgb_download != null)
                                    {
                                        // Hides the bar once the GIF is ready; a failed load
                                        // leaves the bar showing, because onLoadingFailed does
                                        // nothing.
                                        pgb_download.setVisibility(View.GONE);
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, GifImageView view)
                    {

                    }
                });
                // When displayImage returns a path right away, the bar is hidden at once;
                // otherwise it is reset to 0 and the progress callback moves it forward.
                if (path != null)
                {
                    vh.pgb_download.setVisibility(View.GONE);
                }
                else
                {
                    vh.pgb_download.setProgress(0);
                }
                container.addView(vGroup, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            }
//            如果是不是GIF图片的内容显示
            else
            {
                PhotoView photoView = new PhotoView(container.getContext());
                vGroup = photoView;
                // Static images are loaded into the zoomable PhotoView with the shared display
                // options from ImageLoaderUtil.
                ImageLoader.getInstance().displayImage(urls[position], photoView, ImageLoaderUtil.getDisplayPicImageOptions());
                container.addView(vGroup, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            }

            // The returned view is also the key object that the pager passes back to destroyItem
            // and isViewFromObject.
            return vGroup;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            // A page matches only when the key object is this exact view.
            return view.equals(object);
        }

    }
}
