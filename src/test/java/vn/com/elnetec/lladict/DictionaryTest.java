/*
 * Drives the app through MainActivityTest's helpers. startApp copies the databases, search types
 * into the Dictionary tab, and tap returns the intent a word opens; DetailsActivity is then built
 * from that intent. The checks cover the highlighted prefix list, the extras sent to the entry
 * screen, history and bookmarks read back through DataAccess, a missing row, and text-to-speech
 * with and without the engine package. Dialog text is read from the latest dialog, so each check
 * must follow the action that raised it.
 */
package vn.com.elnetec.lladict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vn.com.elnetec.lladict.MainActivityTest.search;
import static vn.com.elnetec.lladict.MainActivityTest.startApp;
import static vn.com.elnetec.lladict.MainActivityTest.tap;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The Dictionary tab: searching, opening a word, and the entry screen with its buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class DictionaryTest {
    /**
     * Reads the message view of whatever dialog was shown last; if that dialog has no
     * android.R.id.message view, this throws.
     */
    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Registers a package under the speech engine's name with the shadow package manager, and must
     * run before the entry screen is built for speech to be set up.
     */
    private static void installTtsEngine() {
        PackageInfo engine = new PackageInfo();
        engine.packageName = "com.google.android.tts";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(engine);
    }

    @Test
    public void typingAPrefixListsTheWordsWithTheTypedPartHighlighted() throws Exception {
        MainActivity activity = startApp();
        ListView list = search(activity, "un");
        assertEquals(3, list.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            assertTrue(((DictEntry) list.getAdapter().getItem(i)).getWord().toLowerCase().startsWith("un"));
        }
        DictEntry under = (DictEntry) list.getAdapter().getItem(1);
        assertEquals("under", under.getWord());
        Spanned text = (Spanned) ((TextView) list.getAdapter().getView(1, null, list)).getText();
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        // One span from 0 to 2 means the typed "un" is coloured once, at the start of "under".
        assertEquals(1, spans.length);
        assertEquals(0, text.getSpanStart(spans[0]));
        assertEquals(2, text.getSpanEnd(spans[0]));

        // Clearing the box must empty the list rather than list every word.
        assertEquals(0, search(activity, "").getAdapter().getCount());
    }

    @Test
    public void tappingAWordOpensItsEntryAndPutsItFirstInHistory() throws Exception {
        MainActivity activity = startApp();
        search(activity, "apple");
        Intent intent = tap(activity, 0);
        assertEquals(DetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("rowid", -1));
        assertEquals("apple", intent.getStringExtra("w"));
        assertTrue(intent.getStringExtra("c").contains("<blockquote>a round fruit with red or green skin</blockquote>"));
        // 30 is SettingsFragment's default, since no setting was changed.
        assertEquals(30, intent.getIntExtra("fontsize", -1));
        // The lookup is recorded when the word is tapped, before the entry screen is built.
        assertEquals("apple", new DataAccess(activity.getDictionaryDir()).getHistory().get(0).getWord());

        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        assertEquals("apple", details.getTitle());
        WebView contents = details.findViewById(R.id.wv_contents_details);
        // The extra holds blockquote markup but the WebView receives a paragraph, so the entry
        // screen rewrites the content before loading it.
        assertTrue(shadowOf(contents).getLastLoadDataWithBaseURL().data.contains("<p>a round fruit with red or green skin</p>"));
        assertEquals(30, contents.getSettings().getDefaultFontSize());
        details.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(details.isFinishing());
    }

    @Test
    public void theBookmarkButtonAddsThenRemovesTheBookmark() throws Exception {
        MainActivity activity = startApp();
        search(activity, "cat");
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, tap(activity, 0)).setup().get();
        DataAccess dataAccess = new DataAccess(activity.getDictionaryDir());

        details.favButton.performClick();
        // 8 is the row id the tap passed for "cat"; the button toggles, so the second click undoes
        // the first.
        assertTrue(dataAccess.isBookmarked(8));
        assertEquals(R.drawable.img_btn_fav_on, shadowOf(details.favButton.getDrawable()).getCreatedFromResId());
        assertEquals("added to Bookmarks", dialogMessage());

        details.favButton.performClick();
        assertFalse(dataAccess.isBookmarked(8));
        assertEquals(R.drawable.img_btn_fav_off, shadowOf(details.favButton.getDrawable()).getCreatedFromResId());
        assertEquals("removed from Bookmarks", dialogMessage());
    }

    @Test
    public void anIdWithNoEntryGivesNoData() throws Exception {
        MainActivity activity = startApp();
        String dir = activity.getDictionaryDir();
        // The contents.db path is passed in, and a row id with no entry yields null.
        assertNull(new DataAccess(dir).GetDataById(999, dir + "/contents.db"));
    }

    @Test
    public void theUsAndUkButtonsSpeakTheWordWhenTheEngineIsInstalledAndTheEnginesStopWithTheScreen() throws Exception {
        installTtsEngine();
        MainActivity activity = startApp();
        search(activity, "hello");
        ActivityController<DetailsActivity> screen = Robolectric.buildActivity(DetailsActivity.class, tap(activity, 0)).setup();
        DetailsActivity details = screen.get();
        details.usButton.performClick();
        assertEquals("hello", shadowOf(details.ttsUs).getLastSpokenText());
        details.ukButton.performClick();
        assertEquals("hello", shadowOf(details.ttsUk).getLastSpokenText());

        screen.destroy();
        assertTrue(shadowOf(details.ttsUs).isShutdown());
        assertTrue(shadowOf(details.ttsUk).isShutdown());
    }

    @Test
    public void withoutTheEngineTheAppOffersToInstallIt() throws Exception {
        MainActivity activity = startApp();
        search(activity, "hello");
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, tap(activity, 0)).setup().get();
        // Without the engine package, no US engine is created and the install prompt appears
        // instead.
        assertNull(details.ttsUs);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("You have to install plugins to listen to audio, click OK to install", dialogMessage());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs any work the click posted, so the store request is there to read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult request = shadowOf(details).getNextStartedActivityForResult();
        assertEquals("market://details?id=com.google.android.tts", request.intent.getDataString());
        assertEquals(519, request.requestCode);

        installTtsEngine();
        // After the package is installed, answering with the same request code 519 makes the
        // screen create both engines and report success.
        details.onActivityResult(519, 0, null);
        assertEquals("Installed successfully", dialogMessage());
        assertNotNull(details.ttsUs);
        assertNotNull(details.ttsUk);
    }
}
