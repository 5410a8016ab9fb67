package com.jalvedex.chat;

import android.widget.RelativeLayout;

/**
 * Web controller shown inside a dialog, with a transparent background and a loading view sized to
 * its content.
 */
public final class DialogWebController extends ControllerRegistry2 {
    private CustomDialog dialog;
    private ControllerRegistry2 parentController;

    public DialogWebController(RelativeLayout contentView, String userName, int controllerId) {
        super(contentView, userName, controllerId);
    }

    @Override
    public final void configWebView(GameHost wv) {
        // Color 0 is fully transparent.
        wv.setBackgroundColor(0);
        super.configWebView(wv);
    }

    public final CustomDialog getDialog() {
        return this.dialog;
    }

    public final ControllerRegistry2 getParentController() {
        return this.parentController;
    }

    @Override
    protected final void hideLoadingInUIThread() {
        try {
            // 4 is INVISIBLE, so the loading view keeps its layout space.
            this.loadingView.setVisibility(4);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setDialog(CustomDialog dialog2) {
        this.dialog = dialog2;
    }

    public final void setParentController(ControllerRegistry2 parentController2) {
        this.parentController = parentController2;
    }

    @Override
    protected final void setupViews() {
        super.setupViews();
        this.contentView.setBackgroundColor(0);
        RelativeLayout.LayoutParams slp = (RelativeLayout.LayoutParams)StringUtils.cast(this.loadingView.getLayoutParams());
        // -2 is WRAP_CONTENT.
        slp.height = -2;
        this.loadingView.setLayoutParams(slp);
        this.loadingView.setMinimumHeight(ThreadUtils.rp(75));
    }

    @Override
    protected final void showLoadingInUIThread(String text, boolean fullScreen) {
        try {
            // Falls back to the localized "loading.loading" text when none is given.
            this.loadingView.setText(text != null ? text : StringResources.getString("loading.loading"));
            this.loadingView.setVisibility(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
