/*
 * Lets a subclass use a Toolbar from its own layout as the support action bar and set that bar's
 * title from a string resource.
 */
package net.pridatec.yiscmobile.activities;

import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;

import net.pridatec.publisherlib.R;

/**
 * An activity whose layout holds a Toolbar with id toolbar, used as its action bar.
 */
public class ToolbarActivity extends ActionBarActivity {

	/**
	 * Call after setContentView, because the layout must already hold R.id.toolbar for the lookup
	 * to find it.
	 */
	protected void initToolbar() {
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
	}

	/**
	 * Call after initToolbar so that the title goes to that toolbar.
	 */
	protected void setPageTitle(int titleId) {
		getSupportActionBar().setTitle(titleId);
	}
}
