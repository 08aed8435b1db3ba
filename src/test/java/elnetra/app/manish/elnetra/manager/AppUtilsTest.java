/*
 * Checks the decks that getScoreArray deals for sizes 3 to 6, over 200 draws per size.
 */
package elnetra.app.manish.elnetra.manager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AppUtilsTest {

    @Test
    public void deckHoldsSizeSquaredCardsAroundZeroWithAtMostHalfNegative() {
        for (int size = 3; size <= 6; size++) {
            // For size 3, half = 9 / 2 = 4: every value must lie in -4..4, with at most 4 negative
            // and at most 5 zero or above.
            int half = size * size / 2;
            for (int draw = 0; draw < 200; draw++) {
                int[] deck = AppUtils.getScoreArray(size);
                assertEquals(size * size, deck.length);
                int negative = 0;
                for (int value : deck) {
                    assertTrue(value >= -half && value < size * size - half);
                    if (value < 0) negative++;
                }
                assertTrue(negative <= half);
                assertTrue(deck.length - negative <= half + 1);
            }
        }
    }
}
