/*
 * Lists up to 30 news updates, merging rows read from YiscUpdateDAO with updates that arrive as
 * broadcasts while the fragment is started. itemList is the list the adapter wraps, so changing it
 * and then calling notifyDataSetChanged redraws the rows. The lifecycle order matters:
 * onActivityCreated builds the adapter and starts GCM registration, onStart registers the receiver
 * and opens the DAO that onResume reads from, and onStop empties the list and releases both.
 * Tapping a row opens ViewYiscUpdateActivity for that update's id.
 */
package net.pridatec.yiscmobile.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.pridatec.publisherlib.R;
import net.pridatec.yiscmobile.activities.ViewYiscUpdateActivity;
import net.pridatec.yiscmobile.gcm.GcmRegistrator;
import net.pridatec.yiscmobile.message.DefaultNewsTag;
import net.pridatec.yiscmobile.message.HeadlineNewsTag;
import net.pridatec.yiscmobile.message.IncomingMessageHandler;
import net.pridatec.yiscmobile.message.NewsTag;
import net.pridatec.yiscmobile.message.NewsUpdate;

import tools.Preferences;
import tools.YiscUpdateDAO;

public class YiscUpdateListFragment extends ListFragment {
	public static final String INTENT_FILTER_GCM_DARI_SERVER = "net.pridatec.yisc.GCM_DARI_SERVER";
	/**
	 * Cap on itemList length; addItem trims anything past it from the end of the list.
	 */
	private static final int MESSAGE_TO_KEEP = 30;
	private YiscUpdateAdapter adapter;
	private ArrayList<NewsUpdate> itemList = new ArrayList<NewsUpdate>();
	private UpdateBroadcastReceiver receiver;
	private YiscUpdateDAO dao;
	private GcmRegistrator gcmRegistrator;
	
	public static YiscUpdateListFragment newInstance() {
		return new YiscUpdateListFragment();
	}
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		gcmRegistrator = new GcmRegistrator(getActivity());
		adapter = createAdapter();
		setListAdapter(adapter);
		
		setEmptyText(getResources().getString(R.string.greeting));
		
