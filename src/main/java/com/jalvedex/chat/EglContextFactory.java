/*
 * Declares no members; EglSession's constructor accepts one but never stores it.
 */
package com.jalvedex.chat;

public final class EglContextFactory {
}
