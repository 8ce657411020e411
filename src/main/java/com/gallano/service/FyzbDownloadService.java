/*
 * Downloads app packages to external storage on a pool of five threads, showing a progress
 * notification unless the download is silent, and records each outcome in the
 * "cool_app_download_history" preferences as a pipe-separated line. downloadCoolApp submits a
 * DownloadTask and registers its Future in static maps shared with cancelDownload,
 * isDownloadTaskAlive and the periodic CleanTask. The executors and maps are static, so the static
 * entry points work whether or not a service instance exists. Every 15 seconds CleanTask compares
 * each running task's byte count with the count saved on the previous pass and ends any task whose
 * count has not moved. Each state change sends the "android.intent.action.update_coolapp"
 * broadcast so receivers can refresh.
 */
package com.gallano.service;

import air.fyzb3.R;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.gallano.activity.FyzbMainActivity2;
import com.gallano.coolapp.CoolApp;
import com.gallano.coolapp.CoolAppDownloadManager;
import com.gallano.stat.FyzbStatService;
import com.gallano.util.GlobalConfig;
import com.gallano.util.LogOut;
import com.gallano.util.SharedPreferenceUtil;
import com.gallano.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 *
 * 应用下载服务
 *
 */
public class FyzbDownloadService extends Service {
    public static final String TAG = "FyzbDownloadService";
    public static final String DOWNLOAD_SUFFIX = "_fyzb.apk";
    public static final String DOWNLOAD_DIR = "fyzb/download/apps/";
    public static final String DOWNLOAD_MIMETYPE = "application/vnd.android.package-archive";
    /**
     * Also the period of CleanTask, so a started download that gains no bytes between two
     * consecutive passes is ended as failed.
     */
    public static final long DOWNLOAD_TIMEOUT = 15; //下载超时设定，单位：s

    private static final int downoadTaskExecutorPoolSize = 5;
    private static final int cleanTaskExecutorPoolSize = 1;

    /**
     * Created lazily by onCreate or downloadCoolApp and nulled by onDestroy; at most five
     * downloads run at once and later submissions wait in the executor queue.
     */
    private static ThreadPoolExecutor downoadTaskExecutor;
    private static ScheduledThreadPoolExecutor cleanTaskExecutor;

    //用于存储当前下载队列
    private static ConcurrentHashMap<DownloadTask, Future> downloadTasks = new ConcurrentHashMap<DownloadTask, Future>();
    //存储下载进度
    private static ConcurrentHashMap<Future, Long> downloadprogresses = new ConcurrentHashMap<Future, Long>();
    //下载进度百分比
    private static ConcurrentHashMap<String, Integer> progressIndexes = new ConcurrentHashMap<String, Integer>();
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The null checks stop a second service start, or an earlier downloadCoolApp call, from
     * creating a second pool or scheduling CleanTask twice.
     */
    public void onCreate() {
        super.onCreate();

        if (downoadTaskExecutor == null) {
            downoadTaskExecutor = (ThreadPoolExecutor)Executors.newFixedThreadPool(downoadTaskExecutorPoolSize);
        }
        if (cleanTaskExecutor == null) {
            cleanTaskExecutor = (ScheduledThreadPoolExecutor)Executors.newScheduledThreadPool(cleanTaskExecutorPoolSize);
            // An initial delay of 0 runs the first pass at once; with no tasks listed it only
            // logs.
            cleanTaskExecutor.scheduleAtFixedRate(new CleanTask(), 0, DOWNLOAD_TIMEOUT, TimeUnit.SECONDS);
        }
    };

    /**
     * shutdownNow interrupts running downloads and drops queued ones; nulling the fields lets the
     * next downloadCoolApp build fresh executors and reschedule CleanTask.
     */
    public void onDestroy() {
        if (downoadTaskExecutor != null) {
            downoadTaskExecutor.shutdownNow();
            downoadTaskExecutor = null;
        }
        
        if (cleanTaskExecutor != null) {
            cleanTaskExecutor.shutdownNow();
            cleanTaskExecutor = null;
        }
        
        super.onDestroy();
    }

