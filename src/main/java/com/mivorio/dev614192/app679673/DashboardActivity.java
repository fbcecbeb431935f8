package com.mivorio.dev614192.app679673;

/**
 * Base of the dashboard screen, the one that the app opens on.
 */
public abstract class DashboardActivity extends MivorioActivity {
}
