package styleable;

import com.sc.en.bouddhism.R;

/**
 * The attribute sets that the custom views read: cardListAttrs index 4 is the card layout, index 5
 * an array of layouts; homePageCardView index 1 is the home card's content layout.
 */
public class StyleableRes {

    public static final int[] cardListAttrs = R.styleable.CardList;

    public static final int[] homePageCardView = R.styleable.HomePageCard;
}
