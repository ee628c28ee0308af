package source;

/**
 * The container's category service.
 */
public interface CategorySource {
}
