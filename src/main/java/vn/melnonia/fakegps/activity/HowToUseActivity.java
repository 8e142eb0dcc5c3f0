/*
 * Shows a swipeable pager of six tutorial images loaded from the app's assets, and the "got it"
 * menu action closes it. On creation it stores false under PREFS_NEED_OPEN_HOW_TO_USE, so the flag
 * is cleared as soon as the screen opens, even if the user leaves without paging through.
 */
package vn.melnonia.fakegps.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;

import vn.melnonia.fakegps.R;
import vn.melnonia.fakegps.adapter.FullScreenImageAdapter;
import vn.melnonia.fakegps.utils.PrefsUtils;

public class HowToUseActivity extends ActionBarActivity {
	public static String TAG = HowToUseActivity.class.getCanonicalName();
	// Pager controls
	private ViewPager mViewPager;
	private ArrayList<String> imagePaths;
	private FullScreenImageAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PrefsUtils.storeBoolean(this, PrefsUtils.PREFS_NEED_OPEN_HOW_TO_USE,
				false);
		setContentView(R.layout.activity_howtouse);

		// initView must run first: initData sets the adapter on mViewPager, which is still null
		// until initView looks it up.
		initView();
		initData();
	}

	private void initView() {
		mViewPager = (ViewPager) findViewById(R.id.vpHowtouse);
	}

	private void initData() {
		// load all image paths
		this.imagePaths = new ArrayList<String>();

		for (int i = 1; i <= 6; i++) {
			imagePaths.add("assets://howtouse/" + i + ".png");
		}

		mAdapter = new FullScreenImageAdapter(this, imagePaths);
		mViewPager.setAdapter(mAdapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_howtouse, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_got_it:
			finish();
			break;
		default:
			break;
		}

		// The activity is already finishing, but the item still goes to the superclass, and its
		// result is returned.
		return super.onOptionsItemSelected(item);
	}
}
