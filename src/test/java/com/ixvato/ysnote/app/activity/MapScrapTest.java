/*
 * Runs the new-scrap map screen with a shadowed Geocoder and Robolectric's location manager. A
 * simulated GPS fix, accepted in a dialog, is saved as the last location when the map closes, and
 * a later open that gets no fix leaves that value alone. Place searches then move the map, and OK
 * turns it into a scrap whose stored location is checked. Locations read as three values joined by
 * </>. Places answers geocoding from the static KNOWN map, which the test fills as it goes.
 */
package com.ixvato.ysnote.app.activity;

import static com.ixvato.ysnote.MainScreen.idle;
import static com.ixvato.ysnote.TestSupport.clickMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvato.ysnote.MainScreen;
import com.ixvato.ysnote.NewScrap;
import com.ixvato.ysnote.R;
import com.ixvato.ysnote.TestSupport;
import com.ixvato.ysnote.app.AppEnvironment;
import com.ixvato.ysnote.database.YNDatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import server.AppServer;

/** A map scrap: the detected location, place search, the snapshot, and the last location kept. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapScrapTest.Places.class)
public class MapScrapTest {

	/** The device's geocoding service, which the host lacks: the places it knows, by name and by point. */
	@Implements(Geocoder.class)
	public static class Places {
		/**
		 * Maps each place name to its places. It is static, so every Geocoder shadow reads the
		 * same entries.
		 */
		static final HashMap<String, List<Address>> KNOWN = new HashMap<String, List<Address>>();

		@Implementation
		protected List<Address> getFromLocationName(String name, int maxResults) {
			// An unknown name gives an empty list, which the map screen shows as the
			// no_place_found toast, as with Atlantis.
			return KNOWN.containsKey(name) ? KNOWN.get(name) : new ArrayList<Address>();
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// Reverse lookup scans every known place for exact equality of both coordinates, so
			// only the point of a known Address gives a result.
			List<Address> found = new ArrayList<Address>();
			for (List<Address> places : KNOWN.values())
				for (Address place : places)
					if (place.getLatitude() == latitude && place.getLongitude() == longitude)
						found.add(place);
			return found;
		}
	}

	private MainScreen screen;

	@Test
	public void mapPlaceIsCapturedAndLastLocationKept() throws Exception {
		AppServer server = TestSupport.startServer();
		try {
			screen = new MainScreen(TestSupport.launch().get());
			LocationManager locations = (LocationManager) screen.main.getSystemService(Context.LOCATION_SERVICE);
			ActivityController<MapActivity> map = openMap();
			Location here = new Location(LocationManager.GPS_PROVIDER);
			here.setLatitude(37.5);
			here.setLongitude(127.0);
			// The simulated fix at 37.5, 127.0 brings up the detected_location dialog.
			shadowOf(locations).simulateLocation(here);
			idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertEquals(map.get().getString(R.string.detected_location),
					((TextView) dialog.findViewById(R.id.tvDialogTitle)).getText().toString());
			// The right button accepts the fix, and closing the map then stores
			// 37.5</>127.0</>18.0.
			dialog.findViewById(R.id.tvDialogRightButton).performClick();
			close(map);
			assertEquals("37.5</>127.0</>18.0", AppEnvironment.getLastLocation(screen.main));
			close(openMap()); // opens at the last location, so leaves it as it was
			assertEquals("37.5</>127.0</>18.0", AppEnvironment.getLastLocation(screen.main));
			// No location listener is left once the reopened map has closed.
			assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty()); // closed without a fix

			map = openMap();
			search(map.get(), "Atlantis");
			assertEquals(map.get().getString(R.string.no_place_found, "Atlantis"), ShadowToast.getTextOfLatestToast());
			Address greenwich = new Address(Locale.UK); // on the prime meridian: the camera stays
			greenwich.setLatitude(51.4779);
			greenwich.setLongitude(0);
			Places.KNOWN.put("Greenwich", Arrays.asList(greenwich));
			search(map.get(), "Greenwich");
			Address bay = new Address(Locale.UK);
			bay.setLatitude(51.5);
			bay.setLongitude(-0.125);
			// Otter Bay, at 51.5 and -0.125, is the last search, and its point is the one the
			// scrap keeps.
			Places.KNOWN.put("Otter Bay", Arrays.asList(bay));
			search(map.get(), "Otter Bay");
			clickMenu(map.get(), R.id.ok);
			idle();
			NewScrap.handBack(screen.main, map.get());
			MainScreen.cropAndAnnotate(screen.main);
			// The scrap's location is Otter Bay's point, with 21.0 as its third value.
			assertEquals("51.5</>-0.125</>21.0",
					YNDatabaseManager.getInstance().getContentsLists(screen.scrapIdAt(0)).get(0).getLocation());
		} finally {
			server.stop();
		}
	}

	/**
	 * Picks location in the new-scrap menu and builds MapActivity from the intent the main screen
	 * started.
	 */
	private ActivityController<MapActivity> openMap() {
		NewScrap.pick(screen.main, R.id.location);
		return Robolectric.buildActivity(MapActivity.class, TestSupport.next(screen.main)).setup();
	}

	/** Back to the start screen: Android destroys the map screen. */
	private static void close(ActivityController<MapActivity> map) {
		map.get().onBackPressed();
		// onBackPressed only finishes the activity, so the controller then drives pause, stop and
		// destroy as the system would.
		map.pause().stop().destroy();
	}

	/**
	 * Opens the search item, types the query and runs it. It then waits until the progress dialog
	 * shown by the search closes, so the toast or the map move has already happened when it
	 * returns.
	 */
	private static void search(MapActivity map, String query) {
		clickMenu(map, R.id.search);
		((EditText) map.findViewById(R.id.etSearch)).setText(query);
		map.findViewById(R.id.btnSearch).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		TestSupport.waitFor(() -> !progress.isShowing());
	}
}
