/*
 * Base activity that hosts a WebViewController showing an embedded web page. onCreate reads intent
 * extras, picks the start URL and builds the controller through the overridable
 * prepareWebViewController; onResume then opens either a requested target page or the start page.
 * Pause and finish stop location updates, and both finish and onDestroy dispose of the controller,
 * which can repeat because disposal clears the field. Back-key and menu behavior follow the
 * "backable" and "display_menu" extras.
 */
package com.jalvedex.chat;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jalvedex.chat.FileUtils.Logger;

public abstract class WebBaseActivity extends BaseActivity implements WebPageHost {
  protected boolean backable = true;
  protected WebViewController webViewController;
  protected boolean displayMenu = true;
  protected String initUrl;

  /**
   * Detaches the controller's main view before disposing it, and nulls the field even when that
   * fails so later calls do nothing.
   */
  private void disposeController() {
    try {
      if (this.webViewController != null) {
        ThreadUtils.removeFromSuperView(this.webViewController.getMainView());
        this.webViewController.dispose();
      }
    } catch (Exception e) {
    }
    this.webViewController = null;
  }

  /**
   * HTTP callback: on failure the loading indicator is hidden and an upload-failure toast is
   * shown.
   */
  public void connectionFailed(HttpConnection connection, int error)
  {
    this.webViewController.hideLoading();
    ThreadUtils.toast(this, StringResources.getString("tip.fail.upload.photo"), false);
  }

  public void connectionFinished(HttpConnection connection)
  {
    this.webViewController.hideLoading();
  }

  public void finish() {
    try {
      // Passes true here, unlike onPause which passes false; the try also covers the case where
      // onCreate ended early and no controller exists.
      this.webViewController.stopLocation(true);
    } catch (Exception e) {
    }
    disposeController();
    super.finish();
  }

  public Activity getActivity()
  {
    return this;
  }

  /**
   * Fallback used by onCreate when the "init_url" extra is missing or empty; subclasses may
   * override it.
   */
  protected String getDefaultInitUrl() {
    return "static_home";
  }

  protected String getInitUrl() {
    return this.initUrl;
  }

  public String getTabName()
  {
    return "";
  }

  public String getWebServerPrefix()
  {
    return Constants.webServerPrefix;
  }

  public WebViewController getWebViewController() {
    return this.webViewController; }

  protected View myLayout() {
    return ResourceHelper.layout(this, "webbase");
  }

  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    ActivityResultDispatcher.onActivityResult(this, requestCode, resultCode, data);
  }

  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
    try {
      if (this.webViewController != null)
        this.webViewController.onOrientationChanged(newConfig.orientation);
    }
    catch (Exception e)
    {
      Logger.dw("Failed to react to orientation change: " + e);
    }
  }

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (!AppContext.getInstance().isInitialized()) {
      ThreadUtils.toast(this, StringResources.getString("tip.sdk.not.initialized"), false);
      // The activity closes without building a controller, so webViewController stays null on this
      // path.
      finish();
    } else {
      this.backable = getIntent().getBooleanExtra("backable", true);
      this.initUrl = getIntent().getStringExtra("init_url");
      this.displayMenu = getIntent().getBooleanExtra("display_menu", true);
      if (StringUtils.isEmpty(this.initUrl)) {
        this.initUrl = getDefaultInitUrl();
      }
      this.webViewController = prepareWebViewController();
      this.webViewController.setDefaultTitle(title());
      this.webViewController.setActivityContext(this);
      // The "online" extra defaults to true, so setRequireSid(true) applies unless the caller
      // passes false.
      boolean requireSid = getIntent().getBooleanExtra("online", true);
      this.webViewController.setRequireSid(requireSid);
    }
  }

  public boolean onCreateOptionsMenu(Menu menu) {
    // Returning false suppresses the options menu when the "display_menu" extra was false.
    if (!this.displayMenu) return false;
    MenuHelper.createOptionsMenu(menu);
    return true;
  }

  public void onDestroy()
  {
    disposeController();
    super.onDestroy();
  }

  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // The controller handles the back key first, and a non-backable activity
    // swallows it instead of closing.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (this.webViewController != null) {
        if (this.webViewController.onBackClicked()) return true;
      }
      if (this.backable) return super.onKeyDown(keyCode, event);
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  public boolean onMenuItemSelected(int featureId, MenuItem item)
  {
    AppContext.getInstance().onMenuItemSelected(this, item);
    return true;
  }

  protected void onPause() {
    super.onPause();
    try {
      this.webViewController.stopLocation(false);
    } catch (Exception e) {
    }
  }

  protected void onResume() {
    super.onResume();
    String targetUrl = getIntent().getStringExtra("target_url");
    ControllerRegistry.getInstance().resume(this.webViewController);
    // Open the target page unless it is just the initial page again
    if (StringUtils.isNotEmpty(targetUrl) && !targetUrl.equals("papaya://slidenewpage?" + this.initUrl))
      openUrl(targetUrl);
    else
      this.webViewController.openInitUrlIfPossible();
  }

  public void openUrl(String url)
  {
    this.webViewController.openUrl(url);
  }

  protected WebViewController prepareWebViewController() {
    // Overridable factory; it looks up the container by the id "webbase", so the content view
    // holding that id must already be set when onCreate calls it.
    return new WebViewController((RelativeLayout)findViewById(ResourceHelper.id("webbase")), getInitUrl());
  }

  public void showInfo(String msg)
  {
    Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
  }
}
