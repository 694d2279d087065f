/*
 * Lets the user pick a place on a Google map and returns it as a PNG snapshot plus a
 * camera-position string. On creation the map is taken from the fragment, GPS and network location
 * updates are requested, and the camera moves to the intent's "location" extra or else to the last
 * position saved in AppEnvironment. The search button shows a progress dialog and hands the query
 * to MapUtils; the reply comes back through ResultHandler to handleMessage, which puts a marker on
 * the map for each hit. The OK menu item starts an asynchronous snapshot whose callback writes the
 * file, sets the result and finishes, and onDestroy saves the camera position for the next visit.
 */
package com.ixvato.ysnote.app.activity;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.internal.nineoldandroids.animation.Animator;
import com.actionbarsherlock.internal.nineoldandroids.animation.AnimatorListenerAdapter;
import com.actionbarsherlock.internal.nineoldandroids.animation.ObjectAnimator;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.droid4you.util.cropimage.Util;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ixvato.types.AttachmentType;
import com.ixvato.ysnote.R;
import com.ixvato.ysnote.app.AppEnvironment;
import com.ixvato.ysnote.app.activitybase.SherlockFragmentActivityBase;
import com.ixvato.ysnote.app.dialog.BaseDialog;
import com.ixvato.ysnote.app.dialog.OnDialogClickListener;
import com.ixvato.ysnote.utils.FileNameGenerator;
import com.ixvato.ysnote.utils.MapUtils;
import com.ixvato.ysnote.utils.RecycleUtils;
import com.ixvato.ysnote.utils.YNLocation;

