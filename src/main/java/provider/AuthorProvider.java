package provider;

/**
 * The container's author service.
 */
public interface AuthorProvider {
}
