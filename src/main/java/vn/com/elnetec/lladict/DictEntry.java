package vn.com.elnetec.lladict;

/**
 * One headword of index.db: its rowid, which is also its entry's rowid in contents.db, and the word.
 */
public class DictEntry {
    /**
     * There is no constructor, so id stays 0 and word null until set.
     */
    private int id;
    private String word;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }
}
