package com.mivorio.dev614192.app679673;

/**
 * The largest bitmap that the hardware canvas draws; 0 until MaxTextureSizeLinearLayout's first
 * hardware-accelerated draw.
 */
final class TextureLimits {
    static int maxWidth;
    static int maxHeight;
}
