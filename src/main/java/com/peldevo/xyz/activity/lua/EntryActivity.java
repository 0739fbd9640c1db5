/*
 * Entry screen that makes sure the native libraries and the game assets are present before the
 * game starts. checkLibs and checkAssets run independently: each either finds its content valid
 * through GameLoader, or downloads a zip, unzips it on a worker thread and marks itself ready.
 * Whichever finishes last calls checkResourceReady, which starts PeldeVoMainActivity. Both
 * downloads feed one progress bar and share the error flag and the retry counter. A one-shot timer
 * reports a timeout if both are not ready within five minutes, and when the device starts offline
 * a polling timer waits for a connection and then restarts both checks.
 */
package com.peldevo.xyz.activity.lua;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.peldevo.xyz.PeldeVoBaseApp;
import com.peldevo.xyz.R;
import com.peldevo.xyz.activity.PeldeVoMainActivity;
import com.peldevo.xyz.utils.DownloadListener;
import com.peldevo.xyz.utils.DownloadUtil;
import com.peldevo.xyz.utils.GameLoader;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 入口。检查so及资源是否有效，如无效需下载。下载完成后进入游戏。
 */
public class EntryActivity extends Activity {

    private ProgressBar mProgressBar;

    /**
     * Library download progress as {bytes done, bytes total}; set to {100,100} when the libraries
     * are already valid so they count as complete.
     */
    private final long[] mLibsProgress = {0,0};
    private boolean mLibsReady = false;

    /**
     * Same {done, total} pair for the assets zip.
     */
    private final long[] mAssetsProgress = {0,0};
    private boolean mAssetsReady = false;

    /**
     * Set by either download's onFail; while true, updateProgress leaves the bar untouched.
     * Cleared again on a retry or when the network poll finds a connection.
     */
    private boolean mDownloadError = false;
    /**
     * Retry budget shared by both downloads: reDownloadIdx counts retries of either one, so three
     * library failures and two asset failures together use up all five.
     */
    private final int RE_DOWNLOAD_MAX_SIZE = 5;
    private int reDownloadIdx = 0;
    private Timer downloadtimer = null;
    /**
     * Seconds; scheduled as 300 * 1000 = 300000 ms, i.e. five minutes.
     */
    private int downloadtimeout = 300;
    private Timer networktimer = null;
    /**
     * Seconds between network polls in checkWhileNetWork, scheduled as 10 * 1000 = 10000 ms.
     */
    private int networkcheckspeed = 10;
    private int networkcheckmaxsize = 5;
    private int networkcheckidx = 0;
    /**
     * Read by the onFail handlers: a retry happens only while this is true, so a failure while
     * offline waits for the network poll instead of retrying at once.
     */
    private boolean curHaveNetwork = false;
    private boolean bRunedCreate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bRunedCreate = true;

        setContentView(R.layout.entry_layout);

        mProgressBar = findViewById(R.id.progress_bar);

        // Network state is taken before the checks start so that any early onFail already sees the
        // right value.
        curHaveNetwork = checkNetwork(EntryActivity.this);

        if(!curHaveNetwork)
        {
            Toast.makeText(EntryActivity.this, "Your link has been disconnected, please check network", Toast.LENGTH_SHORT).show();
            checkWhileNetWork();
        }

        checkDownTimeOut();

        // The two checks are independent and may finish in either order; each ends in
        // checkResourceReady.
        checkLibs();
        checkAssets();

