package com.jalvedex.social;

import com.jalvedex.chat.WebBaseActivity;

/**
 * The welcome screen shown on first start.
 */
public class PPYSocialWelcomeActivity extends WebBaseActivity {
}
