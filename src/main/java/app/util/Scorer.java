/*
 * Maps an item to an int score that is used for ordering.
 */
package app.util;

public interface Scorer {
    int score(Object item);
}
