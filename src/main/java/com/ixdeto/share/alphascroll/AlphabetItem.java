/*
 * A plain data holder pairing a position and a word with an active flag, all set by its
 * constructor.
 */
package com.ixdeto.share.alphascroll;

public class AlphabetItem {
    public int position;
    public String word;
    public boolean isActive;

    public AlphabetItem(int pos, String word, boolean isActive) {
        this.position = pos;
        this.word = word;
        this.isActive = isActive;
    }
}