    /**
     * 下载应用
     * @param coolApp
     */
    public static void downloadCoolApp(CoolApp coolApp, int from, boolean silent) {
        if (downoadTaskExecutor == null) {
            downoadTaskExecutor = (ThreadPoolExecutor)Executors.newFixedThreadPool(downoadTaskExecutorPoolSize);
        }
        
        if (cleanTaskExecutor == null) {
            cleanTaskExecutor = (ScheduledThreadPoolExecutor)Executors.newScheduledThreadPool(cleanTaskExecutorPoolSize);
            cleanTaskExecutor.scheduleAtFixedRate(new CleanTask(), 0, DOWNLOAD_TIMEOUT, TimeUnit.SECONDS);
        }
        
        DownloadTask task = new DownloadTask(coolApp, from, silent);
        Future future = downoadTaskExecutor.submit(task);
        // The snapshot is stored before the task is listed, so CleanTask never reads a listed
        // Future without one; -1 differs from any real byte count and marks a task not yet seen
        // running.
        downloadprogresses.put(future, new Long(-1));
        // DownloadTask does not override equals, so keys compare by identity and each new task
        // gets its own entry even when the same app is already downloading.
        downloadTasks.putIfAbsent(task, future);
    }
    
    /**
     * 获取下载小应用下载进度的百分比
     * @param packageName : 包名
     * @return
     */
    public static int getDownloadProgress(String packageName) {
        // Unknown packages give 0; percentages are stored only by non-silent tasks with a known
        // content length, in steps of roughly 10.
        int progress = 0;
        if (progressIndexes != null) {
            Integer progressObj = progressIndexes.get(packageName);
            if (progressObj != null) {
                progress = progressObj.intValue();
            }
        }
        return progress;
    }
    
    /**
     * 取消正在下载的应用
     * @param coolApp
     * @param from
     */
    public static void cancelDownload(CoolApp coolApp, int from) {
        DownloadTask key = null;
        // Only the first task whose package name matches is cancelled.
        for (DownloadTask task : downloadTasks.keySet()) {
            String packageName = task.getPackageName();
            if(packageName != null && packageName.equals(coolApp.getCoolAppPackageName())) {
                key = task;
                break;
            }
        }
        
        if (key != null) {
            // Entries are removed before cancel(true), so CleanTask no longer sees the task; the
            // interrupt makes a running task leave its read loop, drop its history key and delete
            // the partial file, while a task still queued is never run.
            Future value = downloadTasks.remove(key);
            if (value != null) {
                downloadprogresses.remove(value);
                progressIndexes.remove(coolApp.getCoolAppPackageName());
                value.cancel(true);
            }
        }
    }

    /**
     * 移除已经下载下来的应用
     * @param coolApp
     * @param from
     */
    public static void removeDownload(CoolApp coolApp, int from) {
        // The file is deleted only when a non-empty local URI is stored and the file exists; the
        // URI is the file: form written through Uri.fromFile. When the file is already gone, the
        // history key is left as it is.
        CoolAppDownloadManager.DownloadedApp downloadedApp = CoolAppDownloadManager.getInstance().getDownloadedApp(coolApp.getCoolAppPackageName());
        if (downloadedApp != null && !StringUtils.isEmpty(downloadedApp.getLocalUri())) {
            URI path = URI.create(downloadedApp.getLocalUri());
            File file = new File(path);
            if (file.exists()) {
                file.delete();
                SharedPreferenceUtil.removeKey(GlobalConfig.instance().getApplicationContext(), "cool_app_download_history", coolApp.getCoolAppPackageName());

                Intent broadcastIntent = new Intent("android.intent.action.update_coolapp");
                GlobalConfig.instance().getApplicationContext().sendBroadcast(broadcastIntent);
            }
        }
    }

    /**
     * 判断下载的任务是否还没有完成
     * @param packagename : 应用包名
     * @return
     */
    public static boolean isDownloadTaskAlive(String packagename) {
        // A task stays listed until cancelDownload or a CleanTask pass removes it, so this can
        // still return true for up to one CleanTask period after a download ends.
        boolean find = false;
        if(downloadTasks != null && !StringUtils.isEmpty(packagename)) {
            for (DownloadTask task : downloadTasks.keySet()) {
                if(packagename.equals(task.getPackageName())) {
                    find = true;
                    break;
                }
            }
        }

        return find;
    }