import java.io.File;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MapActivity extends SherlockFragmentActivityBase implements android.view.View.OnClickListener, LocationListener {

	/**
	 * Stays null until the map fragment yields a map; setUpMapIfNeeded relies on this so that
	 * setUpMap runs at most once per activity.
	 */
	private GoogleMap mMap;

	private RelativeLayout mSearchBar;
	private EditText mEditSearch;
	private ImageButton mBtnSearch;

	private MapUtils mMapUtil;
	/**
	 * Raw string from the intent's "location" extra, parsed by YNLocation.toLocation; it takes
	 * precedence over the saved last location.
	 */
	private String mLocation;

	private ProgressDialog mProgressDialog;

	/**
	 * Latest snapshot bitmap; it is passed back to the map as the target of the next snapshot and
	 * recycled in onDestroy.
	 */
	private Bitmap mSnapshot;

	private LocationManager mLocationManager;
	/**
	 * Becomes true once the first location fix has raised the detected-location dialog, so later
	 * fixes raise no further dialog.
	 */
	private boolean mMoveMyLocation = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Set Content View
		setContentView(R.layout.activity_map);

		// Initialize
		initializeView(savedInstanceState);
		initializeActionBar(getResources().getString(R.string.newscrap_location), R.drawable.ys_bar_home_selector);

		// get Location
		mLocation = getIntent().getExtras().getString("location");
		
		// set up maps
		setUpMapIfNeeded();
		
		mMapUtil = new MapUtils();
		mMoveMyLocation = false;

	}

	private void initializeView(Bundle savedInstanceState) {
		mSearchBar = (RelativeLayout) findViewById(R.id.layoutMapSearchBar);
		mSearchBar.setVisibility(View.GONE);

		mBtnSearch = (ImageButton) findViewById(R.id.btnSearch);
		mBtnSearch.setOnClickListener(this);

		mEditSearch = (EditText) findViewById(R.id.etSearch);

		mProgressDialog = new ProgressDialog(MapActivity.this);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setUpMapIfNeeded();
	}

	private void setUpMapIfNeeded() {

		// Do a null check to confirm that we have not already instantiated the map.
		if (mMap == null) {
			// getMap can return null when the map is not yet available, which is why onResume
			// calls this again to retry.
			mMap = ((SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
			
			// Check if we were successful in obtaining the map.
			if (mMap == null) { 
				return; 
			}
			
			setUpMap();
		}
	}

	private void setUpMap() {
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		Criteria criteria = new Criteria();
		// The provider is checked only to warn the user; updates are requested from both GPS and
		// network regardless of the result.
		String provider = mLocationManager.getBestProvider(criteria, true);

		if (provider == null) {
			Toast.makeText(this, R.string.can_not_find_location, Toast.LENGTH_SHORT).show();
		}
		
		// A minimum time and distance of 0 deliver every fix to onLocationChanged; updates stop in
		// onDestroy, or earlier when the user accepts the detected location.
		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
		mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);

		mMap.setMyLocationEnabled(true);
		
		String lastLocation = AppEnvironment.getLastLocation(this);
		
		// If there is location data come from news activity then set it.
		// Or check the last location that used by user.
        if (mLocation != null) {
        	YNLocation ynLocation = YNLocation.toLocation(mLocation);
        	mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(ynLocation.mLatitude, ynLocation.mLongitude), ynLocation.mZoom));
        } else if (lastLocation != null) {
        	YNLocation ynLocation = YNLocation.toLocation(lastLocation);
        	mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(ynLocation.mLatitude, ynLocation.mLongitude), ynLocation.mZoom));
        }

	}

	@Override
	protected void onPause() {

		super.onPause();

	}

	@Override
	protected void onDestroy() {
		// Without a map, setUpMap never ran: there is no position to keep and no location request.
		if (mMap != null) {
			// get current location
			CameraPosition targetPosition = mMap.getCameraPosition();
			// This string is what setUpMap reads back through AppEnvironment.getLastLocation the
			// next time the screen opens without a "location" extra.
			String position = YNLocation.toString(targetPosition.target.latitude, targetPosition.target.longitude, targetPosition.zoom);
			// save this position
			AppEnvironment.setLastLocation(this, position);

			mMap.clear();
			mLocationManager.removeUpdates(this);
		}
		
		if (mSnapshot != null) {
			mSnapshot.recycle();
			mSnapshot = null;
		}
		
		// Releases the resources held by the view tree before the activity is torn down.
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());

		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnSearch:
			String query = mEditSearch.getText().toString();
			// Lock not showing ProgressDialog
			if (mProgressDialog != null &&
					mProgressDialog.isShowing()) {
				break;
			}

			mProgressDialog.setMessage(getText(R.string.searching));
			mProgressDialog.show();

			// The reply arrives on ResultHandler, and handleMessage dismisses the progress dialog
			// shown above.
			mMapUtil.requestMapSearch(new ResultHandler(this), query, null);

			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mEditSearch.getWindowToken(), 0);

			controlSearchBar(false);
			break;
		}
	}

	/**
	 * Being static and holding only a weak reference, the handler does not keep a destroyed
	 * activity alive; a reply that arrives after the activity has been collected is dropped.
	 */
	static class ResultHandler extends Handler {
		private final WeakReference<MapActivity> mActivity;

		ResultHandler(MapActivity activity) {
			mActivity = new WeakReference<MapActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MapActivity activity = mActivity.get();
			if (activity != null) {
				activity.handleMessage(msg);
			}
		}
	}

	private void handleMessage(Message msg) {
		mProgressDialog.dismiss();

		// Any non-empty result text is shown as a toast, but only the exact text "Success" leads
		// on to markers, so a failure message simply closes the dialog.
		String result = msg.getData().getString("result");
		ArrayList<String> searchList = new ArrayList<String>();
		if (result != null &&
				!result.equals("")) {
			Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
		}
		if ("Success".equals(result)) {
			searchList = msg.getData().getStringArrayList("searchList"); 
			String[] searchResults = searchList.toArray(new String[searchList.size()]);
			markResult(searchResults);
		}
	}

	// searchList holds triples of title, latitude and longitude
	protected void markResult(String[] searchList) {
		mMap.clear();
		LatLng latLng;
		// Integer division means any trailing strings are ignored: 7 strings give 2 places and the
		// seventh is skipped.
		final int num_loc = searchList.length / 3;
		LatLng[] points = new LatLng[num_loc];
		
		for(int i=0; i<num_loc; i++) {
			latLng = new LatLng(Float.valueOf(searchList[i*3+1]), Float.valueOf(searchList[i*3+2]));
			// The hue i*360/num_loc spreads the markers evenly around the colour wheel and always
			// stays below 360; for 3 places the hues are 0, 120 and 240.
			mMap.addMarker(new MarkerOptions()
			.position(latLng)
			.title(searchList[i*3])
			.icon(BitmapDescriptorFactory.defaultMarker(i*360/num_loc)));
			points[i] = latLng;
		}

		// Move Camera
		double min_lat = 90;
		double min_long = 180;
		double max_lat = -90;
		double max_long = -180;
		
		for (LatLng p : points) {
			// A place with a zero latitude or longitude still gets a marker but does not count
			// toward the camera bounds.
			if (p.latitude == 0 || p.longitude == 0) {
				continue;
			}
			
			if (min_lat > p.latitude) {
				min_lat = p.latitude;
			}
			if (max_lat < p.latitude) {
				max_lat = p.latitude;
			}
			if (min_long > p.longitude) {
				min_long = p.longitude;
			}
			if (max_long < p.longitude) {
				max_long = p.longitude;
			}
		}
		// No place with both coordinates set: the camera stays where it is.
		if (min_lat > max_lat) {
			return;
		}
		// The bounds are padded by 100 pixels so that edge markers are not drawn flush against the
		// screen border.
		CameraUpdate cu 
		= CameraUpdateFactory.newLatLngBounds(new LatLngBounds(new LatLng(min_lat,min_long), new LatLng(max_lat, max_long)), 100);

		mMap.animateCamera(cu);

	}

	@Override
	protected void saveOrLoadProperties(boolean isSave, Bundle bundle) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isProcessed = true;
		switch (item.getItemId()) {
		case R.id.ok: {
			// Returns at once; when a map exists, the activity later finishes from the snapshot
			// callback, and with no map nothing happens.
			captureView();

			isProcessed = super.onOptionsItemSelected(item);
			break;
		}
		case R.id.search: {
			// Toggles the bar: it opens when the bar is not visible and closes otherwise.
			controlSearchBar(mSearchBar.getVisibility() != View.VISIBLE);

			isProcessed = super.onOptionsItemSelected(item);
			break;
		}
		case android.R.id.home: {
			finish();
			break;
		}
		default:
			isProcessed = super.onOptionsItemSelected(item);
			break;
		}
		
		return isProcessed;
	}

	private void controlSearchBar(boolean isOpen) {
		float TRANSLATE_Y = 0.0f;
		ObjectAnimator anim;

		// Set TRANSLATE_Y value using mSearchBar's Height.
		TRANSLATE_Y = getResources().getDimension(R.dimen.searchbar_height);

		if (isOpen) {
			// Show SearchBar View
			mSearchBar.setVisibility(View.VISIBLE);

			// Down the new SearchBar View and sets the focus to the EditText.
			anim = ObjectAnimator.ofFloat(mSearchBar, "translationY", -TRANSLATE_Y, 0.0f).setDuration(300);
			anim.setInterpolator(new DecelerateInterpolator());
			anim.start();
			
			// Set the Focus to SearchBar EditText
			mEditSearch.requestFocus();

			// Display the Soft Keyboard
			InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.showSoftInput(mEditSearch, InputMethodManager.SHOW_IMPLICIT);
		} else {
			// Up the old SearchBar View.
			anim = ObjectAnimator.ofFloat(mSearchBar, "translationY", 0.0f, -TRANSLATE_Y).setDuration(300);
			// The bar is set to GONE only after the slide ends, so it stays visible while it moves
			// up.
			anim.addListener(new AnimatorListenerAdapter() {

				@Override
				public void onAnimationEnd(Animator animation) {
					// After up animation is end, invisible old SearchBar
					mSearchBar.setVisibility(View.GONE);
				}});

			anim.setInterpolator(new DecelerateInterpolator());
			anim.start();

			
			// Hide the Soft Keyboard
			InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.hideSoftInputFromWindow(mEditSearch.getWindowToken(), 0);

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.activity_web_map_menu, menu);
		return true;
	}

	private void captureView() {
		if (mMap == null) {
			return;
		}
		
		final ImageView snapshotHolder = (ImageView) this.findViewById(R.id.snapshot_holder);

		GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {
			@Override
			public void onSnapshotReady(Bitmap snapshot) {
				// Runs later on the map's callback, after captureView has already returned.
				snapshotHolder.setImageBitmap(snapshot);
				mSnapshot = snapshot;

				MapActivity.this.saveSnapshotToBitmap(mSnapshot);
			}
		};

		// Passing the previous bitmap lets the map draw into it; on the first capture mSnapshot is
		// null.
		mMap.snapshot(callback, mSnapshot);
		
	}

	private void saveSnapshotToBitmap(Bitmap bitmap) {
		// With no snapshot, nothing is saved and the activity stays open.
		if (bitmap == null) {
			return;
		}
		OutputStream outputStream = null;
		AttachmentType attachmentType = AttachmentType.MAP;
		String fileName = FileNameGenerator.generate(attachmentType);
		// The file is named by FileNameGenerator for the MAP attachment type and placed in
		// AppEnvironment.TEMP_PATH.
		Uri outputUri = Uri.fromFile(new File(AppEnvironment.TEMP_PATH, fileName));
		ContentResolver contentResolver = this.getContentResolver();

		// fail
		if (outputUri == null ||
				contentResolver == null) {
			bitmap.recycle();
			return;
		}

		Bitmap.CompressFormat outputFormat = Bitmap.CompressFormat.PNG;

		try {
			outputStream = contentResolver.openOutputStream(outputUri);
			if (outputStream != null) {
				// PNG is lossless, so the quality value of 100 has no effect; if writing throws,
				// the stack trace is printed and the result is still returned with this URI.
				bitmap.compress(outputFormat, 100, outputStream);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			Util.closeSilently(outputStream);
		}

		// Records the camera at capture time in the same YNLocation format that onDestroy saves.
		CameraPosition targetPosition = mMap.getCameraPosition();
		String location = YNLocation.toString(targetPosition.target.latitude, targetPosition.target.longitude, targetPosition.zoom);

		Intent intent = new Intent();
		intent.putExtra("attachment_type", attachmentType.getDbType());
		intent.putExtra("output", outputUri);
		// The same URI is returned both as the output and as the original file.
		intent.putExtra("original_file", outputUri);
		intent.putExtra("location", location);

		// return
		setResult(RESULT_OK, intent);
		finish();
	}


	@Override
	public void onLocationChanged(Location location) {
		// Only the first non-null fix is acted on; the flag set below turns later calls into
		// no-ops.
		if (location != null && !mMoveMyLocation) {
			final Location fLocation = location;
			final MapActivity activity = this;
			BaseDialog dialog = new BaseDialog(this, getString(R.string.detected_location), null, null);
			
			OnDialogClickListener onClickListener = new OnDialogClickListener() {

				@Override
				public boolean onClickRightButton() {
					final double lat = fLocation.getLatitude();
					final double longi = fLocation.getLongitude();
					
					// Accepting moves the camera to the fix at a fixed zoom of 18 and stops all
					// location updates; declining leaves the updates running, but no further
					// dialog appears.
					mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, longi), 18f));
			        
					mLocationManager.removeUpdates(activity);
					
					return true;
				}

				@Override
				public boolean onClickLeftButton() {
					return true;
				}
			};
			dialog.setOnDialogClickListener(onClickListener);
			// If the activity is already finishing, the dialog is cancelled rather than shown.
			if (!isFinishing()) {
				dialog.show();
			}
			else {
				dialog.cancel();
			}
			
			// This is set even when the dialog was cancelled, so a fix received while finishing
			// still uses up the single prompt.
			mMoveMyLocation = true;
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
}
