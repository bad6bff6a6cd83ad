/*
 * Lets the user start a media store scan, optionally limited to folders chosen in
 * ScanSettingActivity, and shows its counts when it ends. startScan asks for the audio permission
 * if needed, then runs MusicSyncTask on a new thread. The result comes back on the main thread
 * through onScanFinished or onScanFailed. The scanning flag blocks a second start and makes back
 * ask first, while scanId lets stopScan drop the result of a scan that is still running.
 */
package com.prisario.music.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.scan.MusicScanProgressView;

import app.sync.MusicSyncTask;
import app.sync.ScanResult;
import data.MusicDataManager;
import files.PathUtils;
import media.music.musicplayer.R;
import player.control.MusicUtil;
import ui.dialog.CommonDialog;
import util.PermissionUtil;
import util.StatusBarUtil;

/**
 * Scans the media store into the library on demand and shows the counts of the result. Leaving
 * while a scan runs asks first (ScanExitAction), which calls stopScan.
 */
public class ScanMusicActivity extends BaseActivity {
    /**
     * Extra key written by start and read in initView.
     */
    private static final String KEY_CHECK_PERMISSION = "checkPermission";

    private MusicScanProgressView progressView;
    private TextView statusText;
    private TextView resultText;
    private View startButton;
    private boolean checkPermission;
    /**
     * Request code for ScanSettingActivity, matched in onActivityResult.
     */
    private static final int REQUEST_FOLDERS = 2;
    /** The folders chosen in ScanSettingActivity; none chosen scans everything. */
    private ArrayList<String> selectPaths = new ArrayList<>();
    /**
     * Volatile because it is written on the main thread and read where scans start and end.
     */
    private volatile boolean scanning;
    /** Bumped by stopScan, so a scan that was left behind does not report. */
    private volatile int scanId;

    /**
     * checkPermission: ask for the audio permission before scanning when it is missing; callers
     * that checked it already pass false.
     */
    public static void start(Activity activity, boolean checkPermission) {
        Intent intent = new Intent(activity, ScanMusicActivity.class);
        intent.putExtra(KEY_CHECK_PERMISSION, checkPermission);
        activity.startActivity(intent);
    }

    /**
     * Same as start.
     */
    public static void open(Activity activity, boolean checkPermission) {
        start(activity, checkPermission);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan_music;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // An intent without the extra checks the permission.
        checkPermission = getIntent().getBooleanExtra(KEY_CHECK_PERMISSION, true);
        StatusBarUtil.applyStatusBarSpace(view.findViewById(R.id.status_bar_space));
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.scan_library);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        progressView = view.findViewById(R.id.scan_music_progress);
        statusText = view.findViewById(R.id.scan_music_status);
        resultText = view.findViewById(R.id.scan_music_result);
        startButton = view.findViewById(R.id.scan_music_start);
        startButton.setOnClickListener(v -> startScan());
        // The current selection is passed in so the folder screen can show it.
        view.findViewById(R.id.scan_music_folders).setOnClickListener(
                v -> ScanSettingActivity.start(this, selectPaths, REQUEST_FOLDERS));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FOLDERS && resultCode == RESULT_OK && data != null) {
            // The list is replaced only when the folder screen returns OK with data.
            selectPaths = data.getStringArrayListExtra("selectPaths");
        }
    }

    private void startScan() {
        // A tap while a scan runs does nothing.
        if (scanning) {
            return;
        }
        if (checkPermission && !PermissionUtil.checkAccess()) {
            // Android 13 and later use READ_MEDIA_AUDIO, and older versions READ_EXTERNAL_STORAGE.
            // Request code 1 is the one onRequestPermissionsResult waits for to call startScan
            // again.
            String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    ? Manifest.permission.READ_MEDIA_AUDIO : Manifest.permission.READ_EXTERNAL_STORAGE;
            ActivityCompat.requestPermissions(this, new String[]{permission}, 1);
            return;
        }
        scanning = true;
        // The scan keeps its own id; if stopScan bumps scanId meanwhile, the ids differ and the
        // result is ignored.
        final int id = ++scanId;
        final Context context = getApplicationContext();
        // A copy, so that choosing folders while a scan runs does not change the list it is using.
        final List<String> paths = new ArrayList<>(selectPaths);
        startButton.setEnabled(false);
        statusText.setText(R.string.scan_scanning);
        resultText.setText(null);
        progressView.startAnimation();
        MusicUtil.setSyncing(true);
        // Catches any Throwable so that a failed scan still reaches the main thread; the empty
        // ScanResult only fills the variable there.
        new Thread(() -> {
            ScanResult result;
            Throwable failure = null;
            try {
                result = new MusicSyncTask(excludedPaths(context, paths)).scan(context, false);
            } catch (Throwable e) {
                result = new ScanResult();
                failure = e;
            }
            final ScanResult scanResult = result;
            final Throwable scanError = failure;
            runOnUiThread(() -> {
                // Drops the result when it is stale or when the screen is closing.
                if (id == scanId && !isFinishing()) {
                    if (scanError != null) {
                        onScanFailed();
                    } else {
                        onScanFinished(scanResult);
                    }
                }
            });
        }, "ScanMusicActivity").start();
    }

    /**
     * MusicSyncTask leaves out, and leaves as stored, the songs under its excluded paths: for a
     * scan of chosen folders, those are the media store's and the library's songs outside them.
     */
    private static List<String> excludedPaths(Context context, List<String> chosen) {
        // With no folders chosen nothing is excluded, so the whole media store is scanned.
        // Otherwise it joins every media store path with every library path, where one path can
        // appear twice, then removes those PathUtils.contains matches against the chosen folders.
        List<String> excluded = new ArrayList<>();
        if (!chosen.isEmpty()) {
            for (Object music : MusicSyncTask.queryAllMusic(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true)) {
                excluded.add(((Music) music).getPath());
            }
            excluded.addAll(MusicDataManager.getInstance().getMusicMap().keySet());
            excluded.removeIf(path -> PathUtils.contains(path, chosen));
        }
        return excluded;
    }

    private void onScanFinished(ScanResult result) {
        // Both endings reset the flag and re-enable the button, so another scan can start.
        scanning = false;
        progressView.stopAnimation();
        startButton.setEnabled(true);
        statusText.setText(R.string.scan_done);
        // The result string gets the total, added, updated and ignored counts, in that order.
        resultText.setText(getString(R.string.scan_result, result.totalCount, result.addCount,
                result.updateCount, result.ignoreCount));
    }

    private void onScanFailed() {
        scanning = false;
        progressView.stopAnimation();
        startButton.setEnabled(true);
        statusText.setText(R.string.failed);
        resultText.setText(null);
    }

    /** Leaves the screen; a running scan finishes in the background and its result is dropped. */
    public void stopScan() {
        // Bumping scanId makes the running thread's result fail the id check, so it is never
        // shown.
        scanId++;
        scanning = false;
        progressView.stopAnimation();
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result of request 1 is checked, and a grant restarts the scan from the
        // start.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startScan();
        }
    }

    @Override
    public void onBackPressed() {
        // Back during a scan shows a confirm dialog instead of leaving.
        if (scanning) {
            // Mode 5 is ScanExitAction: its confirm calls stopScan.
            CommonDialog.newInstance(5).show(getSupportFragmentManager(), null);
            return;
        }
        super.onBackPressed();
    }
}
