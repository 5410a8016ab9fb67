/*
 * A BitmapDrawable whose constructors pass straight to the superclass and whose reported intrinsic
 * width and height are the superclass values run through ThreadUtils.rp, so anything sizing the
 * drawable sees the converted values.
 */
package com.jalvedex.chat;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.io.InputStream;

public final class ScaledBitmapDrawable extends BitmapDrawable {

  public ScaledBitmapDrawable() {
    super();
  }

  public ScaledBitmapDrawable(Bitmap bitmap) {
    super(bitmap);
  }

  public ScaledBitmapDrawable(InputStream is) {
    super(is);
  }

  public ScaledBitmapDrawable(String filePath) {
    super(filePath);
  }

  @Override
  public final int getIntrinsicHeight() {
    return ThreadUtils.rp(super.getIntrinsicHeight());
  }

  @Override
  public final int getIntrinsicWidth() {
    return ThreadUtils.rp(super.getIntrinsicWidth());
  }  
}
