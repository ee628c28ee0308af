/*
 * Holds one biography source ready for display. The constructor copies the source's text, its
 * label, and the name, key and image flag of its book, or else of its movement. It keeps the
 * source and its position, then runs update, which sets the position again and copies the same
 * values once more through populate. The public view fields are assigned from outside;
 * applyTypeface styles every paragraph view and the source view.
 */
package app.biography;

import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.widget.LinearLayout;

import com.sc.en.bouddhism.layers.mvp.common.customs.textviews.ContentTextViewNativeBiography;
import com.sc.en.bouddhism.layers.mvp.common.layouts.linearlayouts.PersonalLinearLayout;

import model.BiographySource;

import java.util.List;

public class BiographyEntry {
    private BiographySource data;

    private String mainText;
    private String subText;
    private String sourceLabel;

    private String sourceKey;

    public ContentTextViewNativeBiography title;
    public LinearLayout container;
    public CardView card;
    public boolean hasImage;
    private String sourceName;
    public List<ContentTextViewNativeBiography> paragraphs;
    public ContentTextViewNativeBiography source;
    private int index;
    public PersonalLinearLayout personalLayout;
    public boolean fromBook;

    public BiographyEntry(int i, BiographySource biographySource) {
        hasImage = false;
        index = i;
        mainText = biographySource.getText();
        subText= biographySource.getText();
        // A book wins over a movement; with neither, fromBook stays false and the name and key
        // stay null.
        if (biographySource.getBook() != null) {
            fromBook = true;
            sourceName = biographySource.getBook().getName();
            sourceKey = biographySource.getBook().getKey();
            hasImage = biographySource.getBook().getImage() != null;
        } else if(biographySource.getMovement() != null){
            fromBook = false;
            sourceName = biographySource.getMovement().getName();
            sourceKey = biographySource.getMovement().getKey();

            hasImage = biographySource.getMovement().getImage() != null;
        }
        sourceLabel = biographySource.getSource();
        data = biographySource;

        // data is set only by the constructor, so after a later update getData still returns the
        // first source while the text fields follow the new one.
        update(i, biographySource);
    }

    /**
     * This does not reset hasImage, fromBook, sourceName or sourceKey, so a source with neither
     * book nor movement keeps the previous source's values.
     */
    private void populate(int i, BiographySource biographySource) {
        mainText = biographySource.getText();
        subText= biographySource.getText();
        if (biographySource.getBook() != null) {
            fromBook = true;
            sourceName = biographySource.getBook().getName();
            sourceKey = biographySource.getBook().getKey();
            hasImage = biographySource.getBook().getImage() != null;
        } else if(biographySource.getMovement() != null){
            fromBook = false;
            sourceName = biographySource.getMovement().getName();
            sourceKey = biographySource.getMovement().getKey();
            hasImage = biographySource.getMovement().getImage() != null;
        }
        sourceLabel = biographySource.getSource();
    }

    public String getSourceName() {
        return sourceName;
    }


    public String getSourceKey() {
        return sourceKey;
    }

    public int getIndex() {
        return index;
    }

    public BiographySource getData(){
        return data;
    }

    /**
     * Both text fields come from getText, so this and getIndentedMainText return the same string,
     * e.g. " Born " gives four spaces then "Born".
     */
    public String getIndentedSubText() {
        return "    " + subText.trim();
    }

    public String getSourceLabel() {
        return "source : " + sourceLabel;
    }

    public String getIndentedMainText() {
        return "    " + mainText.trim();
    }


    public void update(int i, BiographySource biographySource) {
        index = i;
        populate(i, biographySource);
    }

    /**
     * paragraphs and source must be assigned before this is called.
     */
    public void applyTypeface(Typeface typeface) {
        for(ContentTextViewNativeBiography textView : paragraphs){
            textView.setTypeface(typeface);
        }
        source.setTypeface(typeface);
    }
}
