/*
 * Each test enables the default adapter and names one fake remote device. It opens
 * BluetoothActivity under Robolectric and drives it through broadcasts, clicks and the dialogs it
 * shows, and Peer stands in for the other phone once a socket is linked. Connection work runs on
 * the app's own threads, so checks poll with Peer.waitFor rather than idling the looper once. The
 * shadows for an unreachable device and an adapter that can't listen act only in the test that
 * names them in @Config, to drive the failure paths. click() and alert() are package-level so
 * GameTest reuses them.
 */
package elnetra.app.manish.elnetra.manager;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.ParcelUuid;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

import elnetra.app.manish.elnetra.BluetoothActivity;
import elnetra.app.manish.elnetra.PlayGameActivity;
import elnetra.app.manish.elnetra.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3 to 6: the device list, connecting, answering a request and setting up a game. */
@RunWith(RobolectricTestRunner.class)
public class LobbyTest {
    /**
     * The default adapter, fetched again and enabled before each test.
     */
    private BluetoothAdapter adapter;
    private BluetoothDevice device;

    @Before
    public void setUp() {
        // Drops any link from an earlier test so Peer.linked() sees only this test's socket.
        Peer.unlink();
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice("00:11:22:33:44:55");
        // A named device, so its row can show a name; a device given no name shows as "Unknown".
        shadowOf(device).setName("Bob");
    }

    /**
     * Clicks the first view in the window that findViewsWithText matches for this text; with no
     * match get(0) throws and the test fails.
     */
    static void click(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
    }

