/*
 * Abstract DashboardActivity declared as a list item click listener, with nothing added.
 */
package com.mivorio.dev614192.app679673;

import android.widget.AdapterView;

public abstract class ActionBarListDashboardActivity extends DashboardActivity implements AdapterView.OnItemClickListener {
}
