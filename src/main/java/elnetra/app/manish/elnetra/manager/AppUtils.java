/*
 * Builds the random score array whose signs decide which card faces are good or bad.
 */
package elnetra.app.manish.elnetra.manager;

import java.util.Random;

public class AppUtils {
    private static final String TAG = "AppUtils";

    public static int[] getScoreArray(int size) {
        int[] arr;
        Random random = new Random();
        int mx = size * size;
        arr = new int[mx];
        int i = 0, n, nn = 0, np = 0;
        mx /= 2;
        // Draws run from -mx to length-1-mx, and a draw over its quota is redrawn; for size 3 that
        // is 9 slots, range -4 to 4, exactly 4 negatives and 5 non-negatives.
        while (i < arr.length) {
            n = random.nextInt(arr.length) - mx;
            if (n < 0 && nn < mx) {
                arr[i] = n;
                i++;
                nn++;
            } else if (n >= 0 && np <= mx) {
                arr[i] = n;
                i++;
                np++;
            }
        }
        return arr;
    }
}
