/*
 * Interstitial ad that starts fetching one ad when constructed and later shows it in a dialog. The
 * constructor fills applyAdBean and starts ApplyTask on a background thread, which posts the
 * request XML to agent1, parses the reply into adsBean and caches the ad image. ApplyTask then
 * reports to agent2 and sends status codes 0, 1 or 2 through notifyMsg, the same codes handlerMsgs
 * maps to listener calls. After an ad arrives, createInstlDialog or setDialogView builds
 * dialogLayout and showInstl displays it. Touches and clicks end in handleClick.
 */
package com.alleno.kyview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alleno.bean.AdsBean;
import com.alleno.bean.ApplyAdBean;
import com.alleno.bean.RetAdBean;
import com.alleno.util.AdUtils;
import com.alleno.util.AdWebView;
import com.alleno.util.InstlDialog;

import java.io.File;

public final class InstlAdView extends com.alleno.KyAdBaseView implements View.OnClickListener {
    /**
     * Endpoint URLs built from address in the constructor. agent1, or agent1test in test mode,
     * receives the ad request; agent2 receives the received-ad and click reports.
     */
    private String agent1 = null;
    private String agent1test = null;
    private String agent2 = null;
    /**
     * Local file path of the cached ad image, set by createBitmap. createInstlDialog splits it
     * into a base directory and a file name.
     */
    private String bitmapPath = null;
    /**
     * Package-visible so the listener classes can cancel it; null until showInstl first runs.
     */
    Dialog dialog = null;
    private RelativeLayout dialogLayout;
    /**
     * Raw reply from the agent1 request; stays null when no request is sent or nothing comes back.
     */
    private String getString = null;
    private com.alleno.KyAdBaseView.ReportTask reportTask;
    /**
     * Requested orientation saved by ShowListener when the dialog shows and restored by
     * CancelListener; -1 until the first show.
     */
    int savedOrientation = -1;
    private int textColor;
    private String writeString = null;
    /**
     * Reply with line breaks stripped and ampersand entities rewritten, as handed to readXML.
     */
    private String xmlCp = null;
    private String logo = null;
    private WebView imageWebView = null;
    private String appId = null;
    private String address = null;
    /**
     * mThread runs the single ApplyTask; mReportThread is replaced by each new report thread.
     */
    private Thread mThread = null;
    private Thread mReportThread = null;
    /**
     * Request data, also read by ShowListener for the impression report.
     */
    ApplyAdBean applyAdBean = null;

    /**
     * Builds the request and starts the fetch at once, so the ad is not ready when this returns.
     * textColor and logo style the logo text that createInstlDialog adds.
     */
    public InstlAdView(Context context, String appId, String address, int position, int showCloseBtn, int textColor, String logo, boolean isTest) {
        super(context);
        this.appId = appId;
        this.address = address;
        String deviceId = AdUtils.getDeviceId(context);
        this.textColor = textColor;
        // adSize is set before calcAdSize runs, because adWidth and adHeight are read just below
        // for the request's size string.
        this.adSize = 7;
        calcAdSize();
        new DisplayMetrics();
        DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
        this.screenWidth = dm.widthPixels;
        this.screenHeight = dm.heightPixels;
        this.logo = logo;
        this.applyAdBean = new ApplyAdBean();
        // An explicit appId wins; otherwise the manifest's APP_ID metadata is used, and the id may
        // end up null.
        String sysId = getSysId(getContext());
        this.applyAdBean.setAppId(sysId);
        this.applyAdBean.setAdType(Integer.valueOf(0));
        this.applyAdBean.setOs(Integer.valueOf(1));
        this.applyAdBean.setAdSize(this.adWidth + "x" + this.adHeight);
        this.applyAdBean.setNetwork(Integer.valueOf(0));
        this.applyAdBean.setPosition(Integer.valueOf(position));
        // The token is made while deviceId and screenSize are still unset on the bean; moving
        // those setters above this line could change what the token is computed from.
        this.applyAdBean.setToken(makeRequestToken(this.applyAdBean));
        this.applyAdBean.setDeviceId(AdUtils.getDeviceId(getContext()));
        // For example, sSize {1080, 1920} gives the string 1080x1920.
        int[] sSize = AdUtils.getScreenSize(getContext(), true);
        applyAdBean.setScreenSize(sSize[0] + "x" + sSize[1]);
        // Test mode makes ApplyTask send the request to agent1test instead of agent1.
        if (isTest) {
            this.applyAdBean.setTest(Integer.valueOf(1));
        } else {
            this.applyAdBean.setTest(Integer.valueOf(0));
        }
        this.agent1 = new String("http://" + this.address + "/nusoap/nusoap_agent1.php");
        this.agent2 = new String("http://" + this.address + "/nusoap/nusoap_agent2.php");
        this.agent1test = new String("http://" + this.address + "/nusoap/nusoap_agent1_test.php");
        this.mThread = new Thread(new ApplyTask());
        this.mThread.start();
    }

