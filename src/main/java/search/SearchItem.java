/*
 * Holds the words a search query is matched against for this entry.
 */
package search;

/** An entry of a keyword search. */
public class SearchItem {
    public String[] keywords;
}
