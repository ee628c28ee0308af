package movement;

import android.content.Intent;

/**
 * Intents of the picture-of-the-day notification service.
 */
public interface MovementRepository {

    Intent getPictureIntent();

    /**
     * The sync intent is separate from the intent that shows the picture.
     */
    Intent getPictureSyncIntent();

    void cancelSchedule();
}
