package model;

/**
 * The biography of a person who is not a catalog author.
 */
public class BiographyFetchResult extends BiographyResult {
}