    /**
     * 下载任务
     *
     */
    public static class DownloadTask implements Runnable {
        private CoolApp coolApp;
        private int from;
        private boolean silent;

        /**
         * Set only once the target path passes the directory check; CleanTask reads it to delete
         * the file of a failed download and gets null for a task that has not got that far.
         */
        private File localFile;
        /**
         * Bytes written so far; CleanTask reads it from its own thread and compares it with its
         * saved snapshot.
         */
        private long progress;
        /**
         * Read by CleanTask on another thread; while it is false a listed task is only waiting in
         * the executor queue and is never judged stalled.
         */
        private volatile boolean started;

        public DownloadTask(CoolApp coolApp, int from, boolean silent) {
            this.coolApp = coolApp;
            this.from = from;
            this.silent = silent;
        }

        public String getPackageName() {
            return coolApp.getCoolAppPackageName();
        }

        public String getAppTitle() {
            return coolApp.getCoolAppTitle();
        }

        public long getProgress(){
            return progress;
        }

        public File getLocalFile(){
            return localFile;
        }

        public boolean isSilent() {
            return silent;
        }

        @Override
        public int hashCode() {
            // Also serves as the notification id, since the progress notification uses
            // coolApp.hashCode(), so the failure notification posted under task.hashCode()
            // replaces the progress one.
            return coolApp.hashCode();
        }