    private static RecyclerView list(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.device_recycler);
        // Measuring and laying the list out at 320 x 400 makes it create its row views, so
        // getChildCount() counts rows; without a layout pass the count stays 0.
        list.measure(0, 0);
        list.layout(0, 0, 320, 400);
        return list;
    }

    private static String row(RecyclerView list, int index, int id) {
        return ((TextView) list.getChildAt(index).findViewById(id)).getText().toString();
    }

    /**
     * Sends the broadcast the system sends when discovery finds a device.
     */
    private static void found(Activity activity, BluetoothDevice device) {
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }

    private static void assertDiscoverable(Intent intent) {
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, intent.getAction());
        // The discoverable request must ask for 300 seconds.
        assertEquals(300, intent.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0));
    }

    /** Starts the list, lets it find device and taps that row with Bluetooth on or off. */
    private BluetoothActivity tapDevice(boolean bluetoothOn) throws Exception {
        BluetoothActivity activity = Robolectric.setupActivity(BluetoothActivity.class);
        found(activity, device);
        Peer.waitFor(() -> list(activity).getChildCount() == 1);
        // Bluetooth is switched only after the row exists, so the list is built with it on and the
        // tap sees the chosen state.
        shadowOf(adapter).setEnabled(bluetoothOn);
        list(activity).getChildAt(0).performClick();
        return activity;
    }

    @Test
    public void deviceListScansAndShowsEachFoundDevice() throws Exception {
        BluetoothActivity activity = Robolectric.setupActivity(BluetoothActivity.class);
        // Opening the screen first asks to make this phone discoverable.
        assertDiscoverable(shadowOf(activity).getNextStartedActivity());
        // Discovery may start after setup returns, so this polls until the adapter reports it.
        Peer.waitFor(adapter::isDiscovering);
        found(activity, device);
        found(activity, adapter.getRemoteDevice("66:77:88:99:AA:BB"));
        Peer.waitFor(() -> list(activity).getChildCount() == 2);
        assertEquals("Bob", row(list(activity), 0, R.id._device_name));
        assertEquals("00:11:22:33:44:55", row(list(activity), 0, R.id._device_address));
        // The second device has no name set, so its row falls back to "Unknown".
        assertEquals("Unknown", row(list(activity), 1, R.id._device_name));

        // Refresh empties the list at once and asks again to be discoverable.
        click(activity, "Refresh");
        assertEquals(0, list(activity).getChildCount());
        assertDiscoverable(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void bluetoothOffAsksToEnableItThenScans() throws Exception {
        shadowOf(adapter).setEnabled(false);
        BluetoothActivity activity = Robolectric.setupActivity(BluetoothActivity.class);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        Intent enable = request.intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        // The enable request uses request code 10; the result below is delivered for the same
        // intent.
        assertEquals(10, request.requestCode);
        // No scan starts while Bluetooth is off.
        assertFalse(adapter.isDiscovering());

        shadowOf(adapter).setEnabled(true);
        // Answering the enable request with OK resumes the normal start: the discoverable request,
        // then discovery.
        shadowOf(activity).receiveResult(enable, Activity.RESULT_OK, null);
        assertDiscoverable(shadowOf(activity).getNextStartedActivity());
        Peer.waitFor(adapter::isDiscovering);
    }

    @Test
    public void tappingADeviceSendsTheRequestOverAnRfcommSocket() throws Exception {
        tapDevice(true);
        // The tap shows a progress dialog while the connection is made.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals("Trying to connect...", shadowOf(progress).getMessage().toString());
        Peer peer = Peer.linked();
        // The socket went to the tapped device and, read by reflection from its mUuid field, uses
        // BTManager's service UUID.
        assertSame(device, BTManager.btSocket.getRemoteDevice());
        assertEquals(new ParcelUuid(BTManager.uuid), ReflectionHelpers.getField(BTManager.btSocket, "mUuid"));
        // The first package over a new link is the connection request.
        assertEquals(AppConstants.REQUEST_CODE, peer.receive().getCode());
    }

    @Test
    public void tappingADeviceWithBluetoothOffAsksToEnableIt() throws Exception {
        BluetoothActivity activity = tapDevice(false);
        assertEquals("Enable Bluetooth First !!", ShadowToast.getTextOfLatestToast());
        assertEquals(10, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // No connection is attempted, so no sender thread is made.
        assertNull(BTManager.senderThread);
    }

    /**
     * A device out of reach: the sockets made to it are closed, so they can't connect, or with
     * noSocket none is made.
     */
    @Implements(BluetoothDevice.class)
    public static class UnreachableDevice extends ShadowBluetoothDevice {
        /**
         * Static because Robolectric makes the shadow instances itself; the test sets it before
         * each run.
         */
        static boolean noSocket;
        /**
         * The device this shadow stands in for, used to make a real socket.
         */
        @RealObject BluetoothDevice realDevice;

        /**
         * The only method this shadow replaces: the socket it returns is already closed, so
         * connecting on it fails, or with noSocket the call fails before any socket exists.
         */
        @Implementation
        protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            if (noSocket) throw new IOException("no socket");
            BluetoothSocket socket = realDevice.createRfcommSocketToServiceRecord(uuid);
            socket.close();
            return socket;
        }
    }

    /** Bluetooth that can't listen: opening its server socket fails. */
    @Implements(BluetoothAdapter.class)
    public static class NoListenAdapter extends ShadowBluetoothAdapter {
        @Implementation
        @Override
        protected BluetoothServerSocket listenUsingInsecureRfcommWithServiceRecord(String name, UUID uuid) {
            // The overridden method declares no checked exception, so fail() throws the
            // IOException without the compiler requiring it to be declared.
            return LobbyTest.<RuntimeException>fail(new IOException("can't listen"));
        }
    }

    /**
     * E is inferred as RuntimeException at the call and the cast is erased, so the exception
     * passed in is thrown unchanged.
     */
    @SuppressWarnings("unchecked")
    private static <E extends Exception> BluetoothServerSocket fail(Exception e) throws E {
        throw (E) e;
    }

    @Test
    @Config(shadows = {UnreachableDevice.class, NoListenAdapter.class})
    public void aSocketThatFailsGivesUnableToConnectWithoutACrash() throws Exception {
        // Connection work runs on its own threads, where an escaping exception would reach the
        // default handler rather than the test, so every one is collected and checked at the end.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        ArrayList<Throwable> crashes = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // Covers both failures: a socket that is made but can't connect, and no socket made at
        // all.
        for (boolean noSocket : new boolean[]{false, true}) {
            // Unlinked and toasts cleared on each pass, so the wait below sees this pass's toast.
            Peer.unlink();
            ShadowToast.reset();
            UnreachableDevice.noSocket = noSocket;
            tapDevice(true);
            Dialog progress = ShadowDialog.getLatestDialog();
            Peer.waitFor(() -> "Unable to Connect !!".equals(ShadowToast.getTextOfLatestToast()));
            // The failure also dismisses the progress dialog.
            assertFalse(progress.isShowing());
            ((Thread) BTManager.acceptThread).join();
            ((Thread) BTManager.senderThread).join();
        }
        // Restored before the final assert, so a failure doesn't leave the collecting handler
        // installed for later tests.
        Thread.setDefaultUncaughtExceptionHandler(before);
        assertEquals(new ArrayList<Throwable>(), crashes);
    }

    /** Waits for the app to show an alert with this title. */
    static AlertDialog alert(String title) throws Exception {
        // The dialog is shown in reaction to a socket message, so it may not exist yet when
        // alert() is called.
        Peer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The title is read from the appcompat alertTitle view because these are support-library
        // AlertDialogs.
        assertEquals(title, ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        return dialog;
    }

    private static AlertDialog requestPopup() throws Exception {
        AlertDialog popup = alert("Connection Request!!");
        // The request popup can't be cancelled, so it has to be answered with one of its buttons.
        assertFalse(shadowOf(popup).isCancelable());
        return popup;
    }

    @Test
    public void listeningPhoneAnswersRequestsAndOpensTheGameItIsSent() throws Exception {
        BluetoothActivity activity = Robolectric.setupActivity(BluetoothActivity.class);
        // The accept thread is created after setup returns; its server socket field bss is then
        // read by reflection.
        Peer.waitFor(() -> BTManager.acceptThread != null);
        BluetoothServerSocket server = ReflectionHelpers.getField(BTManager.acceptThread, "bss");
        // Makes the shadow server socket accept a connection from device, which gives Peer a
        // linked socket.
        shadowOf(server).deviceConnected(device);
        Peer peer = Peer.linked();
        // Drops the discoverable request recorded at start, so the peek below sees only the game
        // screen.
        shadowOf(activity).clearNextStartedActivities();

        peer.send(new DataPackage(AppConstants.REQUEST_CODE));
        requestPopup().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        DataPackage answer = peer.receive();
        assertEquals(AppConstants.RESPONSE_CODE, answer.getCode());
        // Declining answers with arg1 0; accepting, below, answers with 1.
        assertEquals(0, answer.getArg1());

        // Clears the recorded dialogs so requestPopup() waits for the second popup.
        ShadowDialog.reset();
        peer.send(new DataPackage(AppConstants.REQUEST_CODE));
        requestPopup().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(1, peer.receive().getArg1());

        // The listening side opens the game it is sent as non-admin.
        DataPackage details = new DataPackage(AppConstants.DETAIL_INFO_CODE, 3, 4, 0, "Ann", "Bob", new int[]{-4, -3, -2, -1, 0, 1, 2, 3, 4});
        peer.send(details);
        Peer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayGameActivity.class.getName(), game.getComponent().getClassName());
        assertFalse(game.getBooleanExtra(AppConstants.ADMIN, true));
        // Compared as text, which covers every field, since DataPackage defines no equals.
        assertEquals(details.toString(), game.getSerializableExtra(AppConstants.DETAILS_DATA).toString());
    }

    @Test
    public void acceptedRequestSetsUpTheGameAsAdmin() throws Exception {
        BluetoothActivity activity = tapDevice(true);
        // Kept to check that the setup dialog replaces it once the response arrives.
        Dialog progress = ShadowDialog.getLatestDialog();
        Peer peer = Peer.linked();
        peer.receive();
        DataPackage yes = new DataPackage(AppConstants.RESPONSE_CODE);
        // RESPONSE_OK in arg1 marks the request as accepted.
        yes.setArg1(AppConstants.RESPONSE_OK);
        peer.send(yes);
        Peer.waitFor(() -> ShadowDialog.getLatestDialog() != progress);
        Dialog setup = ShadowDialog.getLatestDialog();
        assertFalse(progress.isShowing());

        EditText player1 = setup.findViewById(R.id.player1);
        EditText player2 = setup.findViewById(R.id.player2);
        // Both cases get the same toast and the dialog stays open: an empty first name, and a
        // 12-character second name.
        for (String[] names : new String[][]{{"", "Bob"}, {"Ann", "Bobby Tables"}}) {
            ShadowToast.reset();
            player1.setText(names[0]);
            player2.setText(names[1]);
            setup.findViewById(R.id.play_button).performClick();
            assertEquals("Player name is empty or too long!!", ShadowToast.getTextOfLatestToast());
            assertTrue(setup.isShowing());
        }
        // Player 1 still holds the last text set in the loop.
        player2.setText("Bob");
        ((RadioGroup) setup.findViewById(R.id.radio_group)).check(R.id.size_3);
        setup.findViewById(R.id.play_button).performClick();

        DataPackage deck = peer.receive();
        assertEquals(AppConstants.DETAIL_INFO_CODE, deck.getCode());
        assertEquals(3, deck.getArg1());
        // arg2 is the special card's index, so it must fall within the 9 cards of a 3 x 3 board;
        // the admin's own game gets the same index.
        assertTrue(deck.getArg2() >= 0 && deck.getArg2() < 9);
        assertEquals("Ann", deck.getStr1());
        assertEquals("Bob", deck.getStr2());
        assertEquals(9, deck.getArr().length);
        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayGameActivity.class.getName(), game.getComponent().getClassName());
        // The tapping side plays as admin.
        assertTrue(game.getBooleanExtra(AppConstants.ADMIN, false));
        assertEquals(deck.getArg2(), ((DataPackage) game.getSerializableExtra(AppConstants.DETAILS_DATA)).getArg2());
    }

    @Test
    public void declinedRequestDropsTheLink() throws Exception {
        tapDevice(true);
        Peer peer = Peer.linked();
        peer.receive();
        // A response with arg1 left at 0 is a refusal.
        peer.send(new DataPackage(AppConstants.RESPONSE_CODE));
        Peer.waitFor(() -> "Opponent don't wanna play !".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal ends the connection thread and closes the socket.
        Peer.waitFor(() -> BTManager.connectionThread == null);
        assertFalse(BTManager.btSocket.isConnected());
    }
}
