package com.mivorio.dev614192.app679673;

import android.app.Application;

/**
 * Base of MivorioApplication. The push service that it is named after is not part of this app.
 */
public class AirBopApplication extends Application {
}
