/*
 * Binds two controls to the default SharedPreferences: a SeekBar for the entry font size and a
 * CheckBox for prefix-only search. Each control is first set from the stored value and only then
 * given its listener. Each listener writes every change straight back with apply, so there is no
 * save step. SearchFragment reads the same starts-with key with the same default of true.
 */
package vn.com.elnetec.lladict;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Keeps in the default SharedPreferences the font size of an entry, which DetailsActivity receives
 * as its fontsize extra, and whether a search matches only the start of words.
 */
public class SettingsFragment extends Fragment {
    static final String KEY_FONT_SIZE = "fontsize";
    static final String KEY_STARTS_WITH = "startsWith";
    /**
     * Must lie within the bar's range once MIN_FONT_SIZE is taken off; 30 becomes progress 20.
     */
    static final int DEFAULT_FONT_SIZE = 30;
    // The SeekBar runs from 0 to its max of 40, so the font size runs from 10 to 50.
    static final int MIN_FONT_SIZE = 10;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.settingslayout, container, false);
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        final TextView fontSizeText = rootView.findViewById(R.id.txtFontSize);
        SeekBar fontSizeBar = rootView.findViewById(R.id.seekFontSize);
        CheckBox startsWithBox = rootView.findViewById(R.id.chkStartsWith);

        int fontSize = preferences.getInt(KEY_FONT_SIZE, DEFAULT_FONT_SIZE);
        fontSizeText.setText("Font size: " + fontSize);
        // The bar holds the size minus the offset: a stored 22 becomes progress 12, and
        // onProgressChanged adds 10 back. The listener is attached after this call, so restoring
        // the value writes nothing.
        fontSizeBar.setProgress(fontSize - MIN_FONT_SIZE);
        fontSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                fontSizeText.setText("Font size: " + (progress + MIN_FONT_SIZE));
                // Saved on every step of a drag, not only when the touch ends, so the empty
                // tracking callbacks need no code.
                preferences.edit().putInt(KEY_FONT_SIZE, progress + MIN_FONT_SIZE).apply();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Set before the listener is attached, so restoring the box does not rewrite the
        // preference.
        startsWithBox.setChecked(preferences.getBoolean(KEY_STARTS_WITH, true));
        startsWithBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.edit().putBoolean(KEY_STARTS_WITH, isChecked).apply();
            }
        });
        return rootView;
    }

    @Override
    public void onResume(){
        super.onResume();
        ((MainActivity)getActivity()).setToolbarTitle("Settings");
    }
}
