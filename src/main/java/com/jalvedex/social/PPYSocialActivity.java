/*
 * Web activity that takes all of its behavior from WebBaseActivity.
 */
package com.jalvedex.social;

import com.jalvedex.chat.WebBaseActivity;

public class PPYSocialActivity extends WebBaseActivity {
}
