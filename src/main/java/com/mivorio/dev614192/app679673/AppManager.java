package com.mivorio.dev614192.app679673;

/**
 * Shared instance, created on the first read of Holder.INSTANCE.
 */
final class AppManager {

    static final class Holder {
        static final AppManager INSTANCE = new AppManager();
    }
}
