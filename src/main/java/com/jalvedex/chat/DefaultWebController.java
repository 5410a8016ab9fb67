/*
 * Adds nothing to WebBaseActivity and inherits all of its behaviour unchanged.
 */
package com.jalvedex.chat;

public class DefaultWebController extends WebBaseActivity {
}
