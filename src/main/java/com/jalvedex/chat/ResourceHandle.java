/*
 * Wraps either a file on disk or a named asset, chosen by the constructor and fixed in isAsset,
 * and sends each operation down the matching branch. Sound loading, media sources and asset sizes
 * go through AssetManager file descriptors, while streams come from AssetManager.open or
 * FileInputStream. Failures are logged or swallowed and come back as 0, null or false rather than
 * thrown, so callers must check results.
 */
package com.jalvedex.chat;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public final class ResourceHandle {
  /**
   * Only one of file and assetName is set, depending on this flag; the other stays null.
   */
  private boolean isAsset;
  private File file;
  private String assetName;
  
  public ResourceHandle(File file) {
    this.file = file;
    this.isAsset = false;
  }
  
  public ResourceHandle(File parent, String name) {
    this.file = new File(parent, name);
    this.isAsset = false;
  }

  public ResourceHandle(String assetFileName) {
    this.assetName = assetFileName;
    this.isAsset = true;
  }
  
  public static boolean copy(ResourceHandle src, ResourceHandle dest) { 
    return false;
  }
  
  public static boolean move(ResourceHandle src, ResourceHandle dst) {
    return false;
  }
  
  public final boolean exist(AssetLookup lookup) {
    // Assets are checked through the supplied lookup rather than the disk, so lookup may be null
    // only for file handles.
    return isAsset ? lookup.isInAssets(assetName) : file.exists();
  }
  
  /**
   * Returns 1 for an existing directory on disk and 0 otherwise; an asset always gives 0.
   */
  public final int isDirectory() {
    return isAsset ? 0 : file.isDirectory() ? 1 : 0;
  }

  /**
   * Returns the SoundPool sample id, or 0 when loading throws. Assets are passed as descriptor,
   * offset and length because they can sit inside the packaged application file.
   */
  public final int loadSound(SoundPool sp, AssetManager assets, int priority) {
    int sndId = 0;
    if (!isAsset) {
      try {
        sndId = sp.load(file.getAbsolutePath(), priority);
      } catch (Exception e) {
        FileUtils.Logger.e("Failed to load file :%s", file.getAbsoluteFile());
      }
    } else {
      AssetFileDescriptor afd = null;
      try {
        afd = assets.openFd(assetName);
        sndId = sp.load(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength(), priority);
      } catch (Exception e) {
        FileUtils.Logger.e(e, "Failed to get asset filedescriptor %s", assetName);
      }
      finally {
        // The descriptor is closed once load returns; a failure to close is only logged.
        if (afd != null) {
          try {
            afd.close();
          } catch (IOException e) {
            FileUtils.Logger.w(e, "Failed to close fd");
          }
        }
      }
    }
    return sndId;
  }

  public final boolean mkdir(int mode) {
    return false;
  }
  
  /**
   * Returns null for a file handle or when opening the asset throws, so callers must check for
   * null.
   */
  public final InputStream openBundleInput() {
    InputStream in = null;
    if (isAsset && assetName != null) {
      try {
        in = AppContext.getInstance().getApplicationContext().getAssets().open(assetName);
      } catch (Exception e) {
      }
    }
    return in;
  }

  /**
   * Returns null for an asset handle or when the file cannot be opened.
   */
  public final InputStream openFileInput() {
    InputStream in = null;
    if (!isAsset && file != null) {
      try {
        in = new FileInputStream(file);
      } catch (FileNotFoundException e) {
      }
    }
    return in;
  }
  
  public final InputStream openInput() {
   return  isAsset ? openBundleInput() : openFileInput();
  }

  public final boolean remove() {
    return isAsset ? false : FileUtils.deleteFile(file);
  }

  public final void setMediaDataSource(MediaPlayer mediaPlayer, AssetManager assets) {
    if (!isAsset) {
      // openInput takes the file branch here, so the cast holds; a missing file gives null, and
      // the resulting NullPointerException is caught below.
      FileInputStream in = (FileInputStream)openInput();
      try {
        mediaPlayer.setDataSource(in.getFD());
      } catch (IllegalArgumentException e) {
        FileUtils.Logger.e("failed to set media player data source");
      } catch (IllegalStateException e) {
        FileUtils.Logger.e("failed to set media player data source");
      } catch (IOException | NullPointerException e) {
        FileUtils.Logger.e("failed to set media player data source");
      } finally {
        // The stream is closed whether or not setDataSource succeeds.
        FileUtils.close(in);
      }
    } else {
      AssetFileDescriptor afd = null;
      try {
        afd = assets.openFd(assetName);
        mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
      } catch (Exception e) {
        FileUtils.Logger.e(e, "Failed to get asset filedescriptor %s", assetName);
      }
      finally {
        if (afd != null) {
          try {
            afd.close();
          } catch (IOException e) {
            FileUtils.Logger.w(e, "Failed to close fd");
          }
        }
      }
    }
  }

  /**
   * Returns the byte length cast to int, or 0 when the lookup throws; a missing file also gives 0
   * from File.length.
   */
  public final int size() {
    int size = 0;
    try {
      if (isAsset) {
        AssetFileDescriptor afd = AppContext.getInstance().getApplicationContext().getAssets().openFd(assetName);
        size = (int)afd.getLength();
        afd.close();
      } else {
        size = (int)file.length();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return size;
  }
  
  public final List subFiles() {
    return null;
  }
  
  /**
   * Assets are read-only here, so writing to one always returns false.
   */
  public final boolean writeData(byte[] data) {
    return isAsset ? false : FileUtils.writeBytesToFile(file, data);
  }
}
