package app.dailycontent;

/**
 * The view of the content of the day: told to show it again once it is loaded.
 */
public interface DailyContentListener {

    void reload();
}
