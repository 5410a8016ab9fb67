/*
 * Caches bitmaps by string key through soft references, so the garbage collector may reclaim them
 * under memory pressure, with an optional Rect kept under the same key in a second map. Entries
 * whose bitmap was reclaimed or recycled are dropped lazily: by get for one key and by refresh for
 * all. size refreshes first, so it counts only live bitmaps.
 */
package com.jalvedex.chat;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class BitmapCache {
  private HashMap<String, SoftReference<Bitmap>> bitmaps;
  private HashMap<String, Rect> rects;

  public BitmapCache() {
    this(10);
  }

  /**
   * capacity only sizes both maps at the start; it does not limit how many entries are kept.
   */
  public BitmapCache(int capacity) {
    super();
    bitmaps = new HashMap<String, SoftReference<Bitmap>>(capacity);
    rects = new HashMap<String, Rect>(capacity);
  }

  public Bitmap get(String key) {
    return get(key, null);
  }

  public Bitmap get(String key, Rect outRect) {
    Bitmap bitmap = null;
    SoftReference<Bitmap> ref = bitmaps.get(key);
    if (ref != null) {
      bitmap = ref.get();
      if (bitmap == null || bitmap.isRecycled()) {
        bitmaps.remove(key);
        rects.remove(key);
        bitmap = null;
      }
    }

    // If no Rect was stored for the key, outRect is left untouched.
    if (bitmap != null && outRect != null) {
      Rect r = rects.get(key);
      if (r != null) {
        outRect.set(r);
      }
    }

    return bitmap;
  }

  public void put(String key, Bitmap value) {
    put(key, value, null);
  }

  public void put(String key, Bitmap value, Rect rect) {
    if (key == null || value == null) return;
    bitmaps.put(key, new SoftReference<Bitmap>(value));
    // A put without a rect drops any rect from an earlier put, so get never pairs a new bitmap
    // with an old rect.
    if (rect != null) {
      rects.put(key, rect);
    } else {
      rects.remove(key);
    }
  }

  public void refresh() {
    Iterator<Map.Entry<String, SoftReference<Bitmap>>> iter = bitmaps.entrySet().iterator();
    while (iter.hasNext()) {
      Map.Entry<String, SoftReference<Bitmap>> e = iter.next();
      Bitmap bitmap = null;
      if (e.getValue() != null)
        bitmap = e.getValue().get();
      if (bitmap == null || bitmap.isRecycled()) {
        rects.remove(e.getKey());
        iter.remove();
      }
    }
  }

  public int size() {
    refresh();
    return bitmaps.size();
  }

}
