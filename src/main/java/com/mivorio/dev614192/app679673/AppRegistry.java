package com.mivorio.dev614192.app679673;

/**
 * Shared instance, created on the first read of Holder.INSTANCE.
 */
final class AppRegistry {

    static final class Holder {
        static final AppRegistry INSTANCE = new AppRegistry();
    }
}
