/*
 * Controls a web view shown inside a dialog. Setup makes the web view and the content view
 * transparent, and sizes the loading view to its content with a minimum height. The loading view
 * is shown and hidden in place on the UI thread. The dialog and the parent controller are plain
 * references that callers set through the setters.
 */
package com.jalvedex.chat;

import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

public final class DialogWebController extends WebViewController {
    /**
     * Both fields are null until a caller sets them through the setters; this class never reads
     * them itself.
     */
    private CustomDialog dialog;
    private WebViewController parentController;

    public DialogWebController(RelativeLayout contentView, String initUrl, int controllerId) {
        super(contentView, initUrl, controllerId);
    }

    @Override
    public final void configWebView(GameHost wv) {
        wv.setBackgroundColor(Color.TRANSPARENT);
        super.configWebView(wv);
    }

    public final CustomDialog getDialog() {
        return this.dialog;
    }

    public final WebViewController getParentController() {
        return this.parentController;
    }

    @Override
    protected final void hideLoadingInUIThread() {
        try {
            // INVISIBLE, so the loading view keeps its layout space.
            this.loadingView.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setDialog(CustomDialog dialog) {
        this.dialog = dialog;
    }

    public final void setParentController(WebViewController parentController) {
        this.parentController = parentController;
    }

    @Override
    protected final void setupViews() {
        super.setupViews();
        this.contentView.setBackgroundColor(Color.TRANSPARENT);
        // The cast assumes the loading view sits in a RelativeLayout. WRAP_CONTENT lets the view
        // size to its text, with a floor from ThreadUtils.rp(75).
        RelativeLayout.LayoutParams slp = (RelativeLayout.LayoutParams)this.loadingView.getLayoutParams();
        slp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        this.loadingView.setLayoutParams(slp);
        this.loadingView.setMinimumHeight(ThreadUtils.rp(75));
    }

    @Override
    protected final void showLoadingInUIThread(String text, boolean fullScreen) {
        try {
            // A null text falls back to the "loading.loading" string resource. Failures are
            // printed, never thrown to the caller.
            this.loadingView.setText(text != null ? text : StringResources.getString("loading.loading"));
            this.loadingView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
