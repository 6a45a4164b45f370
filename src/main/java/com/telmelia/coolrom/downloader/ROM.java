/*
 * Mutable record of one feed entry. The feed fields (id, name, size, score, url, icon, package
 * name, button counts) are filled by the feed parsers. The download fields are written by
 * MainActivity's worker and read by the list adapter when it binds a row. Accessors are plain,
 * with no checks.
 */
package com.telmelia.coolrom.downloader;

/**
 * One game of the feed. Status, progress and the two sizes describe its download:
 * status 0 idle, 1 downloading, 2 finished, 3 failed.
 */
public class ROM {
    private int id;
    private String name;
    /**
     * Kilobytes, as the list shows them: 2048 appears as "2 MB" and 100 as "100 KB".
     */
    private long size;
    private long score;
    private String url;
    private String icon;
    private String pkgName;
    /**
     * Taken from the feed's numofbutton, while buttonX comes from bplusx. On play they reach
     * App.buttonCount and App.bplusx.
     */
    private int button;
    private int buttonX;

    /**
     * Written from the download thread and read on the UI thread each time the row is refreshed.
     */
    private int status;
    /**
     * Percent from 0 to 100. It stays 0 when the server gave no length.
     */
    private int progress;
    /**
     * Bytes written so far. The row shows it against downloadSize, for example 1024 of 4096 as "1
     * KB/4 KB".
     */
    private long downloadedSize;
    private long downloadSize;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getScore() {
        return score;
    }

    public void setScore(long score) {
        this.score = score;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public int getButton() {
        return button;
    }

    public void setButton(int button) {
        this.button = button;
    }

    public int getButtonX() {
        return buttonX;
    }

    public void setButtonX(int buttonX) {
        this.buttonX = buttonX;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }
}
