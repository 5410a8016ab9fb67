package com.jalvedex.game;

/**
 * A script function held by native code.
 */
public class ObjNative {
}
