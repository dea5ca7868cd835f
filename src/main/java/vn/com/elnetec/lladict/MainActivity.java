/*
 * Hosts the app. It shows a blocking progress dialog, asks for storage permission on Android 6.0
 * and later when it is missing, then copies the bundled databases from assets into the external
 * files folder on a background thread. A Handler on the main thread links these steps through
 * message codes: 1 starts the copy thread, 2 dismisses the dialog once copying ends, and 3
 * dismisses it with a warning after a denied request. Bottom navigation swaps five fragments
 * created once in onCreate, and wordClickListener fetches a word's text and opens DetailsActivity.
 */
package vn.com.elnetec.lladict;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class MainActivity extends AppCompatActivity {

    private ProgressDialog loadingDialog;
    private Thread loadThread;
    private AboutFragment aboutFragment;
    private HistoryFragment historyFragment;
    private BookmarkFragment favoriteFragment;
    private SearchFragment dictionaryFragment;
    private SettingsFragment settingsFragment;

    private Handler handler;
    boolean exitPending = false;

    /**
     * Both read and write access must be granted; if either is missing, onCreate requests both.
     */
    private boolean hasStoragePermission(){
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int result2 = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED && result2 == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Four asset streams feed four targets: contents.db, index.db and dbuser.sqlite go to the
     * external folder, and dbuser.sqlite is opened a second time for the copy in the app's
     * databases folder.
     */
    private void copyDatabases(){
        AssetManager assetManager = getAssets();
        InputStream fileStream1 = null;
        InputStream fileStream2 = null;
        InputStream fileStream3 = null;
        InputStream fileStream4 = null;
        try {
            fileStream1 = assetManager.open("contents.db");
            fileStream2 = assetManager.open("index.db");
            fileStream3 = assetManager.open("dbuser.sqlite");
            fileStream4 = assetManager.open("dbuser.sqlite");
        } catch (IOException e) {
            e.printStackTrace();
        }

        String dataDir = getExternalFilesDir(null).toString()+ "/lladict";
        if(!directoryExists(dataDir))
            new File(dataDir).mkdirs();
        String appDatabasesDir = "data/data/vn.com.elnetec.lladict/databases/";

        if(directoryExists(dataDir)) {
            try {
                File contentFile = new File(dataDir, "contents.db");
                File indexFile = new File(dataDir, "index.db");
                File userFile = new File(dataDir, "dbuser.sqlite");
                File appUserDbFile = new File(appDatabasesDir + "dbuser.sqlite");

                if(!directoryExists(appDatabasesDir))
                    new File(appDatabasesDir).mkdirs();

                // Copying is skipped only when all four targets exist. If any one is missing, all
                // four are rewritten, which also replaces the user database along with its
                // bookmarks and history.
                if(indexFile.exists() && userFile.exists() && appUserDbFile.exists() && contentFile.exists()) {
                    fileStream1.close();
                    fileStream2.close();
                    fileStream3.close();
                    fileStream4.close();
                    return;
                }

                // FileOutputStream truncates an existing target, so each copy starts from an empty
                // file.
                OutputStream output1 = new FileOutputStream(contentFile);
                copyStream(fileStream1, output1);

                OutputStream output2 = new FileOutputStream(indexFile);
                copyStream(fileStream2, output2);

                OutputStream output3 = new FileOutputStream(userFile);
                copyStream(fileStream3, output3);

                OutputStream output4 = new FileOutputStream(appUserDbFile);
                copyStream(fileStream4, output4);

                fileStream1.close();
                output1.close();
                fileStream2.close();
                output2.close();
                fileStream3.close();
                output3.close();
                fileStream4.close();
                output4.close();
            }
            catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            catch (IOException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Moves the data in 1 KB chunks until read returns -1, writing only the bytes actually read;
     * for example, a 2500-byte asset goes across as 1024, 1024 and 452 bytes. Neither stream is
     * closed here.
     */
    private void copyStream(InputStream is, OutputStream os) throws IOException {
        byte[] data = new byte[1024];
        int count;
        while (true) {
            count = is.read(data);
            if (count == -1)
                break;
            os.write(data, 0, count);
        }
    }

    /**
     * Request code 101 is the one onRequestPermissionsResult waits for.
     */
    private void requestStoragePermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                },101);
    }

    /**
     * False for a path that exists as a regular file.
     */
    boolean directoryExists(String path) {
        File f = new File(path);
        if (f.exists() && f.isDirectory())
            return true;
        return false;
    }

    /**
     * The folder that copyDatabases fills and every DataAccess reads.
     */
    String getDictionaryDir(){
        return getExternalFilesDir(null).toString() + "/lladict";
    }

    /**
     * Opens a tapped word of the Dictionary, Bookmarks or History list in DetailsActivity and records
     * it in the history. The item is taken by position, as the adapter gives every row the id 0.
     */
    AdapterView.OnItemClickListener wordClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            DictEntry entry = (DictEntry) parent.getItemAtPosition(position);
            String dataDir = getDictionaryDir();
            DataAccess dataAccess = new DataAccess(dataDir);
            // Passes the rowid and the contents.db path to the native call; the returned bytes are
            // decoded as UTF-8 and sent on as the entry's HTML.
            byte[] contents = dataAccess.GetDataById(entry.getId(), dataDir + "/contents.db");
            Intent intent = new Intent(MainActivity.this, DetailsActivity.class);
            intent.putExtra("rowid", entry.getId());
            intent.putExtra("w", entry.getWord());
            intent.putExtra("c", new String(contents, StandardCharsets.UTF_8));
            intent.putExtra("fontsize", PreferenceManager.getDefaultSharedPreferences(MainActivity.this)
                    .getInt(SettingsFragment.KEY_FONT_SIZE, SettingsFragment.DEFAULT_FONT_SIZE));
            // The word is recorded in history before the details screen opens.
            dataAccess.addToHistory(entry.getId());
            startActivity(intent);
        }
    };

    /**
     * AboutFragment calls this from onResume so the toolbar names the shown tab.
     */
    public void setToolbarTitle(String title){
        getSupportActionBar().setTitle(title);
    }

    @Override
    public void onBackPressed(){
        // A second press while the flag is still set exits through the default back handling.
        if(exitPending){
            super.onBackPressed();
        }
        else{
            exitPending = true;

            Toast.makeText(this, "Press Back again to exit the application", Toast.LENGTH_SHORT).show();
            // The flag drops back after 2000 ms, so the second press must come within two seconds.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);
        }
    }

    private BottomNavigationView.OnNavigationItemSelectedListener navListener =
            new BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem item) {

                    Fragment selectedFragment = null;
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    // Each tab reuses the fragment instance created in onCreate; returning false
                    // for an unknown id leaves the selection unchanged.
                    switch (item.getItemId()) {
                        case R.id.navigation_dictionary:
                            selectedFragment = dictionaryFragment;
                            break;
                        case R.id.navigation_favorite:
                            selectedFragment = favoriteFragment;
                            break;
                        case R.id.navigation_history:
                            selectedFragment = historyFragment;
                            break;
                        case R.id.navigation_setting:
                            selectedFragment = settingsFragment;
                            break;
                        case R.id.navigation_about:
                            selectedFragment = aboutFragment;
                            break;
                        default:
                            return false;
                    }

                    transaction.replace(R.id.frContent, selectedFragment);
                    transaction.commit();

                    return true;
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // It cannot be cancelled, so the user waits until message 2 or 3 dismisses it.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setTitle("Loading data");
        loadingDialog.setMessage("please wait a moment ...");
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        // Created on the main thread, so handleMessage runs there even when the copy thread posts
        // message 2; the dialog has to be dismissed on that thread.
        handler = new Handler(){
            public void handleMessage(Message msg){
                if(msg.what == 2){
                    loadingDialog.dismiss();
                }
                if(msg.what == 1){
                    loadThread.start();
                }
                if(msg.what == 3){
                    loadingDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "You must grant the application access " +
                            "to memory to read the data!", Toast.LENGTH_SHORT).show();
                }
            }
        };

        // Built now but started only by message 1, once storage access is known to be available.
        loadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                copyDatabases();
                handler.sendEmptyMessageDelayed(2,100);
            }
        });

        // Runtime permission checks apply only above API 22. Older devices, and those already
        // granted access, start the copy after 100 ms.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && !hasStoragePermission()) {
            requestStoragePermission();
        } else {
            handler.sendEmptyMessageDelayed(1,100);
        }

        dictionaryFragment = new SearchFragment();
        favoriteFragment = new BookmarkFragment();
        historyFragment = new HistoryFragment();
        settingsFragment = new SettingsFragment();
        aboutFragment = new AboutFragment();

        BottomNavigationView bottomNav = findViewById(R.id.navigation);
        bottomNav.setOnNavigationItemSelectedListener(navListener);

        // The Dictionary tab is shown first.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frContent, dictionaryFragment);
        transaction.commit();

        // Starts the ads SDK; the completion callback does nothing, and DetailsActivity loads its
        // banner separately.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initStatus) {
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 101: {
                // Only the first result, the read permission, decides whether the copy starts (1)
                // or the warning shows (3).
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    handler.sendEmptyMessageDelayed(1, 100);
                } else {
                    handler.sendEmptyMessageDelayed(3, 100);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
