package model;

import java.util.List;

import photo.AuthorPhoto;

/**
 * A catalog entry (author, book, faith or theme): its key, name, image, photos and texts.
 */
public class Subject {

    public String key;
    public String name;
    public String image;
    /**
     * photos and sources stay null until assigned. The getters return these lists themselves, so a
     * change made through a getter changes this entry.
     */
    public List<AuthorPhoto> photos;
    public List<BiographySource> sources;

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public List<AuthorPhoto> getPhotos() {
        return photos;
    }

    public List<BiographySource> getSources() {
        return sources;
    }
}
