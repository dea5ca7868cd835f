/*
 * Shows one dictionary entry handed over in the intent extras rowid, w, c and fontsize: the HTML
 * text goes into a WebView, two speech engines read the headword in US and UK English, and a star
 * button toggles the bookmark through DataAccess. When the speech engine package is absent, a
 * dialog sends the user to its store page with request 519, and onActivityResult builds the
 * engines once the package is installed. The engine fields stay null until they are created, and
 * onDestroy shuts down whichever exist. A banner ad is loaded at the end of onCreate.
 */
package vn.com.elnetec.lladict;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Locale;

public class DetailsActivity extends AppCompatActivity implements View.OnClickListener, TextToSpeech.OnInitListener {
    private AdView adView;
    TextToSpeech ttsUs;
    TextToSpeech ttsUk;

    private DataAccess dataAccess;
    private int wordRowId;
    private String word;
    private String contents;
    private WebView contentsView;
    ImageButton usButton;
    ImageButton ukButton;
    ImageButton favButton;
    private Context context;

    /**
     * Tries the store app's market: link first and falls back to the web page when no activity can
     * open it. Both use request 519, so coming back lands in onActivityResult's install check.
     */
    private void showInstallPluginDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setMessage("You have to install plugins to listen to audio, click OK to install");
        builder.setTitle("recommendation");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    DetailsActivity.this.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.tts")), 519);
                } catch (ActivityNotFoundException e) {
                    DetailsActivity.this.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.tts")), 519);
                }
            }
        });
        builder.create().show();
    }

    /**
     * Plain alert whose OK button only closes it.
     */
    private void showMessage(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    /**
     * The package counts as installed when PackageManager can find it; the lookup throws
     * NameNotFoundException otherwise.
     */
    private boolean isTtsInstalled() {
        try {
            getPackageManager().getPackageInfo("com.google.android.tts", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 550 handles the result of a TTS data check; any result code other than
        // CHECK_VOICE_DATA_PASS launches the engine's voice-data installer.
        if (requestCode == 550) {
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                this.ttsUs = new TextToSpeech(this, this, "com.google.android.tts");
            } else {
                Intent installIntent = new Intent();
                installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(installIntent);
            }
        }
        // After the store visit the package is checked again. If it is present, both engines are
        // created anew with this activity as listener, and its onInit sets their locales.
        if (requestCode == 519) {
            if (isTtsInstalled()) {
                showMessage("Notification", "Installed successfully");
                this.ttsUs = new TextToSpeech(this, this, "com.google.android.tts");
                this.ttsUk = new TextToSpeech(this, this, "com.google.android.tts");
                return;
            }
            // Reached only when the package is still missing; the engine fields are left as they
            // were.
            showMessage("Notification", "You have not installed the plugin to support listening,may not be able to hear");
        }
    }

    public void onClick(View view) {
        if (view.getId() == R.id.img_btn_uk) {
            // QUEUE_FLUSH makes a new tap cut off speech still playing. This throws if the engine
            // field was never assigned.
            this.ttsUk.speak(this.word, TextToSpeech.QUEUE_FLUSH, null);
        }
        if (view.getId() == R.id.img_btn_us) {
            this.ttsUs.speak(this.word, TextToSpeech.QUEUE_FLUSH, null);
        }
        // The current state is read from the bookmark table on each tap, so the toggle follows the
        // database rather than the icon.
        if (view.getId() == R.id.img_btn_fav_details) {
            String msg;
            if (this.dataAccess.isBookmarked(this.wordRowId)) {
                this.dataAccess.removeBookmark(this.wordRowId);
                this.favButton.setImageResource(R.drawable.img_btn_fav_off);
                msg = "removed from Bookmarks";
            } else {
                this.dataAccess.addBookmark(this.wordRowId);
                this.favButton.setImageResource(R.drawable.img_btn_fav_on);
                msg = "added to Bookmarks";
            }
            showMessage("Notification", msg);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        Intent i = getIntent();
        // -1 when no rowid extra was sent; the bookmark check and the toggle then work with that
        // id.
        this.wordRowId = i.getIntExtra("rowid", -1);
        this.word = i.getStringExtra("w");
        this.contents = i.getStringExtra("c");
        setTitle(this.word);
        this.contentsView = findViewById(R.id.wv_contents_details);
        // Ten empty paragraphs pad the end of the page with blank space below the entry text.
        this.contents += "<p></p>" +
                "<p></p>" +
                "<p></p>" +
                "<p></p>" +
                "<p></p>" +
                "<p></p>" +
                "<p></p>" +
                "<p></p>" +
                "<p></p>" +
                "<p></p>";
        // Every blockquote becomes a plain paragraph, which drops the quote's styling.
        this.contents = this.contents.replace("<blockquote>", "<p>");
        this.contents = this.contents.replace("</blockquote>", "</p>");
        // With the asset base URL, relative links in the entry HTML resolve to files bundled in
        // the app's assets.
        this.contentsView.loadDataWithBaseURL("file:///android_asset/", this.contents, "text/html", "utf-8", null);
        // Falls back to the settings default when the caller sent no size.
        int baseFontSize = i.getIntExtra("fontsize", SettingsFragment.DEFAULT_FONT_SIZE);
        this.contentsView.getSettings().setDefaultFontSize(baseFontSize);
        this.contentsView.getSettings().setJavaScriptEnabled(true);
        this.usButton = findViewById(R.id.img_btn_us);
        this.ukButton = findViewById(R.id.img_btn_uk);
        this.favButton = findViewById(R.id.img_btn_fav_details);
        this.usButton.setOnClickListener(this);
        this.ukButton.setOnClickListener(this);
        this.favButton.setOnClickListener(this);
        this.context = this;
        // Same folder as MainActivity.getDictionaryDir, where the copied databases live.
        String dataDir = getExternalFilesDir(null).toString() + "/lladict";

        this.dataAccess = new DataAccess(dataDir);
        // The star icon starts in the state stored for this word.
        if (this.dataAccess.isBookmarked(this.wordRowId)) {
            this.favButton.setImageResource(R.drawable.img_btn_fav_on);
        } else {
            this.favButton.setImageResource(R.drawable.img_btn_fav_off);
        }
        if (isTtsInstalled()) {
            // Both engines are bound to the same engine package and differ only in the locale that
            // their listener sets.
            this.ttsUs = new TextToSpeech(getApplicationContext(), new OnInitListener() {
                public void onInit(int status) {
                    // The language is set only after a successful init.
                    if (status != TextToSpeech.ERROR) {
                        DetailsActivity.this.ttsUs.setLanguage(Locale.US);
                    }
                }
            }, "com.google.android.tts");
            this.ttsUk = new TextToSpeech(getApplicationContext(), new OnInitListener() {
                public void onInit(int status) {
                    if (status != TextToSpeech.ERROR) {
                        DetailsActivity.this.ttsUk.setLanguage(Locale.UK);
                    }
                }
            }, "com.google.android.tts");
        } else {
            // Without the package the engine fields stay null until the install flow in
            // onActivityResult creates them.
            showInstallPluginDialog();
        }

        this.adView = findViewById(R.id.banner_details);
        // The listed ids mark those devices to receive test ads instead of live ones.
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice("E612BCCCB185849F107826470B627AF0");
        builder.addTestDevice("78EB45A4D8047A53D92D37054BF72CCC");
        builder.addTestDevice("5A9CB290385B95A93D4D809D7A52BBBC");
        this.adView.loadAd(builder.build());
    }

    /**
     * Used as the listener for engines created in onActivityResult; after an install (519) it
     * sets both engine fields before either engine reports back.
     */
    public void onInit(int status) {
        this.ttsUs.setLanguage(Locale.US);
        this.ttsUk.setLanguage(Locale.UK);
    }

    protected void onDestroy() {
        // Engines made in onCreate or onActivityResult hold a binding to the speech service.
        if (this.ttsUs != null) {
            this.ttsUs.shutdown();
        }
        if (this.ttsUk != null) {
            this.ttsUk.shutdown();
        }
        super.onDestroy();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        return true;
    }
}
