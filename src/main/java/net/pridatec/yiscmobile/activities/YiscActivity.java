/*
 * Hosts the news_list layout under a support action bar whose title display is turned off, and
 * opens PrayTimesActivity from the options menu.
 */
package net.pridatec.yiscmobile.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import net.pridatec.publisherlib.R;

public class YiscActivity extends ActionBarActivity {
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.newslistmenu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item, whatever its id, starts PrayTimesActivity and is reported as handled.
		Intent intent = new Intent(this, PrayTimesActivity.class);
		startActivity(intent);
		return true;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setTitle(R.string.app_name);
		
		setContentView(R.layout.news_list);
	}
}
