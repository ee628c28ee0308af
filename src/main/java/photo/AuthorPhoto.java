package photo;

/**
 * A photo of a catalog entry, stored on the photo server as base_variant.extension.
 */
public class AuthorPhoto {

    /**
     * The file name on the server is baseName, "_", variant, ".", extension, for example a_1.jpg.
     */
    public String baseName;
    public String variant;
    public String extension;
    public String comment;

    public String getBaseName() {
        return baseName;
    }

    public String getVariant() {
        return variant;
    }

    public String getExtension() {
        return extension;
    }

    public String getComment() {
        return comment;
    }
}
