/*
 * Checks the Bookmarks, History and Settings tabs through the list each leaves on screen. words
 * joins the words of the current adapter with spaces, and lookUp searches and taps the first hit
 * so it is recorded in history. Bookmarks are added by clicking the fav button of a
 * DetailsActivity built from the tapped intent. The settings checks change a control, then search
 * or tap to see its effect.
 */
package vn.com.elnetec.lladict;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static vn.com.elnetec.lladict.MainActivityTest.search;
import static vn.com.elnetec.lladict.MainActivityTest.showTab;
import static vn.com.elnetec.lladict.MainActivityTest.startApp;
import static vn.com.elnetec.lladict.MainActivityTest.tap;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The Bookmarks, History and Settings tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class ListsAndSettingsTest {
    /**
     * Search, bookmark and history layouts all use the lvWords id, so this reads whichever list is
     * showing.
     */
    private static String words(MainActivity activity) {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.lvWords)).getAdapter();
        StringBuilder words = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            words.append(((DictEntry) adapter.getItem(i)).getWord()).append(' ');
        }
        return words.toString().trim();
    }

    private static void lookUp(MainActivity activity, String word) {
        search(activity, word);
        // Empties the queue of started activities first, so the tap takes back its own intent and
        // leaves none queued.
        shadowOf(activity).clearNextStartedActivities();
        tap(activity, 0);
    }

    @Test
    public void bookmarkedWordsAreListedNewestFirstAndOpen() throws Exception {
        MainActivity activity = startApp();
        for (String word : new String[]{"book", "world"}) {
            search(activity, word);
            Robolectric.buildActivity(DetailsActivity.class, tap(activity, 0)).setup().get().favButton.performClick();
        }
        showTab(activity, R.id.navigation_favorite);
        // The later bookmark comes first, so position 1 opens the older one.
        assertEquals("world book", words(activity));
        assertEquals("book", tap(activity, 1).getStringExtra("w"));
    }

    @Test
    public void historyListsLookupsMostRecentFirstAndClears() throws Exception {
        MainActivity activity = startApp();
        lookUp(activity, "house");
        lookUp(activity, "NASA");
        showTab(activity, R.id.navigation_history);
        assertEquals("NASA house", words(activity));

        activity.findViewById(R.id.btnClearHistory).performClick();
        // The clear handler reloads the list itself, so it is empty without changing tab.
        assertEquals("", words(activity));
        lookUp(activity, "word");
        showTab(activity, R.id.navigation_history);
        assertEquals("word", words(activity));
    }

    @Test
    public void matchingTheStartOfWordsCanBeTurnedOff() throws Exception {
        MainActivity activity = startApp();
        search(activity, "stand");
        // With prefix matching on, "stand" finds nothing, as the only word holding it does not
        // start with it.
        assertEquals("", words(activity));
        showTab(activity, R.id.navigation_setting);
        ((CheckBox) activity.findViewById(R.id.chkStartsWith)).setChecked(false);
        search(activity, "stand");
        assertEquals("understand", words(activity));
    }

    @Test
    public void theFontSizeSetInSettingsReachesTheEntry() throws Exception {
        MainActivity activity = startApp();
        showTab(activity, R.id.navigation_setting);
        ((SeekBar) activity.findViewById(R.id.seekFontSize)).setProgress(12);
        // Progress 12 plus the offset of 10 gives 22, shown here and then sent as the fontsize
        // extra.
        assertEquals("Font size: 22", ((TextView) activity.findViewById(R.id.txtFontSize)).getText().toString());
        search(activity, "apple");
        Intent intent = tap(activity, 0);
        assertEquals(22, intent.getIntExtra("fontsize", -1));
    }
}
