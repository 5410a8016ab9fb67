/*
 * Resolves resource names first to a downloaded file in the private cache, then to a bundled asset
 * listed in game-resources.lst. Downloads are queued on the web cache, and the requests map holds
 * the pending ones so a name is never queued twice. On completion the game engine is told 1 for
 * success or 0 for failure. The same class runs the script check: it fetches a checksum handled by
 * ScriptUpdateListener, which either downloads the script again or calls startGame. Both static
 * name caches are capped at 1000 entries.
 */
package com.jalvedex.chat;

import android.content.Context;
import android.graphics.Bitmap;

import com.jalvedex.game.CanvasActivity;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TreeMap;

public final class ResourceManager extends AssetLookup implements
        HttpConnection.ConnectionListener {

    /**
     * Shared scratch buffer, used only inside the synchronized static normalizeAssetName.
     */
    private static StringBuilder assetPathBuilder = new StringBuilder();
    /**
     * When it grows past 1000 entries, the alphabetically first key is evicted, not the oldest
     * one.
     */
    private static TreeMap<String,String> assetNameCache = new TreeMap<String, String>();
    /**
     * Memoises the cache File for each resource and follows the same 1000-entry rule of evicting
     * the first key.
     */
    private static TreeMap<String,File> cacheFileMap = new TreeMap<String, File>();

    /**
     * Asset paths read from game-resources.lst by collectAssets.
     */
    private HashSet<String> assetNames = new HashSet<String>(1000);
    /**
     * Pending downloads keyed by resource name; an entry blocks a duplicate request and a call to
     * expireResource.
     */
    HashMap<String, DownloadRequest> requests = new HashMap<String, DownloadRequest>(
            100);

    /**
     * Non-null while a script check or a script download is running; checkScriptUpdate returns
     * early while it is set.
     */
    SessionWebRequest scriptCheckRequest = null;
    /**
     * Script bytes, read once by getScriptData and then reused.
     */
    byte[] scriptData;
    /**
     * Host whose controller shows the loading UI; startGame clears it.
     */
    GameHost gameHost = null;

    private HttpConnection.ConnectionListener scriptCheckListener = new ScriptUpdateListener(
            this);

    HttpConnection.ConnectionListener scriptUpdateListener = new ScriptDownloadCallback(
            this);

    private HttpConnection.ConnectionListener resTableListener = new ResourceRequestCallback(this);

    public ResourceManager(String cacheDirName, Context context) {
        super(cacheDirName, context);
    }

    /**
     * Returns null when the normalized name is not listed among the bundled assets.
     */
    private ResourceHandle bundleFD(String resource) {
        String name = normalizeAssetName(resource);
        return assetNames.contains(name) ? new ResourceHandle(name)
                : null;
    }

    private ResourceHandle cacheFD(String resource) {
        File f = cacheFile(resource);
        return f.exists() ? new ResourceHandle(f) : null;
    }

    /**
     * The file name under cacheDir is the md5 of the resource name; the returned file may not
     * exist yet.
     */
    final File cacheFile(String resource) {
        File result = cacheFileMap.get(resource);
        if (result == null) {
            result = new File(cacheDir, keyToStoreName(resource));
            cacheFileMap.put(resource, result);
            if (cacheFileMap.size() > 1000) {
                cacheFileMap.remove(cacheFileMap.firstKey());
            }
        }
        return result;
    }
    
    /**
     * Failures are logged and leave assetNames as it is; running it twice is harmless because the
     * names go into a set.
     */
    private void collectAssets() {
        try {
            InputStream in = context.getAssets().open("game-resources.lst");
            FileUtils.linesFromStream(in, assetNames);
        } catch (Exception e) {
            FileUtils.Logger.w("Failed to collect game assets: " + e);
        }
    }

    public static synchronized String normalizeAssetName(String name) {
        String normalizedName = assetNameCache.get(name);
        if (normalizedName == null) {
            // A name without a slash is only prefixed: "a.png" becomes "game-resources/a.png".
            if (!name.contains("/")) {
                normalizedName = "game-resources/" + name;
            }
            if (normalizedName == null) {
                // drop "." and ".." segments so the path stays inside the asset folder
                String parts[] = name.split("/");
                assetPathBuilder.setLength(0);
                assetPathBuilder.append("game-resources").append('/');
                int len = parts.length;
                // Example: "img/../x.png" splits into "img", "..", "x.png" and becomes
                // "game-resources/img/x.png".
                for (int i = 0; i < len; i++) {
                    String part = parts[i];
                    if (part.equals("..") || part.equals(".")) {
                        continue;
                    }
                    assetPathBuilder.append(part);
                    if (i < len - 1) assetPathBuilder.append('/');
                }
                normalizedName = assetPathBuilder.toString();
            }
            assetNameCache.put(name, normalizedName);
            if (assetNameCache.size() > 1000) {
                assetNameCache.remove(assetNameCache.firstKey());
            }
        }
        return normalizedName;
    }

    /**
     * Returns false when the resource is already pending. Otherwise the request is queued with
     * this object as its delegate, directly on the main thread or posted to the handler thread.
     */
    public final synchronized boolean addRequest(String resource) {
        if (requests.containsKey(resource))
            return false;
        final DownloadRequest request = new DownloadRequest(resource,
                SDKConfig.url(resource), cacheFile(resource));
        request.setDelegate(this);
        requests.put(resource, request);
        if (ThreadUtils.isMainThread()) {
            AppContext.getInstance().getWebCache().appendRequest(request);
        } else {
            ThreadUtils.runInHandlerThread(new Runnable() {
                public void run() {
                    AppContext.getInstance().getWebCache().appendRequest(request);
                }
            });
        }
        return true;
    }

    /**
     * Works like addRequest, but the download result goes to resTableListener instead of this
     * object.
     */
    public final synchronized boolean addResTableRequest(String resource) {
        if (requests.containsKey(resource))
            return false;
        final DownloadRequest request  = new DownloadRequest(resource,
                SDKConfig.url(resource), cacheFile(resource));
        request.setDelegate(resTableListener);
        requests.put(resource, request);
        if (ThreadUtils.isMainThread()) {
            AppContext.getInstance().getWebCache().appendRequest(request);
        } else {
            ThreadUtils.runInHandlerThread(new Runnable() {
                public void run() {
                    AppContext.getInstance().getWebCache().appendRequest(request);
                }
            });
        }
        return true;
    }

    /**
     * A downloaded copy takes priority over the bundled asset with the same name.
     */
    public final synchronized ResourceHandle cacheOrBundleFD(String resource) {
        ResourceHandle rh = cacheFD(resource);
        return rh == null ? bundleFD(resource) : rh;
    }

    /**
     * Returns true when no check was sent, because there is no network or setup failed. Returns
     * false when a check is already running or has just been queued; the listener later calls
     * startGame in that case.
     */
    public final boolean checkScriptUpdate(GameHost webView) {
        if (!DeviceUtils.isNetworkAvailable())
            return true;
        if (scriptCheckRequest != null)
            return false;
        try {
            gameHost = webView;
            scriptCheckRequest = new SessionWebRequest(SDKConfig.url(SDKConfig.scriptName
                    + ".md5"), false);
            scriptCheckRequest.setRequireSid(false);
            scriptCheckRequest.setDispatchable(false);
            scriptCheckRequest.setDelegate(scriptCheckListener);
            AppContext.getInstance().getWebCache()
                    .insertRequest(scriptCheckRequest);
        } catch (Exception e) {
            FileUtils.Logger.w("Failed to send update request: " + e);
            return true;
        }
        return false;
    }

    @Override
    public final synchronized boolean clearCache() {
        clearRequests();
        return super.clearCache();
    }

    public final synchronized void clearRequests() {
        for (DownloadRequest req : requests.values()) {
            req.cancel();
        }
        requests.clear();
    }

    @Override
    public final synchronized void connectionFailed(HttpConnection conn, int errorCode) {
        DownloadRequest request = (DownloadRequest) conn.getRequest();
        // Dropping the entry allows requestResource to try again; exceptions thrown by the engine
        // are swallowed.
        requests.remove(request.name);
        try {
            if (CanvasActivity.instance != null && CanvasActivity.instance.engine != null) {
                CanvasActivity.instance.engine.requestResponsed(request.name, 0);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final synchronized void connectionFinished(HttpConnection conn) {
        DownloadRequest request = (DownloadRequest) conn.getRequest();
        // The engine is told 1 for success, where connectionFailed sends 0.
        requests.remove(request.name);
        try {
            if (CanvasActivity.instance != null && CanvasActivity.instance.engine != null) {
                CanvasActivity.instance.engine.requestResponsed(request.name, 1);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns null for a null name or a resource found neither in the cache nor in the bundle.
     */
    public final synchronized byte[] data(String resource) {
        if (resource == null) return null;
        ResourceHandle rh = cacheOrBundleFD(resource);
        return rh != null ? FileUtils
                .dataFromStream(rh.openInput()) : null;
    }

    @Override
    protected final void doDispose() {
        clearRequests();
    }

    @Override
    protected final boolean doInitCache() {
        collectAssets();
        return true;
    }

    public final synchronized boolean existResource(String name) {
        return cacheOrBundleFD(name) != null;
    }

    public final synchronized boolean expireResource(String resource) {
        // Refuses, returning false, while a download for that resource is pending.
        return requests.containsKey(resource) ? false : FileUtils.deleteFile(cacheFile(resource));
    }

    /**
     * Gives an absolute path for a cached file, the asset-relative path for a bundled one, and
     * null otherwise.
     */
    public final synchronized String getFullPath(String resource) {
        File f = cacheFile(resource);
        if (f.exists()) {
            return f.getAbsolutePath();
        } else {
            String assetName = normalizeAssetName(resource);
            return assetNames.contains(assetName) ? assetName : null;
        }
    }

    /**
     * Uses the downloaded copy unless bundleScript is set or no copy exists; opening the asset
     * throws if it is missing.
     */
    public final byte[] getScriptData() throws Exception {
        if (scriptData != null) {
            return scriptData;
        }
        File f = cacheFile(SDKConfig.scriptName);
        if (!SDKConfig.bundleScript && f.exists()) {
            scriptData = FileUtils.dataFromFile(f);
        } else {
            InputStream in = context.getAssets().open(SDKConfig.scriptName);
            scriptData = FileUtils.dataFromStream(in);
        }
        return scriptData;
    }

    @Override
    public final boolean isInAssets(String name) {
        return assetNames.contains(name);
    }

    @Override
    protected final String keyToStoreName(String key) {
        return FileUtils.md5(key);
    }

    @Override
    protected final void prepareCacheDir() {
        // Private app directory named by cacheDirName, created by Android if needed.
        cacheDir = context.getDir(cacheDirName, Context.MODE_PRIVATE);
        collectAssets();
    }

    public final synchronized boolean requestResource(String resource) {
        // Returns false when the resource already exists or is already pending.
        return !existResource(resource) ? addRequest(resource) : false;
    }

    public final synchronized Bitmap resourceImage(String name) {
        ResourceHandle rh = cacheOrBundleFD(name);
        return rh != null ? ThreadUtils.bitmapFromFD(rh) : null;
    }

    /**
     * Hides the loading UI. In force-update mode with no CanvasActivity yet, it launches the game
     * activity on the handler thread.
     */
    public final void startGame() {
        if (gameHost != null && gameHost.getController() != null) {
            gameHost.getController().hideLoading();
        }
        if (SDKConfig.forceUpdate && CanvasActivity.instance == null) {
            // Copied to a local because gameHost is set to null below, before the runnable runs.
            final GameHost host = gameHost;
            ThreadUtils.runInHandlerThread(new Runnable() {
                public void run() {
                    ActivityResultDispatcher.startGameActivity(host
                            .getContext());
                }
            });
        }
        gameHost = null;
    }
}
