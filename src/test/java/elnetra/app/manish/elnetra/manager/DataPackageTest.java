/*
 * Reads packages back from text as the socket reader sees it, with leftover characters after the
 * package itself.
 */
package elnetra.app.manish.elnetra.manager;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class DataPackageTest {

    @Test
    public void readsThePackageAtTheStartOfAReusedBuffer() {
        DataPackage deck = new DataPackage(AppConstants.DETAIL_INFO_CODE, 4, 7, 1, "An;n:a", "", new int[]{-8, 0, 7, 50});
        DataPackage index = new DataPackage(AppConstants.CLICKED_CARD_CODE);
        index.setArg1(12);
        // BTManager reads every message into one 512-byte buffer: a short message leaves the end
        // of the longer one before it, then zeros.
        byte[] buffer = new byte[512];
        byte[] first = deck.toString().getBytes();
        byte[] second = index.toString().getBytes();
        System.arraycopy(first, 0, buffer, 0, first.length);
        // The second, shorter text overwrites only the start of the first, so the buffer holds the
        // index package, then the tail of the deck text, then zeros; fromString must stop at the
        // index package's own last field.
        System.arraycopy(second, 0, buffer, 0, second.length);

        DataPackage read = DataPackage.fromString(new String(buffer));
        assertEquals(AppConstants.CLICKED_CARD_CODE, read.getCode());
        assertEquals(12, read.getArg1());
        // A null string is sent as length -1 and comes back as null, not as an empty string.
        assertNull(read.getStr1());
        assertNull(read.getArr());

        // The first text is followed by a whole second package and NUL characters, and only the
        // first may be read.
        read = DataPackage.fromString(new String(first) + "104;3;0;0;-1:;-1:;-1;" + "\0\0\0");
        assertEquals(AppConstants.DETAIL_INFO_CODE, read.getCode());
        assertEquals(4, read.getArg1());
        assertEquals(7, read.getArg2());
        assertEquals(1, read.getArg3());
        // "An;n:a" is written as 6:An;n:a; so its own ';' and ':' are taken by length, not as
        // separators; the empty second string is sent as 0:; and comes back as "" rather than
        // null.
        assertEquals("An;n:a", read.getStr1());
        assertEquals("", read.getStr2());
        assertArrayEquals(new int[]{-8, 0, 7, 50}, read.getArr());
    }
}
