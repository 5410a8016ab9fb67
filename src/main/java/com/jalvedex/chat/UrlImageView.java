/*
 * ImageView that shows a default drawable and then the bitmap for a URL, taken from the HTTP
 * bitmap cache or fetched by a queued web request that calls back into this view. Only the latest
 * request counts: setting a new URL cancels the old one, and results from other requests are
 * ignored. New bitmaps fade in, limited by maxAnimationCount, and a gray-scale color filter can be
 * switched on or off.
 */
package com.jalvedex.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import java.net.URL;

public class UrlImageView extends ImageView implements HttpConnection.ConnectionListener {
  private static ColorMatrixColorFilter grayFilter = new ColorMatrixColorFilter(new float[] {
      0.3f, 0.59f, 0.11f, 0f, 0f, 0.3f, 0.59f, 0.11f, 0f, 0f, 0.3f, 0.59f, 0.11f, 0f, 0f, 0f, 0f,
      0f, 1f, 0f});

  private String imageUrl;
  private SessionWebRequest pendingRequest;
  private Drawable defaultDrawable;
  private boolean roundedCorner = false;
  private int maxAnimationCount = 1;

  public UrlImageView(Context context) {
    super(context);
    this.setScaleType(ScaleType.CENTER_INSIDE);
    setImageDrawable(defaultDrawable);
  }

  /**
   * The form the layout inflater calls (newsfeed_dialog declares this view).
   */
  public UrlImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.setScaleType(ScaleType.CENTER_INSIDE);
  }

  @Override
  public void connectionFailed(HttpConnection conn, int errorCode) {
    pendingRequest = null;
  }

  @Override
  public void connectionFinished(HttpConnection conn) {
    try {
      // Comparing with pendingRequest drops results of requests that were replaced, so a slow
      // earlier URL cannot overwrite the current image.
      if (conn.getRequest() == pendingRequest) {
        pendingRequest = null;
        setBitmapWithAnimation(conn.getBitmap(roundedCorner));
      }
    } catch (Exception e) {}
  }

  public String getImageUrl() {
    return imageUrl;
  }

  public int getMaxAnimationCount() {
    return maxAnimationCount;
  }

  public boolean isRoundedCorner() {
    return roundedCorner;
  }

  @Override
  protected void onAnimationEnd() {
    super.onAnimationEnd();
    setAnimation(null);
  }

  protected void setBitmapWithAnimation(Bitmap bitmap) {
    setImageBitmap(bitmap);
    // 0 turns fading off, a positive value allows that many more fades, and a negative value fades
    // every time; with the default 1, only the first bitmap fades in.
    if (maxAnimationCount != 0) {
      AlphaAnimation a = new AlphaAnimation(0, 1);
      a.setDuration(667);
      startAnimation(a);
      if (maxAnimationCount > 0) {
        maxAnimationCount -= 1;
      }
    }
  }

  public void setDefaultDrawable(Drawable drawable) {
    defaultDrawable = drawable;
    // The new default is shown only if nothing is displayed yet; otherwise it appears from the
    // next URL change.
    if (getDrawable() == null) {
      setImageDrawable(drawable);
    }
  }

  public void setGrayScaled(boolean grayScaled) {
    if (grayScaled) {
      setColorFilter(grayFilter);
    } else {
      setColorFilter(null);
    }
  }

  public void setImageUrl(String url) {
    try {
      // Setting the same URL again does nothing, even if its earlier load failed.
      if (imageUrl == null || !imageUrl.equals(url)) {
        imageUrl = url;
        setImageDrawable(defaultDrawable);
        if (pendingRequest != null) {
          pendingRequest.cancel();
          pendingRequest = null;
        }
        if (url != null && url.length() > 0) {
          URL parsedUrl = JsonUtil.createURL(url);
          // roundedCorner is read here and again when the result arrives, so set it before the
          // URL.
          Bitmap bitmap = HttpConnection.getCachedBitmap(parsedUrl, roundedCorner);
          if (bitmap != null) {
            setBitmapWithAnimation(bitmap);
          } else {
            pendingRequest = new SessionWebRequest(parsedUrl, true);
            pendingRequest.setRequireSid(false);
            pendingRequest.setDelegate(this);
            AppContext.getInstance().getWebCache().appendRequest(pendingRequest);
          }
        }
      }
    } catch (Exception e) {}
  }

  public void setMaxAnimationCount(int maxAnimationCount) {
    this.maxAnimationCount = maxAnimationCount;
  }

  public void setRoundedCorner(boolean roundedCorner) {
    this.roundedCorner = roundedCorner;
  }
}
