package model;

/**
 * The biography of an author: the entry, its biography text and its quotes.
 */
public class BiographyResult extends Subject {

    /**
     * Stays null until something assigns it; the getter adds no default.
     */
    public BiographySource biography;

    public BiographySource getBiography() {
        return biography;
    }
}
