/*
 * Shows the about page, a bundled HTML asset loaded into a WebView, as a tab of MainActivity, and
 * sets the toolbar title each time it resumes.
 */
package vn.com.elnetec.lladict;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

public class AboutFragment extends Fragment {
    private WebView aboutWebView;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept in a field, so later calls return the same view without
        // loading the page again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.aboutlayout, container, false);
            aboutWebView = rootView.findViewById(R.id.webView_about);
            aboutWebView.loadUrl("file:///android_asset/index.html");
        }
        return rootView;
    }

    @Override
    public void onResume(){
        super.onResume();
        ((MainActivity)getActivity()).setToolbarTitle("About");
    }

}
