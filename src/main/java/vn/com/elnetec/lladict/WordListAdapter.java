/*
 * Supplies the rows of the word lists, one per DictEntry, and paints every match of the given
 * pattern in the headword red.
 */
package vn.com.elnetec.lladict;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WordListAdapter extends BaseAdapter {
    private List<DictEntry> words;
    private Context context;
    private String pattern;

    public WordListAdapter(List<DictEntry> words,Context context,String pattern){
        this.context = context;
        this.words = words;
        Log.v("COUNT",this.words.size() + " Phan tu");

        this.pattern = pattern;
    }

    @Override
    public int getCount() {
        return words.size();
    }

    @Override
    public Object getItem(int position) {
        return words.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so clicks must look items up by position.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        String w = ((DictEntry) getItem(i)).getWord();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call; the recycled view passed in is not used.
        View listItemView = inflater.inflate(R.layout.dictitems, viewGroup, false);

        TextView textInfo = listItemView.findViewById(R.id.txtTextDictW);

        // An empty pattern shows the word plain; pattern must not be null.
        if(pattern.length() == 0){
            textInfo.setText(w);
        }
        else{
            SpannableString spannableString = new SpannableString(w);
            // The pattern is compiled as a regular expression, so a character such as '.' matches
            // any character. For example, pattern 'ab' in 'abab' marks 0–2 and 2–4 in red.
            Pattern p = Pattern.compile(pattern);
            Matcher m = p.matcher(w);
            while (m.find()) {
                spannableString.setSpan(new ForegroundColorSpan(Color.RED), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            textInfo.setText(spannableString);
        }

        return listItemView;
    }
}