    /**
     * Background request that writes every result into the owning view's fields, so adsBean,
     * retAdBean and bitmapPath are only set once it finishes.
     */
    public final class ApplyTask implements Runnable {
        private InstlAdView owner;

        public ApplyTask() {
            owner = InstlAdView.this;
        }

        @Override
        public final void run() {
            // If no request XML can be built, nothing is sent and getString stays null, which
            // leads to status 2 below.
            owner.writeString = owner.writeApplyAdXml(owner.applyAdBean);
            if (owner.writeString != null) {
                if (owner.applyAdBean.getTest().intValue() == 1) {
                    owner.getString = kyPostResponse(owner.agent1test, owner.writeString);
                } else {
                    owner.getString = kyPostResponse(owner.agent1, owner.writeString);
                }
            }
            if (owner.getString != null) {
                // Removes line breaks and rewrites ampersand entities before parsing; for example,
                // a&amp;b becomes a#$amp;b.
                owner.xmlCp = owner.getString.replaceAll("\\n", "");
                owner.xmlCp = owner.xmlCp.replaceAll("\\r", "");
                owner.xmlCp = owner.xmlCp.replace("&amp;", "#$amp;");
                // A fresh RetAdBean replaces any earlier one on every run.
                owner.retAdBean = new RetAdBean();
                if (owner.xmlCp != null) {
                    owner.adsBean = owner.readXML(owner.xmlCp);
                    // Server type codes 1 and 2 are swapped here, and createBitmap and
                    // createInstlDialog read the swapped value; all other types pass through
                    // unchanged.
                    if (owner.adsBean != null && owner.adsBean.getType().intValue() == 1) {
                        owner.adsBean.setType(Integer.valueOf(2));
                    } else if (owner.adsBean != null && owner.adsBean.getType().intValue() == 2) {
                        owner.adsBean.setType(Integer.valueOf(1));
                    }
                } else {
                    owner.adsBean = null;
                }
                if (owner.adsBean != null) {
                    // The image is fetched or found in the cache before success is signalled, so
                    // bitmapPath is set by the time onReceivedAd fires. Success is signalled
                    // whatever createBitmap returns.
                    owner.createBitmap(owner.adsBean);
                    owner.retAdBean.setReturnCode(1);
                    owner.retAdBean.setStatus(1);
                    owner.notifyMsg(0, "OK");
                    // Reports the received ad to agent2 on its own thread with getKyBuffer flags
                    // 0, 1, 0, while handleClick passes 1, 0, 1.
                    owner.reportTask = new com.alleno.KyAdBaseView.ReportTask(owner.getKyBuffer(owner.applyAdBean, owner.adsBean, 0, 1, 0), owner.agent2, true);
                    owner.mReportThread = new Thread(owner.reportTask);
                    owner.mReportThread.start();
                } else if (owner.xmlCp != null) {
                    // A reply came back but parsing produced no ad: status 1.
                    owner.notifyMsg(1, "XMLCP IS NULL");
                }
            } else {
                // No reply at all: status 2.
                owner.notifyMsg(2, "RESULT IS NULL");
            }
        }
    }

