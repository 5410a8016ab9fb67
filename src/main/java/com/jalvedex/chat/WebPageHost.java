package com.jalvedex.chat;

/**
 * An activity that hosts web pages.
 */
public interface WebPageHost {
}
