package elnetra.app.manish.elnetra.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the other phone: writes DataPackage text into the app's shadow socket and reads the
 * packages that the app writes back.
 */
class Peer {
    private final BluetoothSocket socket;
    private String unread = "";

    Peer(BluetoothSocket socket) {
        this.socket = socket;
    }

    /** The app keeps its link in static fields, which outlive a test: each test starts unlinked. */
    static void unlink() {
        BTManager.btAdapter = BluetoothAdapter.getDefaultAdapter();
        BTManager.acceptThread = null;
        BTManager.senderThread = null;
        BTManager.connectionThread = null;
        BTManager.btSocket = null;
        BTManager.btReceiver = null;
        BTManager.terminateAccept = false;
        ReflectionHelpers.setStaticField(BTManager.class, "run", true);
    }

    /** The socket that the app opened to this peer, once the app holds a connection on it. */
    static Peer linked() throws Exception {
        waitFor(() -> BTManager.connectionThread != null);
        return new Peer(BTManager.btSocket);
    }

    void send(DataPackage dp) throws IOException {
        shadowOf(socket).getInputStreamFeeder().write(dp.toString().getBytes());
        shadowOf(socket).getInputStreamFeeder().flush();
    }

    DataPackage receive() throws Exception {
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        waitFor(() -> !unread.isEmpty() || sink.available() > 0);
        byte[] bytes = new byte[sink.available()];
        unread += new String(bytes, 0, sink.read(bytes));
        DataPackage dp = DataPackage.fromString(unread);
        unread = unread.substring(dp.toString().length());
        return dp;
    }

    /** Lets the app's threads and main looper run until done holds. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }
}
