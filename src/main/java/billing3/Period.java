/*
 * Exposes a duration as separate year, month and day counts.
 */
package billing3;

public interface Period {

    int getYears();

    int getMonths();

    int getDays();
}
