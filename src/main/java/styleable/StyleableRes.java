package styleable;

import com.sc.en.bouddhism.R;

/**
 * The attribute sets that the custom views read: cardListAttrs index 4 is the card layout, index 5
 * an array of layouts; homePageCardView index 1 is the home card's content layout; smartTabStrip
 * the tab strip's attributes, by the index in each name.
 */
public class StyleableRes {

    public static final int[] cardListAttrs = R.styleable.CardList;

    public static final int[] homePageCardView = R.styleable.HomePageCard;

    public static final int[] smartTabStrip = R.styleable.SmartTabStrip;
}
