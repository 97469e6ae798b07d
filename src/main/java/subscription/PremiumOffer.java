/*
 * Names the two premium offers, NEW_YEAR and MONTH_WITH_INTO_OFFER.
 */
package subscription;

public enum PremiumOffer {
    NEW_YEAR,
    MONTH_WITH_INTO_OFFER
}
