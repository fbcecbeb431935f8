package com.mivorio.dev614192.app679673;

/**
 * The custom views' attribute arrays (res/values/attrs.xml), each in the index order that its
 * view reads.
 */
final class AppResources {

    static final class AppStyleables {
        static final int[] SlidingPanel = R.styleable.SlidingPanel;
        static final int[] AspectRatioImageView = R.styleable.AspectRatioImageView;
        static final int[] TintableImageView = R.styleable.TintableImageView;
    }
}
