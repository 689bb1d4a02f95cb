/*
 * Displays one stored news update, chosen by the update_id extra of the current intent, and offers
 * it through a share action. onCreate only builds the layout and toolbar; the data is read in
 * onResume, which also runs after onNewIntent has replaced the intent, so the shown update follows
 * the latest intent. The options menu and onResume can run in either order, so each one sets the
 * share intent once both shareActionProvider and curItem exist. Up and back navigation both play
 * the slide-right transition.
 */
package net.pridatec.yiscmobile.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

import net.pridatec.publisherlib.R;
import net.pridatec.yiscmobile.message.NewsUpdate;

import tools.ResizableImageView;
import tools.TimeTools;
import tools.YiscUpdateDAO;

public class ViewYiscUpdateActivity extends ToolbarActivity {
	public static final String INTENT_FILTER_DISPLAY_UPDATE = "net.pridatec.yisc.DISPLAY_UPDATE";
	private TimeTools timeTools = new TimeTools();
	private ShareActionProvider shareActionProvider;
	private NewsUpdate curItem;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yisc_update_page);
		
		initToolbar();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setPageTitle(R.string.artikel_detail_label);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent lets the following onResume read the new update_id instead
		// of the one the activity was first started with.
		setIntent(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.news_content_menu, menu);
		MenuItem shareItem = menu.findItem(R.id.menu_item_share);
		shareActionProvider = (ShareActionProvider)MenuItemCompat.getActionProvider(shareItem);
		shareActionProvider.setShareHistoryFileName("share_history.xml");
		// curItem is still null when the menu is built before onResume has loaded the update; in
		// that case onResume sets the share intent instead.
		if (curItem != null) {
			shareActionProvider.setShareIntent(createShareIntent(curItem.title, curItem.content));
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		Intent startingIntent = getIntent();
		// A missing extra yields -1, which is passed to fetchUpdate unchanged.
		long updateId = startingIntent.getLongExtra("update_id", -1);
		YiscUpdateDAO dao = new YiscUpdateDAO(this);
		NewsUpdate item = dao.fetchUpdate(updateId);
		// The DAO lives only for this single fetch and is closed before the views are filled.
		dao.close();
		
		TextView titleView = (TextView)findViewById(R.id.yisc_update_title);
		titleView.setText(item.title);
		
		TextView time = (TextView)findViewById(R.id.time);
		time.setText(timeTools.getDisplayTime(item.time));
		
		TextView mainTextView = (TextView)findViewById(R.id.yisc_update_main_text);
		mainTextView.setText(item.content);
		
		if (item.image != null) {
			ResizableImageView displayImage = (ResizableImageView)findViewById(R.id.yisc_update_image);
			displayImage.setImageBitmap(item.image);
		}
		
		// have curItem assigned:
		curItem = item;
		if (shareActionProvider != null) {
			shareActionProvider.setShareIntent(createShareIntent(curItem.title, curItem.content));
		}
	}

	/**
	 * Builds a text/plain ACTION_SEND intent whose text is the title, a blank line, the content, a
	 * blank line and the update_share_footer string, with CRLF line breaks; the subject is set to
	 * an empty string.
	 */
	private Intent createShareIntent(String title, String content) {
		StringBuilder builder = new StringBuilder();
		builder.append(title).append("\r\n\r\n");
		builder.append(content).append("\r\n\r\n");
		builder.append(getString(R.string.update_share_footer));
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
		shareIntent.putExtra(Intent.EXTRA_TEXT, builder.toString());
		return shareIntent;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean toReturn;
		switch (item.getItemId()) {
			case android.R.id.home:
				NavUtils.navigateUpFromSameTask(this);
				overridePendingTransition(R.anim.slide_right_enter, R.anim.slide_right_exit);
				toReturn = true;
				break;
			default:
				toReturn = super.onOptionsItemSelected(item);
				break;
		}
		return toReturn;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.overridePendingTransition(R.anim.slide_right_enter, R.anim.slide_right_exit);
	}
}
