package book;

/**
 * The container's book repository.
 */
public interface BookRepository {
}