    /**
     * Makes sure the first image of adsBean (the field, not the argument) is on disk. The local
     * path is cached per URL in the sp_bitmap_local preferences, so later loads reuse the file.
     */
    @Override
    public final boolean createBitmap(Object ad) {
        try {
            switch (adsBean.getType()) {
                case 2:
                    // Only the first comma-separated URL is used; for example, a.png,b.png fetches
                    // only a.png.
                    if (adsBean.getImageUrls() != null && !adsBean.getImageUrls().trim().equals("")) {
                        String[] imageUrls = adsBean.getImageUrls().split(",");
                        SharedPreferences sharedPreferences = getContext().getSharedPreferences("sp_bitmap_local", 0);
                        bitmapPath = sharedPreferences.getString(imageUrls[0], null);
                        // A cached path is reused only while the file still exists; otherwise the
                        // image is downloaded again and the cache entry is overwritten.
                        if (bitmapPath == null || bitmapPath.length() <= 0 || !new File(bitmapPath).exists()) {
                            String str = imageUrls[0].startsWith("http") ? imageUrls[0] : adsBean.getBaseUrl() + imageUrls[0];
                            bitmapPath = (String) AdUtils.downloadFile(getContext(), str, 1);
                            if (bitmapPath != null) {
                                SharedPreferences.Editor edit = sharedPreferences.edit();
                                edit.putString(imageUrls[0], bitmapPath);
                                edit.commit();
                                return true;
                            }
                            return false;
                        }
                        return true;
                    }
                    // Type 2 with no image URLs still counts as success.
                    return true;
                case 4:
                    // HTML ads need no image and succeed only when their html is non-empty.
                    if (adsBean.getHtml() == null || TextUtils.isEmpty(adsBean.getHtml())) {
                        return false;
                    }
                    return true;
                default:
                    // Same caching as type 2, but a fresh download breaks out to the final check.
                    // An empty URL list returns true only if bitmapPath still holds a path from an
                    // earlier call.
                    if (adsBean.getImageUrls() != null && !adsBean.getImageUrls().trim().equals("")) {
                        String[] imageUrls2 = adsBean.getImageUrls().split(",");
                        SharedPreferences sharedPreferences2 = getContext().getSharedPreferences("sp_bitmap_local", 0);
                        bitmapPath = sharedPreferences2.getString(imageUrls2[0], null);
                        if (bitmapPath == null || bitmapPath.length() <= 0 || !new File(bitmapPath).exists()) {
                            String str2 = imageUrls2[0].startsWith("http") ? imageUrls2[0] : adsBean.getBaseUrl() + imageUrls2[0];
                            bitmapPath = (String) AdUtils.downloadFile(getContext(), str2, 1);
                            if (bitmapPath != null) {
                                SharedPreferences.Editor edit2 = sharedPreferences2.edit();
                                edit2.putString(imageUrls2[0], bitmapPath);
                                edit2.commit();
                                break;
                            }
                            break;
                        }
                        return true;
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bitmapPath != null) {
            return true;
        }
        return false;
    }

    /**
     * Maps notifyMsg status codes to listener calls. Code 0 means an ad arrived; codes 1 and 2
     * both report a connection failure with the message text; other codes are ignored.
     */
    @Override
    public final void handlerMsgs(Message msg) {
        try {
            switch (msg.what) {
                case 0:
                    if (this.instlAdListener != null) {
                        this.instlAdListener.onReceivedAd(this);
                    }
                    return;
                case 1:
                    // A null message becomes an empty string so toString cannot fail.
                    if (msg.obj == null) {
                        msg.obj = "";
                    }
                    if (this.instlAdListener != null) {
                        this.instlAdListener.onConnectFailed(this, msg.obj.toString());
                    }
                    return;
                case 2:
                    if (msg.obj == null) {
                        msg.obj = "";
                    }
                    if (this.instlAdListener != null) {
                        this.instlAdListener.onConnectFailed(this, msg.obj.toString());
                    }
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the interstitial in a new dialog on each call. If a dialog is already showing, it is
     * cancelled instead and false is returned, so a second call acts as a close. dialogLayout
     * should be built first by createInstlDialog or setDialogView.
     */
    public final boolean showInstl(Context activity) {
        if (activity == null) {
            activity = getContext();
        }
        try {
            if (this.dialog != null) {
                if (this.dialog.isShowing()) {
                    this.dialog.cancel();
                    return false;
                }
            }
            this.dialog = new AlertDialog.Builder(activity).create();
            // Back presses and outside touches do not dismiss the dialog; it closes through
            // cancel(), which runs CancelListener.
            this.dialog.setCancelable(false);
            this.dialog.setCanceledOnTouchOutside(false);
            this.dialog.setOnCancelListener(new CancelListener(this, activity));
            this.dialog.setOnShowListener(new ShowListener(this, activity));
            this.dialog.show();
            // The content is set after show(), replacing the dialog's default content with
            // dialogLayout.
            this.dialog.setContentView(this.dialogLayout);
            return true;
        } catch (Exception e) {
            // On failure, the dialog is cancelled and false is returned.
            e.printStackTrace();
            this.dialog.cancel();
            return false;
        }
    }

    public final View getDialogView() {
        return dialogLayout;
    }

    /**
     * dialogLayout always ends up a RelativeLayout or null; any other view is wrapped in a new
     * RelativeLayout.
     */
    public final void setDialogView(View dialogView) {
        if (dialogView == null || dialogView instanceof RelativeLayout) {
            dialogLayout = (RelativeLayout) dialogView;
        } else {
            dialogLayout = new RelativeLayout(getContext());
            dialogLayout.addView(dialogView);
        }
    }

    /**
     * Opens url, or the ad's click URL when url is null or empty. It then reports the click to
     * agent2 on a new thread and notifies the listener. Each call sends its own report, so
     * repeated taps report repeatedly.
     */
    @Override
    public final void handleClick(MotionEvent event, String url) {
        if (url == null || url.length() == 0) {
            url = this.adsBean.getClickUrl();
        }
        AdUtils.openUrl(getContext(), url);
        String agent2 = this.agent2;
        this.reportTask = new com.alleno.KyAdBaseView.ReportTask(getKyBuffer(this.applyAdBean, this.adsBean, 1, 0, 1), agent2, true);
        this.mReportThread = new Thread(this.reportTask);
        this.mReportThread.start();
        if (this.instlAdListener != null) {
            this.instlAdListener.onAdClicked(this);
        }
    }

    /**
     * Returns appId when given; else the APP_ID string from the application's manifest metadata.
     * It returns null when neither exists or the package lookup fails.
     */
    private String getSysId(Context ctx) {
        String sysId = null;
        if (this.appId != null) {
            sysId = this.appId;
        } else {
            try {
                Bundle metaData = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), 128).metaData;
                if (metaData != null) {
                    sysId = metaData.getString("APP_ID");
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return sysId;
    }

    /**
     * Handles clicks on the dialog's root layout. For the three listed ids, it opens the ad like
     * the touch listeners do. The interstitial is then cancelled for any view, even right after a
     * confirmation dialog is opened.
     */
    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case 20001:
            case 20005:
            case 20006:
                if (this.adsBean.getClickUrl() != null && AdUtils.isNetworkAvailable(getContext())) {
                    if (this.retAdBean.getConfirm() == 1) {
                        createConfirmDialog(getContext(), null);
                        break;
                    } else {
                        handleClick(null, null);
                        break;
                    }
                }
        }
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.cancel();
        }
    }

    // The back key is swallowed while the interstitial is shown
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == 4) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds dialogLayout from an InstlDialog and wires its handlers. Call it after the ad has
     * arrived, because the image path comes from createBitmap. Exceptions are printed and leave
     * the layout as far as it got.
     */
    public final void createInstlDialog(AdsBean adsBean) {
        try {
            // Defaults of 700x480 apply unless the ad carries HTML, which brings its own size; for
            // example, an HTML ad of 320x250 gives width 320 and height 250. createLayoutParams
            // takes the height first.
            int width = 700;
            int height = 480;
            InstlDialog mDialog = new InstlDialog(getContext(), this.applyAdBean, adsBean);
            if (adsBean.getHtml() != null && adsBean.getHtml().length() > 0) {
                width = Integer.valueOf(adsBean.getWidth().intValue()).intValue();
                height = Integer.valueOf(adsBean.getHeight().intValue()).intValue();
            }
            mDialog.init(mDialog.createLayoutParams(height, width), this.bitmapPath, true, false, adsBean.getType().intValue());
            this.dialogLayout = mDialog.getParentLayout();
            RelativeLayout dialogLayout1 = this.dialogLayout;
            TextView textView = new TextView(getContext());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);
            // Align the logo text with the bottom-right corner of the ad content view
            switch (adsBean.getType()) {
                case 4:
                    layoutParams.addRule(7, 20004);
                    layoutParams.addRule(8, 20004);
                    break;
                default:
                    layoutParams.addRule(8, 20001);
                    layoutParams.addRule(7, 20001);
                    break;
            }
            textView.setTextColor(this.textColor);
            textView.setTextSize(10.0f);
            textView.setText(this.logo);
            // The logo text sits on top of the content and is aligned by rules naming ids 20004 or
            // 20001; a RelativeLayout ignores a rule whose anchor id is not in the layout.
            dialogLayout1.addView(textView, layoutParams);
            AdWebView mInstlWebView = mDialog.getWebView();
            LinearLayout ll = mDialog.getRootLayout();
            ImageView imageView = mDialog.getCloseButton();
            // Clicks on the root layout go to onClick, which may open the ad and then closes the
            // dialog; the close button only cancels.
            if (ll != null) {
                ll.setOnClickListener(this);
            }
            if (imageView != null) {
                imageView.setOnClickListener(new DialogCancelListener(this));
            }
            switch (adsBean.getType()) {
                // Type 2 gets no further content here.
                case 2:
                    break;
                case 4:
                    // HTML ads load into the web view and take touches through AdTouchHandlerImpl.
                    if (adsBean.getHtml() != null && adsBean.getHtml().length() > 0) {
                        mInstlWebView.loadData(adsBean.getHtml(), "text/html; charset=UTF-8", null);
                        mInstlWebView.loadAd(getContext(), adsBean);
                        mInstlWebView.setTouchHandler(new AdTouchHandlerImpl(this, getContext(), adsBean, this.retAdBean, this.applyAdBean));
                        return;
                    }
                    return;
                default:
                    if (this.bitmapPath != null) {
                        String imageHtml = new String(AdWebView.IMAGE_TEMPLATE);
                        imageWebView = mDialog.getImageWebView();
                        imageHtml = imageHtml.replace("image_path", this.bitmapPath.substring(this.bitmapPath.lastIndexOf("/") + 1, this.bitmapPath.length()));
                        // The image is drawn at adWidth by adHeight, not at the ad's own width and
                        // height.
                        imageHtml = imageHtml.replace("bitmap_width", adWidth + "");
                        imageHtml = imageHtml.replace("bitmap_height", adHeight + "");
                        imageWebView.loadDataWithBaseURL("file://" + this.bitmapPath.substring(0, this.bitmapPath.lastIndexOf("/") + 1), imageHtml, "text/html", "UTF-8", "");
                        // TouchClickListener returns false, so the web view still receives each
                        // touch.
                        imageWebView.setOnTouchListener(new TouchClickListener(this, adsBean));
                        return;
                    }
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
