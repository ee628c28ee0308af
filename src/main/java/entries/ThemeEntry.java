package entries;

/**
 * A card of a catalog tree (themes, authors).
 */
public class ThemeEntry extends AuthorEntry {
}
