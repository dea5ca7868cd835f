/*
 * Wraps two SQLite files kept in one folder: index.db, whose table w maps each rowid to a
 * headword, and dbuser.sqlite, whose tables bm and his hold bookmarks and a set of numbered
 * history slots. Each method opens the file it needs, runs its statements and closes it, so no
 * connection is held between calls. Bookmark and history lists store only word ids and turn each
 * into a DictEntry through loadWord, which means one index.db open per row.
 */
package vn.com.elnetec.lladict;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DataAccess {
    private String dataDir;
    /**
     * Implemented in the native library loaded in the static block; MainActivity passes a word's
     * rowid and the full path of contents.db and reads the returned bytes as UTF-8 HTML.
     */
    public native byte[] GetDataById(int rowId, String path);

    /**
     * Nulls the word id in every history row but keeps the rows and their pos values, so
     * addToHistory can go on rotating slots while getHistory skips the cleared ones.
     */
    public void clearHistory(){
        SQLiteDatabase mydatabase = SQLiteDatabase.openOrCreateDatabase(new File(dataDir, "dbuser.sqlite"), null);
        if (mydatabase.isOpen()) {
            mydatabase.execSQL("update his set idtu = null;");
        }
        mydatabase.close();
    }

    public void removeBookmark(int idTu){
        SQLiteDatabase mydatabase = SQLiteDatabase.openOrCreateDatabase(new File(dataDir, "dbuser.sqlite"), null);
        if (mydatabase.isOpen()) {
            mydatabase.execSQL("delete from bm where idTu = " + idTu);
        }

        mydatabase.close();
    }

    public List<DictEntry> getBookmarks(){
        List<DictEntry> words = new ArrayList<DictEntry>();

        SQLiteDatabase mydatabase = SQLiteDatabase.openOrCreateDatabase(new File(dataDir, "dbuser.sqlite"), null);
        if (mydatabase.isOpen()) {
            // Highest id first, so the most recently added bookmark leads the list.
            Cursor cs = mydatabase.rawQuery("select idtu from bm order by id desc", null);
            if (cs.moveToFirst()) {
                while (!cs.isAfterLast()) {
                    words.add(loadWord(cs.getInt(0)));
                    cs.moveToNext();
                }
            }
            cs.close();
        }
        mydatabase.close();

        return words;
    }

    /**
     * When no row of w has this rowid, the returned DictEntry never has setId or setWord called on
     * it.
     */
    public DictEntry loadWord(int rowId){
        SQLiteDatabase mydatabase = SQLiteDatabase.openOrCreateDatabase(new File(dataDir, "index.db"), null);

        DictEntry entry = new DictEntry();

        if (mydatabase.isOpen()) {
            Cursor cs = mydatabase.rawQuery("select rowid,w from w where rowid =" + rowId, null);
            if (cs.moveToFirst()) {
                while (!cs.isAfterLast()) {
                    String textString = cs.getString(1);
                    entry.setId(rowId);
                    entry.setWord(textString);
                    cs.moveToNext();
                }
            }
            cs.close();
        }
        mydatabase.close();

        return entry;
    }

    public void addBookmark(int idTu){
        SQLiteDatabase mydatabase = SQLiteDatabase.openOrCreateDatabase(new File(dataDir, "dbuser.sqlite"), null);
        if (mydatabase.isOpen()) {
            mydatabase.execSQL("insert into bm(idTu) values(" + idTu + ");");
        }
        mydatabase.close();
    }

    public boolean isBookmarked(int idTu){
        boolean isBookmarked = false;
        SQLiteDatabase mydatabase = SQLiteDatabase.openOrCreateDatabase(new File(dataDir, "dbuser.sqlite"), null);
        if (mydatabase.isOpen()) {
            Cursor cs = mydatabase.rawQuery("SELECT idTu from bm where idTu = " + idTu, null);
            if (cs.moveToFirst()) {
                while (!cs.isAfterLast()) {
                    isBookmarked = true;
                    cs.moveToNext();
                }
            }
            cs.close();
        }
        mydatabase.close();

        return isBookmarked;
    }

    public List<DictEntry> getHistory(){
        List<DictEntry> words = new ArrayList<DictEntry>();
        SQLiteDatabase mydatabase = SQLiteDatabase.openOrCreateDatabase(new File(dataDir, "dbuser.sqlite"), null);
        if (mydatabase.isOpen()) {
            // Rows with a null id, such as cleared ones, are skipped; ordering by pos puts the
            // newest entry, at pos 1, first.
            Cursor cs = mydatabase.rawQuery("select idtu from his where idtu not null order by pos", null);
            if (cs.moveToFirst()) {
                while (!cs.isAfterLast()) {
                    words.add(loadWord(cs.getInt(0)));
                    cs.moveToNext();
                }
            }
            cs.close();
        }

        mydatabase.close();

        return words;

    }

    /**
     * Relies on rows at pos 1 to 200: after the shift they sit at 2 to 201, and the row now at 201
     * is rewritten as pos 1 with the new id. If no row had pos 200 beforehand, none reaches 201
     * and the word is not recorded; the same id can fill several slots.
     */
    public void addToHistory(int idTu){
        SQLiteDatabase mydatabase = SQLiteDatabase.openOrCreateDatabase(new File(dataDir, "dbuser.sqlite"), null);

        if (mydatabase.isOpen()) {
            // Shift every slot down by one and reuse the oldest one (pos 201) as the newest entry
            mydatabase.execSQL("update his set pos = pos +1");
            mydatabase.execSQL("update his set pos =1, idTu =" + idTu + " where pos=201");
        }
        mydatabase.close();
    }

    public List<DictEntry> search(String word, boolean isStartsWith){
        List<DictEntry> words = new ArrayList<DictEntry>();
        // An empty query returns an empty list without opening the database.
        if(word.length() == 0) return words;

        SQLiteDatabase mydatabase = SQLiteDatabase.openOrCreateDatabase(new File(dataDir, "index.db"), null);

        // GLOB is case-sensitive, so the text is matched both as typed and in upper case. For
        // example, 'ap' with isStartsWith gives 'ap*' and 'AP*', otherwise '*ap*' and '*AP*'. At
        // most 300 rows come back, in no set order.
        String strQuery = "select rowid,w from w where w glob ? or w glob ? limit 0,300";
        String[] args;
        if (isStartsWith)
            args = new String[]{word + "*", word.toUpperCase() + "*"};
        else
            args = new String[]{"*" + word + "*", "*" + word.toUpperCase() + "*"};

        if (mydatabase.isOpen()) {
            Cursor cs = mydatabase.rawQuery(strQuery, args);
            int idtu = 0;
            String w = "";

            if (cs.moveToFirst()) {
                while (!cs.isAfterLast()) {
                    idtu = cs.getInt(0);
                    w = cs.getString(1);
                    DictEntry entry = new DictEntry();
                    entry.setId(idtu);
                    entry.setWord(w);
                    words.add(entry);
                    cs.moveToNext();
                }
            }
            cs.close();
        }

        mydatabase.close();

        return words;
    }
    static{
        System.loadLibrary("dataacess");
    }

    public DataAccess(String path){
        dataDir = path;
    }
}
