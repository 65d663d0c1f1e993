package com.braletor.ads;

/**
 * The kinds of ad an adapter serves.
 */
public enum JinkeAdType {
    BANNER,
    INTER,
    REWARD,
    NATIVE
}
