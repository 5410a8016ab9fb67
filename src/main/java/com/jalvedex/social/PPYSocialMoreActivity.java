package com.jalvedex.social;

import com.jalvedex.chat.WebBaseActivity;

/**
 * The screen with more games.
 */
public class PPYSocialMoreActivity extends WebBaseActivity {
}
