/*
 * Checks start-up, the tabs and the back key, and holds the helpers the other test classes import.
 * startApp grants storage, builds MainActivity and polls until the loading dialog closes, after
 * which the databases are in lladict under the external files folder. search switches to the
 * Dictionary tab and types, and tap clicks a row and takes the intent it started.
 */
package vn.com.elnetec.lladict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/**
 * The start of the app and its tabs; the helpers below drive the app for the other tests.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The same pair is granted by startApp and refused, in this order, by the permission test.
     */
    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** Starts MainActivity with storage granted and waits until the databases are copied. */
    static MainActivity startApp() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first dialog shown is the loading dialog. Each round advances the main looper's
        // clock by 100 ms and sleeps 20 ms of real time for work on other threads, for at most 100
        // rounds.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        for (int i = 0; i < 100 && loading.isShowing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // If copying did not finish within those rounds, the test fails here rather than later.
        assertFalse(loading.isShowing());
        return activity;
    }

    static void showTab(MainActivity activity, int itemId) {
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        navigation.setSelectedItemId(itemId);
        // Idling runs the fragment transaction the selection queued, so findFragmentById sees the
        // new tab afterwards.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types text in the Dictionary tab and returns the list of words found. */
    static ListView search(MainActivity activity, String text) {
        // Switching first makes edtSearch and lvWords the search tab's views; setText fires the
        // watcher at once, so the list is filled on return.
        showTab(activity, R.id.navigation_dictionary);
        ((EditText) activity.findViewById(R.id.edtSearch)).setText(text);
        return activity.findViewById(R.id.lvWords);
    }

    /** Taps the word at position in the list shown and returns the intent that opens it. */
    static Intent tap(MainActivity activity, int position) {
        ListView list = activity.findViewById(R.id.lvWords);
        // A fresh row view and id 0 go to the click listener that MainActivity shares with all
        // word lists.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        // This returns null if the click started no activity.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startCopiesTheDatabasesAndShowsTheDictionary() throws Exception {
        MainActivity activity = startApp();
        for (String name : new String[]{"contents.db", "index.db", "dbuser.sqlite"}) {
            assertTrue(name, new File(activity.getExternalFilesDir(null), "lladict/" + name).length() > 0);
        }
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frContent) instanceof SearchFragment);
        assertEquals("Dictionary", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void refusedPermissionClosesTheDialogAndAsksForAccess() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The result is delivered directly, as if the system answered request 101 with both
        // permissions denied.
        activity.onRequestPermissionsResult(101, STORAGE,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("You must grant the application access to memory to read the data!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachTabShowsItsFragmentAndTitle() throws Exception {
        MainActivity activity = startApp();
        int[] items = {R.id.navigation_favorite, R.id.navigation_history, R.id.navigation_setting,
                R.id.navigation_about, R.id.navigation_dictionary};
        Class<?>[] fragments = {BookmarkFragment.class, HistoryFragment.class, SettingsFragment.class,
                AboutFragment.class, SearchFragment.class};
        String[] titles = {"Bookmarks", "History", "Settings", "About", "Dictionary"};
        for (int i = 0; i < items.length; i++) {
            showTab(activity, items[i]);
            assertEquals(fragments[i], activity.getSupportFragmentManager().findFragmentById(R.id.frContent).getClass());
            assertEquals(titles[i], activity.getSupportActionBar().getTitle());
            if (items[i] == R.id.navigation_about) {
                WebView about = activity.findViewById(R.id.webView_about);
                assertEquals("file:///android_asset/index.html", shadowOf(about).getLastLoadedUrl());
            }
        }
    }

    @Test
    public void backOnceWarnsAndTwiceExits() throws Exception {
        MainActivity activity = startApp();
        // The first press only shows the toast; the second, right after it, finishes the activity.
        activity.onBackPressed();
        assertEquals("Press Back again to exit the application", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
