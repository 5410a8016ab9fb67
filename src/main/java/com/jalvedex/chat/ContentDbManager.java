/*
 * Manages one shared PageDatabase of pages, created lazily through getInstance and released by
 * dispose. initialize unpacks a gzip copy bundled as a resource into the database directory when
 * the file is missing, then opens it. Reads, saves and version calls do nothing, or return null or
 * -1, while no database is open. updatePages applies a JSON batch inside a transaction and ends
 * with setUpdateStatus(2), which makes every registered WebViewController try to open its start
 * URL.
 */
package com.jalvedex.chat;

import org.json.JSONArray;

import java.io.File;
import java.util.HashSet;

public final class ContentDbManager implements Disposable {
    /**
     * Cleared by dispose, so the next getInstance builds a fresh manager that has no database
     * until initialize runs again.
     */
    private static ContentDbManager instance;
    /**
     * Filled once by the static block; isSessionLess is an exact, case-sensitive lookup in this
     * set.
     */
    private static HashSet<String> sessionLessNames = new HashSet<String>();

    static {
        sessionLessNames.add("static_gameengine");
        sessionLessNames.add("static_localleaderboard");
    }

    private PageDatabase pageDb;
    /**
     * Only changed through setUpdateStatus; the value 2 is the one that triggers the controllers.
     */
    private int updateStatus;

    private ContentDbManager() {

    }

    /**
     * Synchronized so that two threads making the first call still share a single instance.
     */
    public synchronized static ContentDbManager getInstance() {
        if (instance == null) {
            instance = new ContentDbManager();
        }
        return instance;
    }

    public static boolean isSessionLess(String name) {
        return sessionLessNames.contains(name);
    }

    @Override
    public final void dispose() {
        if (pageDb != null) {
            pageDb.close();
            pageDb = null;
        }
        instance = null;
    }

    public final PageDatabase getPageDb() {
        return pageDb;
    }

    public final int getUpdateStatus() {
        return updateStatus;
    }

    public final int getVersion() {
        // -1 means no database is open, so it can never match a version sent in an update.
        return pageDb != null ? pageDb.getVersion() : -1;
    }

    /**
     * An existing file is reused as it is; otherwise the data is decompressed to a ".tmp" sibling
     * and renamed, so a half-written file never takes the final name. If decompression or the
     * rename fails, pageDb stays null.
     */
    public final void initialize() {
        final String DB_NAME_GZ = "com.jalvedex.gameengine.new.lite.treasure.161.db" + ".bin";
        File destDb = new File(
                AppContext.getInstance().getDatabaseDir(),
                "com.jalvedex.gameengine.new.lite.treasure.161.db");
        if (!destDb.exists()) {
            ResourceHandle rh = new ResourceHandle(DB_NAME_GZ);
            File dest = new File(destDb.getAbsolutePath() + ".tmp");
            if (FileUtils.decompressGZipToFile(rh.openInput(), dest)) {
                if (!dest.renameTo(destDb)) {
                    FileUtils.Logger.e("Failed to rename %s to %s", dest, destDb);
                }
            } else {
                FileUtils.Logger.e("Failed to decompress page db");
            }
        }
        // Also true for a file that was already there before this call.
        if (destDb.exists()) {
            pageDb = new PageDatabase("com.jalvedex.gameengine.new.lite.treasure.161.db");
        } else {
            FileUtils.Logger.w("Can't find the content db, request from remote in future");
        }
    }

    public final boolean isReady() {
        return true;
    }

    public final String newPageContent(String name, String locale) {
        String result = null;
        if (pageDb != null) {
            // Example: name "help" with locale "zh_CN" looks up "help.zh_CN"; any other locale,
            // null included, uses the name unchanged.
            if ("zh_CN".equals(locale)) {
                name = name + ".zh_CN";
            }
            result = pageDb.newPageContent(name);
        }
        return result;
    }

    public final void savePage(String name, String content, int type, int flag) {
        if (pageDb != null) {
            pageDb.savePage(name, content, type, flag);
        }
    }

    public final void sendUpdateRequest() {
    }

    public final void setUpdateStatus(int status) {
        updateStatus = status;
        // status 2: update finished
        if (status == 2) {
            // Locks the shared list so it cannot change while it is walked.
            synchronized (WebViewController.controllers) {
                for (int i = 0; i < WebViewController.controllers.size(); i++) {
                    WebViewController.controllers.get(i).openInitUrlIfPossible();
                }
            }
        }
    }

    public final void setVersion(int version) {
        if (pageDb != null) {
            pageDb.setVersion(version);
        }
    }

    /**
     * Expects element 1 to hold the version and element 2 the page array. The batch is skipped
     * when no database is open or the version is already current.
     */
    public final void updatePages(JSONArray update) {
        try {
            int version = update.getInt(1);
            if (pageDb != null && version != pageDb.getVersion()) {
                if (update.length() > 2) {
                    JSONArray pagesJson = update.optJSONArray(2);
                    // Every write goes into one transaction; END still runs after a loop failure
                    // because the inner catch does not rethrow.
                    pageDb.update("BEGIN TRANSACTION");
                    try {
                        // entries come in groups of four: name, type, flag, content
                        for (int i = 0; i < pagesJson.length(); i += 4) {
                            String name = pagesJson.getString(i);
                            int type = pagesJson.getInt(i + 1);
                            int flag = pagesJson.getInt(i + 2);
                            String content = pagesJson.getString(i + 3);
                            if (type == 1 || type == 2) {
                                AppContext.getInstance().getWebCache().saveCacheWebFile(name, StringUtils.utf8Bytes(content));
                            } else {
                                pageDb.savePage(name, content, type, flag);
                            }
                        }
                    } catch (Exception e) {
                        FileUtils.Logger.w("Failed to update data: " + e);
                        // the old version stays, so the pages are asked for again
                        version = pageDb.getVersion();
                    }
                    pageDb.update("END TRANSACTION");
                }
                // A payload holding only a version, with no page array, still records the new
                // version.
                pageDb.setVersion(version);
            }
        } catch (Exception e) {
            FileUtils.Logger.w("Failed to update database: %s", e);
        }
        // Runs even after errors, so waiting controllers are always told that the update is done.
        setUpdateStatus(2);
    }
}
