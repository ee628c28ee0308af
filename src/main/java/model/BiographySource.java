package model;

/**
 * A quote or page of text with its source, and the book or faith it comes from.
 */
public class BiographySource {

    public int id;
    public String text;
    public String source;
    /**
     * Both the book and the movement are catalog entries; either stays null when it is not set.
     */
    public Subject book;
    public Subject movement;

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getSource() {
        return source;
    }

    public Subject getBook() {
        return book;
    }

    public Subject getMovement() {
        return movement;
    }
}
