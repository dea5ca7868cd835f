package vn.com.elnetec.lladict;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.List;

/**
 * Lists the bookmarked words, newest first. The list is read again on each resume, so a bookmark
 * removed in DetailsActivity is gone on return. HistoryFragment shows the history the same way.
 */
public class BookmarkFragment extends Fragment {
    private ListView wordList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wordlistlayout, container, false);
        wordList = rootView.findViewById(R.id.lvWords);
        // The cast assumes MainActivity hosts this fragment; any other host throws
        // ClassCastException.
        wordList.setOnItemClickListener(((MainActivity)getActivity()).wordClickListener);
        return rootView;
    }

    /**
     * HistoryFragment overrides this and getTitle, so the same view and resume logic list the
     * history instead.
     */
    List<DictEntry> loadWords(DataAccess dataAccess) {
        return dataAccess.getBookmarks();
    }

    String getTitle() {
        return "Bookmarks";
    }

    void showWords() {
        MainActivity activity = (MainActivity)getActivity();
        wordList.setAdapter(new WordListAdapter(loadWords(new DataAccess(activity.getDictionaryDir())), activity, ""));
    }

    @Override
    public void onResume(){
        super.onResume();
        ((MainActivity)getActivity()).setToolbarTitle(getTitle());
        showWords();
    }
}
