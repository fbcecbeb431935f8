package com.mivorio.dev614192.app679673;

/**
 * States of the interstitial ad that AdLoader keeps. It has none of them before the first load.
 */
final class AdState {
    static final int LOADING = 1;
    static final int LOADED = 2;
    static final int SHOWING = 3;
    static final int FAILED = 4;
    static final int CLOSED = 5;
}
