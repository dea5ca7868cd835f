/*
 * Shows the bookmark list screen filled from the history instead and titled History, adding a
 * clear button to it. Clearing calls showWords, which dispatches to this class's loadWords, so the
 * list empties at once without waiting for a resume.
 */
package vn.com.elnetec.lladict;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.List;

/**
 * Lists the words looked up, most recent first, with a button that clears the history.
 */
public class HistoryFragment extends BookmarkFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The parent inflates the shared layout and wires taps on words to MainActivity's
        // listener, so only the button needs setting up here.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        Button clearButton = rootView.findViewById(R.id.btnClearHistory);
        clearButton.setVisibility(View.VISIBLE);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DataAccess(((MainActivity)getActivity()).getDictionaryDir()).clearHistory();
                showWords();
            }
        });
        return rootView;
    }

    @Override
    List<DictEntry> loadWords(DataAccess dataAccess) {
        return dataAccess.getHistory();
    }

    @Override
    String getTitle() {
        return "History";
    }
}
