package request;

import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import priority.LoadPriority;

/**
 * A blocking HTTP request for an image; its result is the decoded Bitmap, or null when it fails.
 */
public class ImageRequestBuilder {

    private final String url;
    private Object tag;
    private LoadPriority priority;

    private ImageRequestBuilder(String url) {
        this.url = url;
    }

    public static ImageRequestBuilder get(String url) {
        return new ImageRequestBuilder(url);
    }

    public ImageRequestBuilder setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public ImageRequestBuilder setPriority(LoadPriority priority) {
        this.priority = priority;
        return this;
    }

    /**
     * Returns this same builder; nothing is copied.
     */
    public ImageRequestBuilder build() {
        return this;
    }

    /**
     * This call blocks until the whole image is read. On the main thread Android throws
     * NetworkOnMainThreadException, which is not an IOException and is not caught here.
     */
    public Response execute() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream()) {
                // decodeStream gives null for data it cannot decode. A null result therefore
                // covers both a failed request and a bad image.
                return new Response(BitmapFactory.decodeStream(in));
            } finally {
                // The stream is already closed by the try-with-resources when the connection is
                // released.
                connection.disconnect();
            }
        } catch (IOException e) {
            // HTTP error statuses reach here too, because getInputStream throws for them.
            return new Response(null);
        }
    }

    /** The answer of an executed request. */
    public static class Response {

        private final Object result;

        Response(Object result) {
            this.result = result;
        }

        public Object getResult() {
            return result;
        }
    }
}
