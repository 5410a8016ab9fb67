/*
 * Web activity that opens the "static_gameengine" init URL and never shows the network tip.
 */
package com.jalvedex.social;

import com.jalvedex.chat.WebBaseActivity;

public class PPYSocialAppsActivity extends WebBaseActivity {
    @Override
    protected String getDefaultInitUrl() {
        return "static_gameengine";
    }

    @Override
    protected boolean isShowNetworkTip() {
        return false;
    }
}