		registerGcm();
		populateFirstSetOfDatas();
	}
	
	private void registerGcm() {
		gcmRegistrator.registerGcm();
	}
	
	private void populateFirstSetOfDatas() {
		
		Activity activity = getActivity();
		boolean firstTimeExecution = Preferences.isFirstActivation(getActivity());
		
		// Runs only on the first activation: the flag is saved so later launches skip this block,
		// then the message handler is run with -1L.
		if (firstTimeExecution) {
			// put to cumulative preference:
			Preferences.saveAppExecuted(activity);
			IncomingMessageHandler msgHandler = new IncomingMessageHandler(getActivity());
			msgHandler.handleIncomingMessage(-1L);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		receiver = new UpdateBroadcastReceiver();
		// The receiver is registered only between onStart and onStop, so broadcasts sent while the
		// fragment is stopped never reach the list.
		getActivity().registerReceiver(receiver, new IntentFilter(INTENT_FILTER_GCM_DARI_SERVER));
		// Opened here because onResume, which always follows onStart, reads from it in
		// displayDataFromDb.
		dao = new YiscUpdateDAO(getActivity());
	};
	
	@Override
	public void onResume() {
		super.onResume();
		setListShown(true);
		displayDataFromDb();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// ArrayAdapter.clear empties the wrapped itemList as well, so the next onResume rebuilds
		// the rows from the database.
		adapter.clear();
		adapter.notifyDataSetChanged();
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);	
		}
		if (dao != null) {
			dao.close();
		}
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position,
			long id) {
		super.onListItemClick(l, v, position, id);
		NewsUpdate item = (NewsUpdate)l.getItemAtPosition(position);
		Intent intent = new Intent(getActivity(), ViewYiscUpdateActivity.class);
		// The update_id extra is what ViewYiscUpdateActivity.onResume reads; CLEAR_TOP removes any
		// activities stacked above an existing instance of it in the task.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("update_id", item.id);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_left_enter, R.anim.slide_left_exit);
	}
	
	private YiscUpdateAdapter createAdapter() {
		adapter = new YiscUpdateAdapter(
				getActivity(), 
				R.layout.yisc_activity_main_list_item_default, 
				itemList);
		return adapter;
	}
	
	/**
	 * Appends each stored row in the order the DAO returns them; rows whose id is already listed
	 * are skipped by addItem, and the adapter is notified only when at least one row was fetched.
	 */
	private void displayDataFromDb() {
		List<NewsUpdate> item = dao.fetchUpdatesObj();
		for (NewsUpdate curItem : item) {
			addLastItem(curItem);
		}
		if (adapter != null && item.size() > 0) {
			adapter.notifyDataSetChanged();
		}
	}
	
	private void addLastItem(NewsUpdate item) {
		addItem(item, -1);
	}
	
	/**
	 * Inserts at index when it is zero or more, otherwise appends, then drops entries from the
	 * tail until at most MESSAGE_TO_KEEP remain. Example: with 30 items, a broadcast inserted at 0
	 * makes 31, diff is 1, and the last entry is removed; an item appended to a full list is
	 * itself the one removed. A duplicate id leaves the list untouched.
	 */
	private void addItem(NewsUpdate item, int index) {
		if (isExists(item)) return;
		if (index >= 0) {
			itemList.add(index, item);
		} else {
			itemList.add(item);
		}
		// for cleaning
		int diff = itemList.size() - MESSAGE_TO_KEEP;
		for (int i = 0; i < diff; i++) {
			itemList.remove(itemList.size() - 1);
		}
	}
	
	/**
	 * Linear scan on id alone, costing at most MESSAGE_TO_KEEP comparisons.
	 */
	private boolean isExists(NewsUpdate item) {
		for (NewsUpdate curUpdate : itemList) {
			if (curUpdate.id == item.id) return true;
		}
		return false;
	}
	
	/**
	 * Gives position 0 the headline layout and every other row the default layout, each filled
	 * through its NewsTag.
	 */
	private class YiscUpdateAdapter extends ArrayAdapter<NewsUpdate> {
		private static final int VIEW_TYPE_HEADLINE = 0;
		private static final int VIEW_TYPE_DEFAULT = 1;
		private static final int VIEW_TYPE_COUNT = 2;
		private ArrayList<NewsUpdate> items;
		
		public YiscUpdateAdapter(Context context, int textViewResourceId, ArrayList<NewsUpdate> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}
		
		@Override
		public int getItemViewType(int position) {
			return position == 0 ? VIEW_TYPE_HEADLINE : VIEW_TYPE_DEFAULT;
		}
		
		@Override
		public int getViewTypeCount() {
			// Declaring two types makes the ListView recycle headline and default rows separately,
			// so a convertView passed to getView already has the layout of its position's type.
			return VIEW_TYPE_COUNT;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View view = convertView;
			int viewType = getItemViewType(position);
			// A newly inflated row gets a prepared NewsTag as its tag; a recycled row keeps its
			// tag, so only setNewsData runs for it.
			if (view == null) {
				LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
				if (viewType == VIEW_TYPE_HEADLINE) {
					view = vi.inflate(R.layout.yisc_activity_main_list_item_headline, null);
					HeadlineNewsTag headlineTag = new HeadlineNewsTag(view);
					headlineTag.prepare();
					view.setTag(headlineTag);
				} else {
					view = vi.inflate(R.layout.yisc_activity_main_list_item_default, null);
					DefaultNewsTag defaultNewsTag = new DefaultNewsTag(view);
					defaultNewsTag.prepare();
					view.setTag(defaultNewsTag);
				}
			}
			
			NewsUpdate newsUpdate = items.get(position);
			if (newsUpdate != null) {
				NewsTag newsTag = (NewsTag)view.getTag();
				newsTag.setNewsData(newsUpdate);
			}
			return view;
		}
	}
	
	private class UpdateBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Extras are read as title, message, waktu, update_id and an optional image byte
			// array.
			String title = (String)intent.getExtras().get("title");
			String text = (String)intent.getExtras().get("message");
			long waktu = (Long)intent.getExtras().get("waktu");
			long updateid = (Long)intent.getExtras().get("update_id");
			byte[] byteImage = intent.getExtras().getByteArray("image");
			
			NewsUpdate update = new NewsUpdate();
			update.id = updateid;
			update.title = title;
			update.content = text;
			update.time = waktu;
			// updates may come without an image
			update.image = byteImage != null ? BitmapFactory.decodeByteArray(byteImage, 0, byteImage.length) : null;
			// Index 0 puts the newest update at the top, where it gets the headline layout.
			addItem(update, 0);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