        String deviceid = TouFangEventMgr.getDeviceID();
        System.out.println("jsonobject DeviceID: " + deviceid);
    }

    /**
     * Averages the two percentages, capped at 100. Example: libraries at 50 of 100 bytes (50) and
     * assets at 30 of 60 (50) give 50; valid libraries (100) with assets at 0 of 200 (0) also give
     * 50.
     */
    private void updateProgress() {
        if(mDownloadError){
            return;
        }

        int progress = 100;
        if(mLibsReady && mAssetsReady) {
            progress = 100;
        }else{
            long libsProgress = (long)(mLibsProgress[0]*100.0f/mLibsProgress[1]);
            long assetsProgress = (long)(mAssetsProgress[0]*100.0f/mAssetsProgress[1]);
            progress = (int)Math.min(100, (libsProgress + assetsProgress)/2);
        }

        mProgressBar.setProgress(progress);
    }

    /**
     * Called from both completion paths; only the second one to set its ready flag gets past the
     * check, and it stops both timers before launching the main activity.
     */
    private void checkResourceReady(){
        if(mLibsReady && mAssetsReady){
            cancelDownloadTimeout();
            cancelNetworkTimer();
            startActivity(new Intent(this, PeldeVoMainActivity.class));
        }
    }

    private void checkLibs() {
        // Valid libraries skip the download and count as 100 of 100.
        if(GameLoader.isLibsValid(this)){
            mLibsReady = true;
            mLibsProgress[1] = 100;
            mLibsProgress[0] = 100;
            updateProgress();
            checkResourceReady();
        }
        else{
            TouFangEventMgr.errEventPost("client_so_download_begin", "", 0);
            // The zip goes to the app's internal files directory and is unpacked from there into
            // GameLoader.getLibsDir.
            String downloadPath = getFilesDir().getAbsolutePath()+"/so.zip";
            DownloadUtil.downloadFile(GameLoader.getLibsUrl(), downloadPath, new DownloadListener() {
                @Override
                public void onProgress(final long sum, final long total) {
                    // The progress fields and the bar are updated inside runOnUiThread, so these
                    // writes happen on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mLibsProgress[0] = sum;
                            mLibsProgress[1] = total;
                            updateProgress();
                        }
                    });
                }

                @Override
                public void onSuccess() {
                    // Marks the library transfer as complete, so the library half of the bar shows
                    // full on the next update while the zip is being extracted.
                    mLibsProgress[0] = mLibsProgress[1];

                    // Extraction runs on its own thread; only the ready flag and the hand-off to
                    // checkResourceReady are posted back to the UI thread. A failed unzip takes
                    // the same path as a failed download.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String dirfilepath = GameLoader.getLibsDir(EntryActivity.this).getAbsolutePath();
                            boolean result = GameLoader.unzip(downloadPath, dirfilepath);
                            if(result){
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mLibsReady = true;
                                        checkResourceReady();
                                    }
                                });
                            }else{
                                onFail();
                            }
                        }
                    }).start();

                    // Posted as soon as the download succeeds, before extraction has finished,
                    // with the current retry count.
                    TouFangEventMgr.errEventPost("client_so_download_ok", String.valueOf(reDownloadIdx), 0);
                }

                @Override
                public void onFail() {
                    // The flag freezes the progress bar; it stays set when no retry is made.
                    mDownloadError = true;

                    // A retry increments the shared counter, clears the flag and calls checkLibs
                    // again, which re-validates and downloads the zip anew. With no network
                    // nothing happens here; the network poll, started only when onCreate found no
                    // connection, restarts both checks once it sees one.
                    if(getCanReDownload())
                    {
                        if(curHaveNetwork)
                        {
                            addexpdownload();
                            mDownloadError = false;
                            checkLibs();
                            TouFangEventMgr.errEventPost("client_re_download", String.valueOf(reDownloadIdx), 0);
                        }
                    }else
                    {
                        if(curHaveNetwork) {
                            TouFangEventMgr.errEventPost("client_re_download_error", String.valueOf(reDownloadIdx), 0);
                        }
                    }
                }
            });
        }

    }

    private void checkAssets() {
        if(GameLoader.isAssetsValid(this)){
            mAssetsReady = true;
            mAssetsProgress[1] = 100;
            mAssetsProgress[0] = 100;
            updateProgress();
            checkResourceReady();
        }else {
            TouFangEventMgr.errEventPost("client_res_download_begin", "", 0);
            final String downloadPath = getFilesDir().getAbsolutePath()+"/assets.zip";
            DownloadUtil.downloadFile(GameLoader.getAssetsUrl(), downloadPath, new DownloadListener() {
                @Override
                public void onProgress(final long sum, final long total) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAssetsProgress[0] = sum;
                            mAssetsProgress[1] = total;
                            updateProgress();
                        }
                    });
                }

                @Override
                public void onSuccess() {
                    // Unlike the library path, mAssetsProgress is not advanced to full before
                    // extraction.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String dirfilepath = GameLoader.getAssetsDir(EntryActivity.this).getAbsolutePath();
                            boolean result = GameLoader.unzip(downloadPath, dirfilepath);
                            if(result){
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mAssetsReady = true;
                                        checkResourceReady();
                                    }
                                });
                            }else{
                                onFail();
                            }
                        }
                    }).start();

                    TouFangEventMgr.errEventPost("client_res_download_ok", "", 0);
                }

                @Override
                public void onFail() {
                    // Same retry rules as the library download, drawing on the same reDownloadIdx.
                    mDownloadError = true;

                    if(getCanReDownload())
                    {
                        if(curHaveNetwork)
                        {
                            addexpdownload();
                            mDownloadError = false;
                            checkAssets();
                            TouFangEventMgr.errEventPost("client_re_download", String.valueOf(reDownloadIdx), 0);
                        }
                    }else
                    {
                        if(curHaveNetwork) {
                            TouFangEventMgr.errEventPost("client_re_download_error", String.valueOf(reDownloadIdx), 0);
                        }
                    }
                }
            });
        }
    }

    private void addexpdownload()
    {
        reDownloadIdx++;
    }

    /**
     * True while fewer than five retries have been made: with reDownloadIdx at 4 one more retry is
     * allowed, at 5 none.
     */
    private boolean getCanReDownload()
    {
        return reDownloadIdx < RE_DOWNLOAD_MAX_SIZE;
    }

    /**
     * Returns true when wifi is connected, or when wifi is reported but not connected and the
     * mobile network is connected. netType records which one (1 wifi, 2 mobile), but only whether
     * it is non-zero is returned.
     */
    private boolean checkNetwork(Context context)
    {
        int netType = 0;
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
        if (connMgr != null) {
            NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (networkInfo != null) {
                NetworkInfo.State state = networkInfo.getState();
                if (state != null && NetworkInfo.State.CONNECTED == state) {
                    netType = 1;
                } else {
                    // wifi not connected, fall back to mobile
                    networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    if (networkInfo != null) {
                        state = networkInfo.getState();
                        if (NetworkInfo.State.CONNECTED == state) {
                            netType = 2;
                        }
                    }
                }
            }
        }

        return netType != 0;
    }

    /**
     * Started unconditionally from onCreate; only checkResourceReady cancels it, so the timeout
     * event is posted only when the resources are not both ready within five minutes. It does not
     * stop the downloads.
     */
    public void checkDownTimeOut()
    {
        try{
            downloadtimer = new Timer();
            downloadtimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own thread; the second argument is the timeout in
                    // seconds.
                    TouFangEventMgr.errEventPost("client_down_timeout", String.valueOf(downloadtimeout), 0);
                    cancelDownloadTimeout();
                }
            },downloadtimeout*1000);
        }catch (Exception ex)
        {

        }
    }

    public void cancelDownloadTimeout()
    {
        System.out.println("jsonObject: cancel timeout");
        if(downloadtimer != null)
        {
            downloadtimer.cancel();
        }
    }

    /**
     * Returns false the first time it is called for a key and stores "1" under that key, so every
     * later call returns true; a null or empty stored value counts as not yet installed. A null or
     * empty key falls back to a fixed default key.
     */
    public boolean checkCoverOrInstallDoubleOpen(String key)
    {
        if(TextUtils.isEmpty(key))
        {
            key = "checkCovreInstall";
        }
        boolean hasInstalled = false;
        String value = PeldeVoBaseApp.mPetsApplication.getSharePreference(key);
        if(null==value||"".equals(value)){
            hasInstalled = false;
        }else{
            hasInstalled = true;
        }
        if(!hasInstalled)
        {
            PeldeVoBaseApp.mPetsApplication.saveToSharePreference(key, "1");
        }
        return hasInstalled;
    }

    /**
     * Polls with a one-shot Timer every 10 seconds. On a connection it sets curHaveNetwork, clears
     * the error flag and restarts both checks from the Timer's thread. Otherwise it cancels the
     * current timer and schedules a fresh one, so polling continues until a connection is found.
     * networkcheckidx only numbers the polls for the log line.
     */
    public void checkWhileNetWork()
    {
        try{
            networktimer = new Timer();
            networktimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    boolean curState = false;
                    networkcheckidx++;
                    System.out.println("jsonObject: check network " + networkcheckidx);
                    curState = checkNetwork(EntryActivity.this);
                    if(curState)
                    {
                        curHaveNetwork = true;
                        mDownloadError = false;
                        checkLibs();
                        checkAssets();
                        cancelNetworkTimer();
                    }else
                    {
                        cancelNetworkTimer();
                        checkWhileNetWork();
                    }
                }
            },networkcheckspeed*1000);
        }catch (Exception ex)
        {

        }
    }

    /**
     * Does nothing when no poll was ever started, since networktimer stays null.
     */
    public void cancelNetworkTimer()
    {
        System.out.println("jsonObject: cancel network");
        if(networktimer != null)
        {
            networktimer.cancel();
        }
    }
}
