/*
 * Searches the dictionary as the user types. Each change of the search text reads the starts-with
 * setting and queries a new DataAccess over the dictionary folder. It then sets a new
 * WordListAdapter that highlights the quoted text. Taps on a result go to MainActivity's shared
 * word click listener. The view and its listeners are built once and kept, so switching tabs does
 * not rebuild them or add a second watcher.
 */
package vn.com.elnetec.lladict;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.regex.Pattern;

public class SearchFragment extends Fragment {
    private EditText searchText;
    private ListView wordList;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is cached, so the typed text and its list stay when the tab is shown again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.searchlayout, container, false);
            searchText = rootView.findViewById(R.id.edtSearch);
            wordList = rootView.findViewById(R.id.lvWords);
            wordList.setOnItemClickListener(((MainActivity)getActivity()).wordClickListener);
            searchText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // This runs after every edit, including setText from code and clearing the
                    // box; an empty string is still searched, and the tests expect that to list
                    // nothing.
                    showWords(s.toString());
                }
            });
        }
        return rootView;
    }

    private void showWords(String text) {
        MainActivity activity = (MainActivity)getActivity();
        // The default of true matches the one SettingsFragment shows for its checkbox, so an unset
        // preference means prefix matching in both places.
        boolean startsWith = PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean(SettingsFragment.KEY_STARTS_WITH, true);
        DataAccess dataAccess = new DataAccess(activity.getDictionaryDir());
        // The adapter compiles the pattern as a regular expression, so the typed text is quoted.
        wordList.setAdapter(new WordListAdapter(dataAccess.search(text, startsWith), activity, Pattern.quote(text)));
    }

    @Override
    public void onResume(){
        super.onResume();
        ((MainActivity)getActivity()).setToolbarTitle("Dictionary");
    }
}
