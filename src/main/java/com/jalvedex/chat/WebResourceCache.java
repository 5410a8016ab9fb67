/*
 * Maps web resource references to local copies. These are either bundled assets listed in
 * web-resources.lst, or downloads in a private cache directory, each named by the MD5 of its URL
 * with the host prefix removed. Resources that are missing become SessionWebRequests in a queue.
 * awakeTasks moves requests from that queue into at most four ConnectionWorkers, with this object
 * as their listener. The finish and failure callbacks save data, mirror some responses into a
 * key-value database, notify the request's delegate and refill the freed slots. The class also
 * runs one login request at a time with a growing retry delay, and clears the cache some minutes
 * after the last resource consumer unregisters.
 */
package com.jalvedex.chat;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class WebResourceCache extends AssetLookup implements HttpConnection.ConnectionListener {
    /**
     * Precompiled splitter used by normalizeBundleUri for every path that contains a slash.
     */
    private static final Pattern slashPattern;
    /**
     * One builder per thread for createLocalRefHtml. It is reset with setLength(0) instead of
     * being reallocated, and toString returns a separate String, so reusing the builder leaves
     * earlier results intact.
     */
    private static ThreadLocal<StringBuilder> builderCache;
    /**
     * Workers now downloading. Only awakeTasks adds to this list, and only while it holds fewer
     * than four entries, so it never exceeds four. Finish, failure, removeRequest and doDispose
     * take entries out.
     */
    private final ArrayList<ConnectionWorker> activeTasks;
    private CacheCleanupTask cleanupTask;
    /**
     * Asset paths read from web-resources.lst, in the "web-resources/..." form that
     * normalizeBundleUri produces. The set stays empty until prepareCacheDir runs, so bundle
     * lookups miss before then.
     */
    private final HashSet<String> assetNames;
    /**
     * Non-null while a login connection is in flight. tryLogin starts a login only when this is
     * null, and both connection callbacks reset it.
     */
    private LoginRequest loginRequest;
    /**
     * Login retry delay. It starts at 1500 ms, doubles after each failed or postponed attempt
     * through increaseLoginInterval, and goes back to 1500 on success.
     */
    private int loginIntervalMs;
    private ResourceConsumerRegistry resourceConsumers;
    /**
     * Requests waiting for a worker. insertRequest and insertRequests add at the head,
     * appendRequest and appendRequests at the tail, and awakeTasks walks the queue from head to
     * tail.
     */
    private final LinkedList<SessionWebRequest> requestQueue;

    /**
     * Delayed job that empties the cache once no resource consumers remain.
     * unregisterResourceConsumer schedules it and registerResourceConsumer cancels it.
     */
    final class CacheCleanupTask extends TaskRunner {
        private WebResourceCache owner;

        CacheCleanupTask() {
            super();
            this.owner = WebResourceCache.this;
        }

        @Override
        protected final void runTask() {
            this.owner.clearCache();
        }
    }
    static {
        slashPattern = Pattern.compile("/");
        builderCache = new ThreadLocal<StringBuilder>();
    }
    
    public WebResourceCache(String cacheDirName, Context context) {
        super(cacheDirName, context);
        this.assetNames = new HashSet<String>(2000);
        this.requestQueue = new LinkedList<SessionWebRequest>();
        this.activeTasks = new ArrayList<ConnectionWorker>(4);
        this.loginIntervalMs = 1500;
        this.resourceConsumers = new ResourceConsumerRegistry();
    }
    
    /**
     * Walks the queue once, from head to tail, and starts or settles what it can. Anything skipped
     * stays queued for the next call, which follows every enqueue, finish, failure, active removal
     * and login attempt. A request is examined only if it is cacheable or a worker slot is free.
     * If its save file already exists, the request is dropped from the queue and its delegate told
     * of a finish without a download. A request that needs a session id starts only while the
     * session is connected. While disconnected, an expired one is dropped and reported as failed
     * with a null connection and code 0.
     */
    private synchronized void awakeTasks() {
        Iterator<SessionWebRequest> it = this.requestQueue.iterator();
        while (true) {
            if (it.hasNext()) {
                SessionWebRequest request = it.next();
                if (request.isCacheable() || this.activeTasks.size() < 4) {
                    File saveFile = request.getSaveFile();
                    if (saveFile != null && saveFile.exists()) {
                        if (!saveFile.exists()) {
                            continue;
                        } else {
                            it.remove();
                            HttpConnection.ConnectionListener delegate = request.getDelegate();
                            if (delegate != null) {
                                // This worker is neither executed nor added to activeTasks; it
                                // only relays the finish to the request.
                                new ConnectionWorker(request).fireConnectionFinishedToRequest();
                            }
                        }
                    } else if (request.isRequireSid()) {
                        if (PPYSession.getInstance().isConnected()) {
                            // A worker starts only if fewer than four are active and no active
                            // worker already fetches the same URL; otherwise the request keeps
                            // waiting.
                            if (this.activeTasks.size() < 4 && !existInQueue(request.getUrl())) {
                                it.remove();
                                ConnectionWorker task = new ConnectionWorker(request, this);
                                this.activeTasks.add(task);
                                task.execute();
                            }
                        } else if (request.isExpired()) {
                            it.remove();
                            HttpConnection.ConnectionListener delegate = request.getDelegate();
                            if (delegate != null) {
                                try {
                                    delegate.connectionFailed(null, 0);
                                } catch (Exception e) {
                                }
                            }
                        } else {
                            continue;
                        }
                    } else if (this.activeTasks.size() < 4 && !existInQueue(request.getUrl())) {
                        it.remove();
                        ConnectionWorker task = new ConnectionWorker(request, this);
                        this.activeTasks.add(task);
                        task.execute();
                    }
                } else {
                    continue;
                }
            } else {
                return;
            }
        }
    }
    
    private void collectAssets() {
        try {
            // Each line of the list becomes one entry of assetNames. Any failure is only printed,
            // not rethrown.
            FileUtils.linesFromStream(this.context.getAssets().open("web-resources.lst"), this.assetNames);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Always false.
     */
    public static boolean encapsuleHttpInTcp() {
        return false;
    }
    
    private void increaseLoginInterval() {
        // Doubling stops before the delay reaches 45000 ms: 1500, 3000, 6000, 12000, 24000, and
        // then 48000 would pass the limit, so the delay stays at 24000.
        if (this.loginIntervalMs * 2 < 45000) {
            this.loginIntervalMs *= 2;
        }
    }
    
    /**
     * Builds an asset name under web-resources and drops "." and ".." segments. For example,
     * "a.png" gives "web-resources/a.png", and "img/./a.png" splits into img, ., a.png and gives
     * "web-resources/img/a.png".
     */
    public static String normalizeBundleUri(String uriPart) {
        if (!uriPart.contains("/")) {
            return "web-resources/" + uriPart;
        }
        String[] parts = slashPattern.split(uriPart);
        StringBuilder sb = new StringBuilder(uriPart.length());
        sb.append("web-resources").append('/');
        int length = parts.length;
        int i = 0;
        while (i < length) {
            String part = parts[i];
            if (!part.equals("..") && !part.equals(".")) {
                sb.append(part);
                // A slash follows each kept part except the last array element.
                if (i < length - 1) {
                    sb.append('/');
                }
            }
            i++;
        }
        return sb.toString();
    }

    /**
     * Compares canonical paths, so links and ".." segments are resolved before the check. The
     * appended separator stops a sibling such as "/x/cache2/f" from matching a "/x/cache" prefix.
     * An IOException counts as outside.
     */
    private boolean isInCacheDir(File file) {
        try {
            String base = this.cacheDir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Removing the host prefix makes a URL with and without it map to the same cache file name.
     */
    private static String stripHost(String uri) {
        return uri.startsWith(Constants.hostPrefix) ? uri.substring(Constants.hostPrefix.length()) : uri;
    }

    public final synchronized void appendRequest(SessionWebRequest request) {
        try {
            this.requestQueue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        awakeTasks();
    }

    /**
     * Null entries are skipped, and the rest keep their list order at the tail.
     */
    public final synchronized void appendRequests(List<SessionWebRequest> requests) {
        try {
            int i = 0;
            while (i < requests.size()) {
                SessionWebRequest request = requests.get(i);
                if (request != null) {
                    this.requestQueue.addLast(request);
                }
                i++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        awakeTasks();
    }

    public final String bundleContentUri(String url) {
        return bundleContentUri(url, true);
    }

    public final String bundleContentUri(String url, boolean checkExist) {
        String filename = bundleFilename(url, checkExist);
        if (filename != null) {
            return "file:///android_asset/" + filename;
        }
        return null;
    }

    public final ResourceHandle bundleFD(String url) {
        String filename = bundleFilename(url, false);
        if (filename == null) {
            return null;
        }
        return new ResourceHandle(filename);
    }

    /**
     * The result depends only on whether the normalized name is in assetNames.
     */
    public final String bundleFilename(String url, boolean checkExists) {
        String asset = normalizeBundleUri(url);
        if (this.assetNames.contains(asset)) {
            return asset;
        }
        return null;
    }

    /**
     * Prefers the bundled asset and falls back to the downloaded copy; cacheOrBundleContentUri
     * checks the two in the reverse order.
     */
    public final String bundleOrCacheContentUri(String cacheUrl, String bundleUrl) {
        String contentUri = bundleContentUri(bundleUrl, false);
        if (contentUri == null) {
            return cacheContentUri(cacheUrl);
        }
        return contentUri;
    }

    /**
     * For a file that exists in the cache, returns CacheConstants.contentPrefix followed by its
     * MD5 file name. fdFromPapayaUri maps such a URI back to the file.
     */
    public final synchronized String cacheContentUri(String url) {
        try {
            File cachedFile = cachedFile(url, true);
            if (cachedFile != null) {
                return CacheConstants.contentPrefix + cachedFile.getName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public final String cacheOrBundleContentUri(String cacheUrl, String bundleUrl) {
        String contentUri = cacheContentUri(cacheUrl);
        if (contentUri == null) {
            return bundleContentUri(bundleUrl, false);
        }
        return contentUri;
    }

    public final ResourceHandle cacheOrBundleFD(String cacheUrl, String bundleUrl) {
        ResourceHandle fd = cachedFD(cacheUrl);
        if (fd == null) {
            return bundleFD(bundleUrl);
        }
        return fd;
    }

    /**
     * Checks on disk whether the cached copy exists, and otherwise falls back to the bundled asset
     * name.
     */
    public final String cacheOrBundleFilename(String cacheUrl, String bundleUrl) {
        File file = cachedFile(cacheUrl, false);
        if (file.exists()) {
            return file.getName();
        }
        return bundleFilename(bundleUrl, false);
    }

    public final synchronized ResourceHandle cachedFD(String url) {
        try {
            File cachedFile = cachedFile(url, true);
            if (cachedFile != null) {
                return new ResourceHandle(cachedFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The file name is the MD5 of the URL with the host prefix removed, which is the same name
     * keyToStoreName gives, so files saved by key and files looked up by URL coincide. With
     * checkFileExist false the path is returned even when no file exists, which saveCacheWebFile
     * relies on to write. The result is null when checking finds no file, and on any exception.
     */
    public final synchronized File cachedFile(String url, boolean checkFileExist) {
        try {
            File file = new File(this.cacheDir, FileUtils.md5(stripHost(url)));
            if (!checkFileExist || file.exists()) {
                return file;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    @Override
    public final synchronized void connectionFailed(HttpConnection conn, int errorCode) {
        try {
            // A login worker is not in activeTasks, so a failed login is retried after the current
            // interval and the interval doubles afterwards. The first failure retries after 1500
            // ms and the next after 3000 ms.
            if (conn.getRequest() == this.loginRequest) {
                this.loginRequest = null;
                ThreadUtils.postDelayed(new Runnable() {
	                public final void run() {
	                    WebResourceCache.this.tryLogin();
	                }
	                }, loginIntervalMs);
                increaseLoginInterval();
            } else {
                this.activeTasks.remove(conn);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every failure, login included, is passed on to the request, and awakeTasks then fills
        // any freed slot.
        conn.fireConnectionFailedToRequest(errorCode);
        awakeTasks();
    }

    @Override
    public final synchronized void connectionFinished(HttpConnection conn) {
        try {
            SessionWebRequest request = conn.getRequest();
            if (request == this.loginRequest) {
                this.loginRequest = null;
                // Success resets the backoff. The login response is not forwarded to any delegate.
                this.loginIntervalMs = 1500;
            } else {
                if (conn.getDataLength() > 0) {
                    // Cacheable downloads without their own save file are stored under their URL
                    // string, the same key that keyToStoreName maps to a file name.
                    if (request.isCacheable() && request.getSaveFile() == null) {
                        saveBytesWithKey(request.getUrl().toString(), conn.getData());
                    }
                }
                if (!request.isCacheable()) {
                    try {
                        byte[] data = conn.getData();
                        if (data != null) {
                            String url = request.getUrl().toString();
                            // Responses to non-cacheable requests can be mirrored into a key-value
                            // database. The __db_cache query value, up to the next '&' or the end,
                            // is URL-decoded and parsed as JSON with name, scope, key and life.
                            // For "...?__db_cache=X&y=1", the text X is decoded. A body containing
                            // "__life__" supplies its own "life", and a body containing
                            // "__redirect__" saves null with life 0. Exceptions here are
                            // swallowed, so the delegate is still notified.
                            int scIndex = url.indexOf("__db_cache=");
                            if (scIndex >= 0) {
                                int end = url.indexOf('&', scIndex);
                                if (end == -1) {
                                    end = url.length();
                                }
                                JSONObject dbCache = JsonUtil.parseJsonObject(Uri.decode(url.substring("__db_cache=".length() + scIndex, end)));
                                if (dbCache != null) {
                                    String value = StringUtils.utf8String(data, null);
                                    if (value != null) {
                                        int life = dbCache.optInt("life", 0);
                                        if (value.contains("__life__")) {
                                            life = JsonUtil.parseJsonObject(value).optInt("life", 0);
                                        }
                                        Database db = DatabaseManager.getInstance().findDatabase(dbCache.optString("name", ""), dbCache.optInt("scope", 0));
                                        if (db != null) {
                                            if (value.contains("__redirect__")) {
                                                db.kvSave(dbCache.optString("key"), null, 0);
                                            } else {
                                                db.kvSave(dbCache.optString("key"), value, life);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                	}
                }
                conn.fireConnectionFinishedToRequest();
            }
        } catch (Exception ex) {
        } finally {
            // Runs even if the handling above throws, so the slot is freed before awakeTasks
            // refills it; for the login request nothing is removed.
            this.activeTasks.remove(conn);
        }
        awakeTasks();
    }

    /**
     * Returns a local URI when one exists. Otherwise it points request at the network URL: not
     * cacheable for bundle and schemeless URIs, cacheable for papaya_cache_file so the download is
     * stored. Other schemes return null and leave request untouched.
     */
    public final String contentUriFromPapayaUri(String wholeUri, URL baseUrl, SessionWebRequest request) {
        int end = wholeUri.indexOf("://");
        if (end == -1) {
            URL url = JsonUtil.createURL(wholeUri, baseUrl);
            if (!(url == null || request == null)) {
                request.setUrl(url);
                request.setCacheable(false);
            }
            return null;
        }
        String scheme = wholeUri.substring(0, end);
        String rest = wholeUri.substring(end + 3);
        if ("papaya_cache_bundle".equals(scheme)) {
            String contentUri = bundleContentUri(rest, true);
            if (contentUri != null) {
                return contentUri;
            }
            URL url = JsonUtil.createURL(rest, baseUrl);
            if (url == null || request == null) {
                return contentUri;
            }
            request.setUrl(url);
            request.setCacheable(false);
            return contentUri;
        } else if (!"papaya_cache_file".equals(scheme)) {
            return null;
        } else {
            URL url = JsonUtil.createURL(rest, baseUrl);
            if (url == null) {
                return null;
            }
            String contentUri = cacheOrBundleContentUri(url.toString(), rest);
            // Returns here when a cached or bundled copy exists, or when there is no request to
            // update.
            if (contentUri != null || request == null) {
                return contentUri;
            }
            request.setUrl(url);
            request.setCacheable(true);
            return contentUri;
        }
    }

    public final String createLocalRefHtml(String html, URL baseUrl, boolean physicalUrlRequire, boolean withSid) {
        if (html == null || html.length() == 0) {
            return "";
        }
        List<SessionWebRequest> needCache = new ArrayList<SessionWebRequest>(8);
        StringBuilder sb = builderCache.get();
        if (sb == null) {
            // First use on a thread sizes the builder at 1.3 times the input, leaving room for
            // replacement URIs longer than the originals.
            sb = new StringBuilder((int) (html.length() * 1.3d));
            builderCache.set(sb);
        } else {
            sb.setLength(0);
        }
        int length = html.length();
        int copied = 0;
        int i = html.indexOf("\"papaya_cache");
        while (i != -1) {
            // Copies the plain text between the previous reference and this one.
            sb.append(html, copied, i);
            int start = i + 1;
            int closeQuote = html.indexOf('"', start);
            // With no closing quote there is no later quote either, so the loop ends and the text
            // from i onward is copied after it.
            if (closeQuote == -1) {
                copied = i;
            } else {
                copied = closeQuote + 1;
                String quoted = html.substring(start, closeQuote);
                int end = quoted.indexOf("://");
                if (end != -1) {
                    String schemeId = quoted.substring(0, end);
                    String rawUrl = quoted.substring(end + 3);
                    try {
                        URL url = JsonUtil.createURL(rawUrl, baseUrl);
                        String absUrl = url.toString();
                        if ("papaya_cache_file".equals(schemeId)) {
                            String cacheUri = cacheOrBundleContentUri(absUrl, rawUrl);
                            if (cacheUri != null) {
                                sb.append('\"').append(cacheUri).append('\"');
                            } else {
                                SessionWebRequest request = new SessionWebRequest(url, true);
                                request.setRequireSid(withSid);
                                // Script files get connection type 1; other requests keep the
                                // default.
                                if (rawUrl.endsWith(".js")) {
                                    request.setConnectionType(1);
                                }
                                needCache.add(request);

                                sb.append('\"').append(physicalUrlRequire ? absUrl : rawUrl).append('\"');
                            }
                        } else if ("papaya_cache_bundle".equals(schemeId)) {
                            String bundleUri = bundleOrCacheContentUri(absUrl, rawUrl);
                            if (bundleUri != null) {
                                sb.append('\"').append(bundleUri).append('\"');
                            } else {
                                sb.append('\"').append(physicalUrlRequire ? absUrl : rawUrl).append('\"');
                            }
                        } else if ("papaya_cache_css".equals(schemeId)) {
                            FileUtils.Logger.e("papaya_cache_css is not supported");
                            sb.append('\"').append(physicalUrlRequire ? absUrl : rawUrl).append('\"');
                        } else {
                            FileUtils.Logger.e("unknown papaya_cache scheme: " + schemeId);
                            // Unknown schemes keep their original text, copied from the opening
                            // quote through the closing one; values without "://" are copied the
                            // same way below.
                            sb.append(html, i, copied);
                        }
                    } catch (Exception e) {
                        // Any failure ends the scan, and the text from this reference on is copied
                        // unchanged.
                        copied = i;
                        break;
                    }
                } else {
                    sb.append(html, i, copied);
                }
            }
            // Searching from i+1 moves past the quote just handled.
            i = html.indexOf("\"papaya_cache", i + 1);
        }
        if (copied < length) {
            sb.append(html, copied, length);
        }
        if (!needCache.isEmpty()) {
            // insertRequests puts these at the head of the queue in page order, so awakeTasks
            // reaches the page's files before older queued work.
            insertRequests(needCache);
        }
        return sb.toString();
    }

    @Override
    protected final void doDispose() {
        // Detaches each active worker and its request from their listeners before clearing the
        // list, so a worker still running has no delegate to report to. Queued requests stay in
        // requestQueue.
        int i = 0;
        while (i < this.activeTasks.size()) {
            ConnectionWorker t = this.activeTasks.get(i);
            try {
                t.setDelegate(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                t.getRequest().setDelegate(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            i++;
        }
        this.activeTasks.clear();
    }

    @Override
    protected final boolean doInitCache() {
        return true;
    }

    /**
     * Only active workers are checked, by comparing URL strings; queued requests are not examined.
     * A null URL gives false.
     */
    public final synchronized boolean existInQueue(URL url) {
        if (url == null) {
            return false;
        }
        try {
            int i = 0;
            while (i < this.activeTasks.size()) {
                if (this.activeTasks.get(i).getRequest().getUrl().toString().equals(url.toString())) {
                    return true;
                }
                i++;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same scheme handling as contentUriFromPapayaUri, plus three more. For http, request gets the
     * resolved URL. content maps to a file in cacheDir. Android asset URIs become asset handles.
     */
    public final ResourceHandle fdFromPapayaUri(String wholeUri, URL baseUrl, SessionWebRequest request) {
        ResourceHandle rh = null;
        int end = wholeUri.indexOf("://");
        if (end == -1) {
            URL url = JsonUtil.createURL(wholeUri, baseUrl);
            if (!(url == null || request == null)) {
                request.setUrl(url);
                request.setCacheable(false);
            }
        } else {
            String scheme = wholeUri.substring(0, end);
            String rest = wholeUri.substring(end + 3);
            if ("papaya_cache_bundle".equals(scheme)) {
                rh = bundleFD(rest);
                if (rh == null) {
                    URL url = JsonUtil.createURL(rest, baseUrl);
                    if (!(url == null || request == null)) {
                        request.setUrl(url);
                        request.setCacheable(false);
                    }
                }
            } else if ("papaya_cache_file".equals(scheme)) {
                URL url = JsonUtil.createURL(rest, baseUrl);
                if (url != null) {
                    rh = cacheOrBundleFD(url.toString(), rest);
                    if (rh == null && request != null) {
                        request.setUrl(url);
                        request.setCacheable(true);
                    }
                }
            } else if ("http".equals(scheme)) {
                if (request != null) {
                    request.setUrl(JsonUtil.createURL(wholeUri, baseUrl));
                }
            } else if ("content".equals(scheme)) {
                // Removes CacheConstants.contentPrefix, the prefix that cacheContentUri adds, to
                // get the file name back. A name that resolves outside cacheDir returns null, as
                // does a file that doesn't exist.
                File file = new File(this.cacheDir, wholeUri.substring(CacheConstants.contentPrefix.length()));
                if (isInCacheDir(file) && file.exists()) {
                    return new ResourceHandle(file);
                }
                return null;
            } else if (wholeUri.startsWith("file:///android_asset/")) {
                rh = new ResourceHandle(wholeUri.substring("file:///android_asset/".length()));
            }
        }
        return rh;
    }

    public final synchronized void insertRequest(SessionWebRequest request) {
        try {
            this.requestQueue.add(0, request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        awakeTasks();
    }

    /**
     * Walks the list backwards with addFirst so its order is kept at the head: [a, b, c] ends up
     * as a, b, c followed by the old queue.
     */
    public final synchronized void insertRequests(List<SessionWebRequest> requests) {
        try {
            int i = requests.size() - 1;
            while (i >= 0) {
                SessionWebRequest request = requests.get(i);
                if (request != null) {
                    this.requestQueue.addFirst(request);
                }
                i--;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        awakeTasks();
    }

    @Override
    public final boolean isInAssets(String asset) {
        return this.assetNames.contains(asset);
    }

    public final boolean isLoggingin() {
        return this.loginRequest != null;
    }

    @Override
    protected final String keyToStoreName(String key) {
        // Uses the same naming as cachedFile.
        return FileUtils.md5(stripHost(key));
    }

    public final synchronized void onConnectionEstablished() {
    }

    public final void onConnectionLost() {
    }

    public final void onSessionIdUpdated(String oldSid, String newSid) {
    }

    @Override
    protected final void prepareCacheDir() {
        // Opens the private app directory, then loads the asset list; lookups need both.
        this.cacheDir = this.context.getDir(this.cacheDirName, Context.MODE_PRIVATE);
        collectAssets();
    }

    /**
     * A new consumer cancels any pending cleanup, so the cache is not cleared while any consumer
     * is registered.
     */
    public final void registerResourceConsumer(ResourceConsumer consumer) {
        if (this.cleanupTask != null) {
            this.cleanupTask.cancelled = true;
            this.cleanupTask = null;
        }
        this.resourceConsumers.registerResourceConsumer(consumer);
    }

    public final String relativeUriFromPapayaUri(String wholeUri) {
        int end = wholeUri.indexOf("://");
        if (end == -1) {
            return wholeUri;
        }
        return wholeUri.substring(end + 3);
    }

    /**
     * A queued request is removed by equals and reports true. An active request, found by
     * identity, is cancelled and its slot passed to the next queued request. Returns false when
     * neither list holds the request, or on an exception.
     */
    public final synchronized boolean removeRequest(SessionWebRequest request) {
        if (request == null) {
            return false;
        }
        try {
            boolean removed = false;
            if (this.requestQueue.contains(request)) {
                this.requestQueue.remove(request);
                return true;
            }
            int i = 0;
            while (i < this.activeTasks.size()) {
                ConnectionWorker conn = this.activeTasks.get(i);
                if (conn.getRequest() == request) {
                    conn.cancelTask();
                    this.activeTasks.remove(i);
                    awakeTasks();
                    removed = true;
                    break;
                }
                i++;
            }
            return removed;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public final synchronized void saveCacheWebFile(String filename, byte[] bytes) {
        try {
            FileUtils.writeBytesToFile(cachedFile(filename, false), bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works through the queue first. Only one login runs at a time. It starts at once when the
     * network is available or no app context is known, and its worker isn't tracked in
     * activeTasks, so it takes no download slot. Otherwise a retry is scheduled after the current
     * interval, which then doubles.
     */
    public final synchronized void tryLogin() {
        awakeTasks();
        if (this.loginRequest == null) {
            Context context = AppContext.getInstance().getApplicationContext();
            if (context == null || DeviceUtils.isNetworkAvailable(context)) {
                this.loginRequest = new LoginRequest();
                new ConnectionWorker(this.loginRequest, this).execute();
                return;
            }
            ThreadUtils.postDelayed(new Runnable() {
	            public final void run() {
	                WebResourceCache.this.tryLogin();
	            }
	        }, loginIntervalMs);
            increaseLoginInterval();
        }
    }

    public final void unregisterResourceConsumer(ResourceConsumer consumer) {
        this.resourceConsumers.unregisterResourceConsumer(consumer);
        try {
            // Only the unregister that leaves no consumers schedules cleanup, 180000 ms (three
            // minutes) later, and only if no cleanup is already pending.
            if (this.resourceConsumers.size() == 0 && this.cleanupTask == null) {
                this.cleanupTask = new CacheCleanupTask();
                ThreadUtils.postDelayed(this.cleanupTask, 180000);
            }
        } catch (Exception e) {
        }
    }
}