        /**
         * 下载应用
         */
        @Override
        public void run() {

            started = true;
            boolean cancelled = false;

            // started is already true here, so a task without a URL just returns; CleanTask then
            // finds its Future done and drops it.
            if (coolApp == null || coolApp.getCoolAppUrl() == null) {
                return;
            }

            String downloadUrl = coolApp.getCoolAppUrl();
            HttpURLConnection c = null;
            FileOutputStream fos = null;
            try {
                URL url = new URL(downloadUrl);
                c = (HttpURLConnection) url.openConnection();
                c.setRequestMethod("GET");
                c.connect();

                // 判断SD卡覆盖现有的文件
                File root = new File(Environment.getExternalStorageDirectory(),
                        DOWNLOAD_DIR);
                if (!root.exists()) {
                    root.mkdirs();
                }

                // The package name becomes the file name, e.g. "com.example.app" gives
                // "com.example.app_fyzb.apk"; a name that resolves outside the download directory,
                // such as one containing "../", throws and ends in the catch below with no history
                // written.
                File targetFile = new File(root, coolApp.getCoolAppPackageName() + DOWNLOAD_SUFFIX);
                if (!isInsideDir(root, targetFile)) {
                    c.disconnect();
                    throw new IOException("invalid package name: " + coolApp.getCoolAppPackageName());
                }
                localFile = targetFile;
                // Opening the stream creates or truncates the file before the response code is
                // known, which is why the non-200 branch deletes it.
                fos = new FileOutputStream(localFile);
                int responseCode = c.getResponseCode();

                if (responseCode != HttpURLConnection.HTTP_OK) {
                    // The record has five fields, status|from|title|file URI|app id, with status
                    // 16 for a non-200 reply; pipes in the title become spaces so the later split
                    // on '|' keeps the fields in place.
                    String download = "16|" + from + "|"
                            + String.valueOf(coolApp.getCoolAppTitle()).replace("|", " ") + "|"
                            + Uri.fromFile(localFile).toString() + "|"
                            + coolApp.getCoolAppId();
                    SharedPreferenceUtil.saveString(
                            GlobalConfig.instance().getApplicationContext(),
                            "cool_app_download_history", coolApp
                                    .getCoolAppPackageName(), download);
                    localFile.delete();

                    Intent broadcastIntent = new Intent("android.intent.action.update_coolapp");
                    GlobalConfig.instance().getApplicationContext().sendBroadcast(broadcastIntent);
                    return;
                }

                InputStream is = c.getInputStream();
                // 获取下载文件总大小
                int totalSize = c.getContentLength();

                // HttpURLConnection gives -1 when the server sends no length, in which case the
                // per-10% updates below never fire.
                LogOut.d(TAG, "start download tasks, total size: " + totalSize);
                byte buffer[] = new byte[1024];
                int readSize;
                int downloadSize = 0;
                // Byte count at which the next progress update fires; starting at 0 makes the
                // first chunk report at once.
                int updateSize = 0;
                int ratio = 0;

                Notification notify = null;
                NotificationManager nm = (NotificationManager) GlobalConfig.instance().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

                // FLAG_ONGOING_EVENT keeps the progress notification from being swiped away;
                // tapping it opens FyzbMainActivity2.
                if (!silent) {
                    notify = new Notification(R.drawable.notification_appicon, "开始下载 "
                            + coolApp.getCoolAppTitle(),
                            System.currentTimeMillis());
                    notify.flags |= Notification.FLAG_ONGOING_EVENT;
                    notify.contentView = new RemoteViews(GlobalConfig.instance().getApplicationContext()
                            .getPackageName(), R.layout.notification_download_progress);

                    Intent intent = new Intent(GlobalConfig.instance().getApplicationContext(),
                            FyzbMainActivity2.class);

                    PendingIntent box = PendingIntent.getActivity(
                            GlobalConfig.instance().getApplicationContext(), 0,
                            intent, 0);
                    notify.contentIntent = box;
                    notify.contentView.setImageViewResource(R.id.status_icon,
                            R.drawable.appicon);
                    notify.contentView.setTextViewText(R.id.status_text, "正在下载 "
                            + coolApp.getCoolAppTitle());
                    notify.contentView.setTextViewText(R.id.status_rate, "0%");
                    notify.contentView.setProgressBar(R.id.status_progress,
                            totalSize, downloadSize, false);

                    // 发出Notification
                    nm.notify(coolApp.hashCode(), notify);
                }

                // 发送广播更新 CoolApp 列表
                Intent broadcastIntent = new Intent("android.intent.action.update_coolapp");
                // Sent before the first byte is read, so receivers can show the app as
                // downloading.
                GlobalConfig.instance().getApplicationContext().sendBroadcast(broadcastIntent);
                while ((readSize = is.read(buffer)) > 0) {
                    // The flag is checked only after read returns, so a cancel takes effect on the
                    // next chunk and the bytes just read are not written.
                    if (Thread.currentThread().isInterrupted()) {
                        //线程被中断时跳出循环写文件
                        break;
                    }

                    fos.write(buffer, 0, readSize);
                    downloadSize += readSize;
                    progress = downloadSize;

                    if (!silent) {
                        // With totalSize 2,000,000 the thresholds are 0, 200,000, 400,000 and so
                        // on, so the notification, stored percentage and broadcast update about
                        // ten times; updateSize grows by only one step per update, so updates land
                        // at or just past each 10% mark.
                        if (totalSize > 0 && downloadSize >= updateSize) { // 每10%通知一次
                            // 更新进度
                            notify.contentView.setProgressBar(R.id.status_progress,
                                    totalSize, downloadSize, false);
                            // 下载比率
                            ratio = (int) (1.0 * downloadSize * 100 / totalSize);
                            // The ratio is computed in double because downloadSize * 100 in int
                            // overflows past about 21 MB; e.g. 1,048,576 of 2,000,000 bytes gives
                            // 52.4288, truncated to 52.
                            notify.contentView.setTextViewText(R.id.status_rate, ratio + "%");
                            nm.notify(coolApp.hashCode(), notify);

                            updateSize += totalSize / 10;

                            progressIndexes.put(coolApp.getCoolAppPackageName(), new Integer(ratio));
                            broadcastIntent = new Intent("android.intent.action.update_coolapp");
                            GlobalConfig.instance().getApplicationContext().sendBroadcast(broadcastIntent);
                        }
                    }
                }

                // The loop ends at end of stream or on the interrupt check, and the flag tells the
                // two apart: a completed download is recorded with status 8, a cancelled one loses
                // its history entry.
                cancelled = Thread.currentThread().isInterrupted();
                if (!cancelled) {
                    String download = "8|" + from + "|"
                            + String.valueOf(coolApp.getCoolAppTitle()).replace("|", " ") + "|"
                            + Uri.fromFile(localFile).toString() + "|"
                            + coolApp.getCoolAppId();
                    SharedPreferenceUtil.saveString(GlobalConfig.instance()
                                    .getApplicationContext(),
                            "cool_app_download_history",
                            coolApp.getCoolAppPackageName(), download);

                } else {
                    SharedPreferenceUtil.removeKey(GlobalConfig.instance()
                                    .getApplicationContext(),
                            "cool_app_download_history",
                            coolApp.getCoolAppPackageName());
                }

                // 清除Notification
                if (!silent) {
                    nm.cancel(coolApp.hashCode());
                }

                // Closed before the partial file is deleted; the finally block closes it again,
                // which FileOutputStream ignores.
                fos.close();

                if (cancelled && localFile.exists()) {
                    localFile.delete();
                }

                //添加统计:下载
                report(coolApp,from);

                // 发送广播更新 CoolApp 列表
                broadcastIntent = new Intent("android.intent.action.update_coolapp");
                // report has already run for both completed and cancelled downloads, so the finish
                // statistics are sent in either case.
                GlobalConfig.instance().getApplicationContext().sendBroadcast(broadcastIntent);

                // The install screen opens only for a finished, non-silent download;
                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
                // application context.
                if (!silent && !cancelled) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(Uri.fromFile(localFile),
                            DOWNLOAD_MIMETYPE);
                    GlobalConfig.instance().getApplicationContext().startActivity(intent);
                }

            } catch (MalformedURLException e) {
                // Connection and file errors end the task with no further history record;
                // CleanTask then finds the Future done and drops the task.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs on every path, including the early return after a non-200 reply, so the
                // stream and connection are released each time.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (c != null) {
                    c.disconnect();
                }
            }
        }

        private static boolean isInsideDir(File dir, File file) throws IOException {
            // Canonical paths resolve "." and ".." segments; appending the separator stops a
            // sibling such as ".../apps2/x" from matching the base ".../apps".
            String base = dir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        }

        /**
         * 下载统计
         * @param app
         */
        private void report(CoolApp app, int downloadFrom) {
            // Sends two reports: a statistics event whose name prefix follows the from code, with
            // unlisted codes getting the "unknow_" prefix, and a GET through FyzbReportService
            // that carries this map as query parameters.
            Map<String, String> paramParam = new HashMap<String, String>();
            paramParam.put("type", "FinishDownload");
            paramParam.put("title", app.getCoolAppTitle());
            paramParam.put("packagename", app.getCoolAppPackageName());
            paramParam.put("fromapp", "fyzb");

            switch (downloadFrom) {
                case 1:
                    FyzbStatService.onAppReport("banner_downloaded_"+app.getCoolAppPackageName(), "coolapp");
                    break;
                case 7:
                    FyzbStatService.onAppReport("video_downloaded_"+app.getCoolAppPackageName(), "coolapp");
                    break;
                case 2:
                    FyzbStatService.onAppReport("coolapp_downloaded_"+app.getCoolAppPackageName(), "coolapp");
                    break;
                case 5:
                    FyzbStatService.onAppReport("combined_downloaded_"+app.getCoolAppPackageName(), "coolapp");
                    break;
                case 4:
                    FyzbStatService.onAppReport("chaping_downloaded_"+app.getCoolAppPackageName(), "coolapp");
                    break;
                case 6:
                    FyzbStatService.onAppReport("discover_downloaded_"+app.getCoolAppPackageName(), "coolapp");
                    break;
                case 8:
                    FyzbStatService.onAppReport("tpvideo_downloaded_"+app.getCoolAppPackageName(), "coolapp");
                    break;
                case 3:
                    FyzbStatService.onAppReport("mainpage_downloaded_"+app.getCoolAppPackageName(), "coolapp");
                    break;
                default:
                    FyzbStatService.onAppReport("unknow_downloaded_"+app.getCoolAppPackageName(), "coolapp");
                    break;
            }
            
            FyzbReportService.report(GlobalConfig.instance().getApplicationContext(), "http://stats.example/AppQuery/appwallcount", paramParam);
        }
    }

    /**
     * 清理任务
     *
     */
    public static class CleanTask implements Runnable {
        @Override
        public void run() {
            // Runs on the single clean thread; iterating a ConcurrentHashMap is weakly consistent,
            // so tasks added or removed during a pass may or may not be seen, and removal through
            // the iterator is allowed.
            Iterator<Map.Entry<DownloadTask, Future> > iterator = downloadTasks.entrySet().iterator();
            LogOut.d(TAG,"clean download tasks, list size: " + downloadTasks.size());

            while (iterator.hasNext()) {
                Map.Entry<DownloadTask, Future> entry = iterator.next();
                DownloadTask task = entry.getKey();
                Future future = entry.getValue();

                // Count saved on the previous pass, or the -1 stored at submission.
                Long progress = downloadprogresses.get(future);
                File localfile = task.getLocalFile();
                boolean silent = task.isSilent();

                // A finished task is always dropped here; before that, a history record whose
                // first field is 2 leads to the failure notification, file deletion and key
                // removal.
                if (future.isDone()) {
                    // 下载结束,检查历史记录中的状态
                    String download = SharedPreferenceUtil.getString(
                            GlobalConfig.instance().getApplicationContext(),
                            "cool_app_download_history",
                            task.getPackageName(), "");

                    if (StringUtils.isNotEmpty(download)) {
                        String[] parts = download.split("\\|");
                        int status = 0;
                        if (parts.length > 0) {
                            status = Integer.parseInt(parts[0]);
                        }

                        if (status == 2) {
                            if (!silent) {
                                showFailureNotification(task.getAppTitle(), task.hashCode());
                            }

                            if (localfile != null && localfile.exists()) {
                                localfile.delete();
                            }

                            SharedPreferenceUtil.removeKey(
                                    GlobalConfig.instance().getApplicationContext(),
                                    "cool_app_download_history",
                                    task.getPackageName());

                            // 发送广播更新 CoolApp 列表
                            Intent broadcastIntent = new Intent("android.intent.action.update_coolapp");
                            GlobalConfig.instance().getApplicationContext().sendBroadcast(broadcastIntent);
                        }
                    }

                    iterator.remove();
                    downloadprogresses.remove(future);
                } else {
                    LogOut.d(TAG,"download task: " + task.getPackageName() + " progress: " + progress + " ---> " + task.getProgress());
                    // Example: a task seen with 0 bytes is saved as 0, and if it still has 0 bytes
                    // on the next pass it fails; one that began after the last pass still has
                    // snapshot -1, so it gets one more full period.
                    if (task.started && progress.longValue() == task.getProgress()) {
                        // 发送下载失败通知
                        if (!silent) {
                            showFailureNotification(task.getAppTitle(), task.hashCode());
                        }

                        // 移除下载失败的文件
                        if (localfile != null && localfile.exists()) {
                            localfile.delete();
                        }

                        // 移除历史记录
                        SharedPreferenceUtil.removeKey(GlobalConfig.instance().getApplicationContext(),
                                "cool_app_download_history",
                                task.getPackageName());

                        // 发送广播更新 CoolApp 列表
                        Intent broadcastIntent = new Intent("android.intent.action.update_coolapp");
                        GlobalConfig.instance().getApplicationContext().sendBroadcast(broadcastIntent);

                        // cancel(true) interrupts the worker, which then leaves its loop after the
                        // next read returns and takes the cancelled branch.
                        future.cancel(true);

                        iterator.remove();
                        downloadprogresses.remove(future);
                    } else{
                        // Saves the current count for the next comparison, or keeps -1 while the
                        // task is still queued.
                        downloadprogresses.put(future, task.started ? task.getProgress() : -1L);
                    }
                }
            }
        }

        private void showFailureNotification(String appname, int id) {
            // The id passed in is the task's hash code, which equals the progress notification's
            // id, so this replaces it; auto-cancel clears it when tapped, and tapping opens
            // FyzbMainActivity2.
            Intent it = new Intent(GlobalConfig.instance().getApplicationContext(), FyzbMainActivity2.class);
            PendingIntent pt = PendingIntent.getActivity(GlobalConfig.instance().getApplicationContext(),0,it,0);

            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(GlobalConfig.instance().getApplicationContext());
            Notification notify = builder
                    .setContentIntent(pt)
                    .setSmallIcon(R.drawable.notification_appicon)
                    .setContentTitle(appname)
                    .setContentText("下载失败")
                    .setAutoCancel(true)
                    .build();

            NotificationManager nm = (NotificationManager)
                    GlobalConfig.instance().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            nm.notify(id, notify);
        }
    }
}
