package provider;

/**
 * The container's book service.
 */
public interface BookProvider {
}
