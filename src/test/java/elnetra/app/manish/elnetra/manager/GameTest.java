/*
 * Each test links the app to a scripted peer in link(), opens a PlayGameActivity from the shared
 * deck, and plays by clicking cards on this side and sending picks from the peer. A move made on
 * this side is checked twice: on screen, and by draining the package the app sends. A move from
 * the peer arrives over the socket, so the test polls with Peer.waitFor until the screen shows it.
 * The flag passed to play() decides which side the activity is, and the non-admin player's turn
 * comes first.
 */
package elnetra.app.manish.elnetra.manager;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import elnetra.app.manish.elnetra.MainActivity;
import elnetra.app.manish.elnetra.PlayGameActivity;
import elnetra.app.manish.elnetra.R;
import elnetra.app.manish.elnetra.ResultActivity;

import java.util.Arrays;
import java.util.concurrent.FutureTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 7 to 11: turns and scores, game over, restart, leave and replay. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /** Ann (p1, admin) and Bob (p2) on 3 x 3; card 4 is the special one and becomes 50. */
    private static final DataPackage DECK = new DataPackage(AppConstants.DETAIL_INFO_CODE, 3, 4, 0, "Ann", "Bob",
            new int[]{-4, -3, -2, -1, 0, 1, 2, 3, 4});
    /**
     * The test's end of the link, made anew before each test; whatever the app sends is read
     * through it.
     */
    private Peer peer;

    @Before
    public void link() throws Exception {
        // Drops any link left by an earlier test, so Peer.linked() below returns the one made
        // here.
        Peer.unlink();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        // Connecting a throwaway BTManager to a fake address sets up the link that Peer.linked()
        // then hands back.
        new BTManager(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper())).requestConnect(device);
        peer = Peer.linked();
        // Drains the first package the app sends once connected, so each later receive() reads
        // only what a test step caused.
        peer.receive();
    }

    /**
     * Reading DECK back from its text gives every activity its own package and array, so nothing
     * an activity does to its deck reaches the shared constant or the next test.
     */
    private static DataPackage deck() {
        return DataPackage.fromString(DECK.toString());
    }

    /**
     * Every activity gets the same deck; admin only decides which side this screen plays.
     */
    private static PlayGameActivity play(boolean admin) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayGameActivity.class)
                .putExtra(AppConstants.DETAILS_DATA, deck()).putExtra(AppConstants.ADMIN, admin);
        return Robolectric.buildActivity(PlayGameActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static View card(Activity activity, int index) {
        RecyclerView board = activity.findViewById(R.id.game_recycler);
        return board.findViewHolderForAdapterPosition(index).itemView;
    }

    /**
     * 0 means the card shows no picture yet, that is, it is face down; otherwise the result is the
     * id of the drawable it shows.
     */
    private static int face(Activity activity, int index) {
        ImageView image = card(activity, index).findViewById(R.id._image_card);
        return image.getDrawable() == null ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /**
     * Stands for the other phone picking this card; the app takes it as the opponent's move.
     */
    private void receive(int index) throws Exception {
        DataPackage dp = new DataPackage(AppConstants.CLICKED_CARD_CODE);
        dp.setArg1(index);
        peer.send(dp);
    }

    @Test
    public void turnsFlipCardsAndScoreForWhoeverPicks() throws Exception {
        PlayGameActivity bob = play(false);
        // Runs the posted layout work so all nine card views exist before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView board = bob.findViewById(R.id.game_recycler);
        assertEquals(9, board.getChildCount());
        assertEquals(3, ((GridLayoutManager) board.getLayoutManager()).getSpanCount());
        assertEquals("Ann", text(bob, R.id.player_name_1));
        assertEquals("Bob", text(bob, R.id.player_name_2));
        assertEquals("0", text(bob, R.id.score_val_1));
        assertEquals("0", text(bob, R.id.score_val_2));
        assertEquals("Bob ! YOUR TURN", text(bob, R.id.player_turn));

        card(bob, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Card 0 holds -4, so it shows the dead face, adds -4 to the second score and passes the
        // turn to the first player.
        assertEquals(360, card(bob, 0).getRotationY(), 0);
        assertEquals(R.drawable.dead, face(bob, 0));
        assertEquals("-4", text(bob, R.id.score_val_2));
        assertEquals("Ann'S TURN", text(bob, R.id.player_turn));
        // The pick is also sent to the other phone as a clicked-card package with the index in
        // arg1.
        DataPackage sent = peer.receive();
        assertEquals(AppConstants.CLICKED_CARD_CODE, sent.getCode());
        assertEquals(0, sent.getArg1());

        // A click out of turn is ignored: the card stays face down and the score is unchanged.
        card(bob, 1).performClick();
        assertEquals(0, face(bob, 1));
        assertEquals("-4", text(bob, R.id.score_val_2));

        // DECK's arg2 of 4 marks card 4 as the special card, so although its deck value is 0 the
        // opponent's pick shows the smile face, scores 50 for the first player and hands the turn
        // back.
        receive(4);
        Peer.waitFor(() -> face(bob, 4) == R.drawable.smile);
        assertEquals(720, card(bob, 4).getRotationY(), 0);
        assertEquals("50", text(bob, R.id.score_val_1));
        assertEquals("Bob ! YOUR TURN", text(bob, R.id.player_turn));
        // Clicking a card that is already face up changes nothing and does not pass the turn.
        card(bob, 4).performClick();
        assertEquals("-4", text(bob, R.id.score_val_2));
        assertEquals("Bob ! YOUR TURN", text(bob, R.id.player_turn));
    }

    @Test
    @Config(qualifiers = "land")
    public void aCardPickedOffScreenShowsOnceScrolledTo() throws Exception {
        PlayGameActivity bob = play(false);
        int[] scores = new int[36];
        Arrays.fill(scores, 1);
        // A deck package arriving mid-game replaces the board: here 6 x 6 with every value 1, and
        // arg2 of 0 makes card 0 the special card.
        peer.send(new DataPackage(AppConstants.DETAIL_INFO_CODE, 6, 0, 0, "Ann", "Bob", scores));
        RecyclerView board = bob.findViewById(R.id.game_recycler);
        Peer.waitFor(() -> board.getAdapter().getItemCount() == 36);
        // The landscape board can't show all 36 cards, so the last position has no view holder
        // yet.
        assertNull(board.findViewHolderForAdapterPosition(35));
        // Card 0 is the special card here, so this gives the second player 50.
        card(bob, 0).performClick();
        peer.receive();
        receive(35);
        Peer.waitFor(() -> "Bob ! YOUR TURN".equals(text(bob, R.id.player_turn)));
        // Card 35 holds 1, so the first player's score changes even though that card's view was
        // never bound.
        assertEquals("1", text(bob, R.id.score_val_1));
        board.scrollToPosition(35);
        shadowOf(Looper.getMainLooper()).idle();
        // Binding the card as it scrolls into view shows the face for the pick made while it was
        // off screen.
        assertEquals(R.drawable.smile, face(bob, 35));
        // Already picked, so clicking it leaves the second score at the 50 from card 0.
        card(bob, 35).performClick();
        assertEquals("50", text(bob, R.id.score_val_2));
    }

    /** Plays DECK to its last card, Bob taking the even cards, and returns the result it opens. */
    private Intent playToTheEnd(boolean admin) throws Exception {
        PlayGameActivity activity = play(admin);
        shadowOf(Looper.getMainLooper()).idle();
        // The non-admin side takes cards 0, 2, 4, 6 and 8: -4 - 2 + 50 + 2 + 4 = 50, with card 4
        // as the special card; the admin side takes 1, 3, 5 and 7: -3 - 1 + 1 + 3 = 0.
        for (int i = 0; i < 9; i++) {
            final int index = i;
            // True when the peer owns card i: on the admin side the peer plays the even cards, on
            // the other side it plays the odd ones.
            if ((i % 2 == 0) == admin) {
                receive(i);
                // The pick comes over the socket, so this waits until the card turns face up
                // before the next turn.
                Peer.waitFor(() -> face(activity, index) != 0);
            } else {
                card(activity, i).performClick();
                // Drains the pick this side sent, so the next receive() reads the package that
                // follows it.
                peer.receive();
            }
        }
        // The ninth card ends the game: the result screen is started and the game screen finishes.
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        return result;
    }

    private static int resultFace(Activity activity) {
        // The resource id the result icon's drawable was created from.
        return shadowOf(((ImageView) activity.findViewById(R.id.result_icon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void lastCardOpensTheResultOnEachSide() throws Exception {
        // 50 against 0, as traced in playToTheEnd; each side's result names the other player under
        // its own score.
        ResultActivity bob = Robolectric.buildActivity(ResultActivity.class, playToTheEnd(false)).setup().get();
        assertEquals("YOU WON !", text(bob, R.id.result));
        assertEquals(R.drawable.smile, resultFace(bob));
        assertEquals(" Your Score : 50\nAnn Score : 0", text(bob, R.id.score_text));

        // The same deck played from the admin side gives the mirrored result.
        ResultActivity ann = Robolectric.buildActivity(ResultActivity.class, playToTheEnd(true)).setup().get();
        assertEquals("YOU LOSE !", text(ann, R.id.result));
        assertEquals(R.drawable.dead, resultFace(ann));
        assertEquals(" Your Score : 0\nBob Score : 50", text(ann, R.id.score_text));
    }

    @Test
    public void restartDealsANewDeckAndStartsTheBoardOver() throws Exception {
        PlayGameActivity bob = play(false);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView board = bob.findViewById(R.id.game_recycler);
        card(bob, 0).performClick();
        peer.receive();
        // click() finds the button by its text; the restart dialog hides the keep-scores checkbox
        // that the replay dialog shows.
        LobbyTest.click(bob, "Restart");
        Dialog setup = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, setup.findViewById(R.id.restart_checkbox).getVisibility());
        ((RadioGroup) setup.findViewById(R.id.restart_radio_group)).check(R.id.size_6);
        // Restarting from the non-admin side deals and sends the new deck from this side: size 6
        // gives 36 cards.
        setup.findViewById(R.id.restart_play_button).performClick();
        DataPackage sent = peer.receive();
        assertEquals(AppConstants.DETAIL_INFO_CODE, sent.getCode());
        assertEquals(6, sent.getArg1());
        assertEquals(36, sent.getArr().length);
        // The new board and the reset scores appear only after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(36, board.getChildCount());
        assertEquals("0", text(bob, R.id.score_val_2));
        assertEquals("Bob ! YOUR TURN", text(bob, R.id.player_turn));

        // A deck package from the peer also restarts the board, back to 3 x 3 with scores at 0 and
        // the non-admin player to move.
        card(bob, 1).performClick();
        peer.receive();
        peer.send(deck());
        Peer.waitFor(() -> board.getChildCount() == 9);
        assertEquals("0", text(bob, R.id.score_val_2));
        assertEquals("Bob ! YOUR TURN", text(bob, R.id.player_turn));
    }

    @Test
    public void leavingTellsTheOtherPhone() throws Exception {
        PlayGameActivity bob = play(false);
        // Back opens an exit confirmation; its negative button keeps the game, so nothing is
        // started.
        bob.onBackPressed();
        LobbyTest.alert("Exit Game").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(bob).getNextStartedActivity());
        bob.onBackPressed();
        // Confirming tells the other phone with a left-game package, then returns to the main
        // screen.
        LobbyTest.alert("Exit Game").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(AppConstants.LEFT_GAME_CODE, peer.receive().getCode());
        assertEquals(MainActivity.class.getName(), shadowOf(bob).getNextStartedActivity().getComponent().getClassName());
        assertTrue(bob.isFinishing());

        // Clears the recorded dialogs so alert() below waits for the new alert instead of finding
        // the one just closed.
        ShadowDialog.reset();
        PlayGameActivity ann = play(true);
        // When the other phone leaves, this side shows an alert whose neutral button goes back to
        // the main screen.
        peer.send(new DataPackage(AppConstants.LEFT_GAME_CODE));
        AlertDialog left = LobbyTest.alert("Bad News");
        assertEquals("Opponent has left the game !", ((TextView) left.findViewById(android.R.id.message)).getText().toString());
        left.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(ann).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ann.isFinishing());

        ShadowDialog.reset();
        // A fresh game on the same link; this side picks card 0 first, so the next pick is the
        // peer's.
        bob = play(false);
        card(bob, 0).performClick();
        peer.receive();
        // The card comes from a thread that then ends: the socket's reads fail, as on a dropped link.
        FutureTask<Void> last = new FutureTask<>(() -> { receive(1); return null; });
        Thread writer = new Thread(last);
        writer.start();
        writer.join();
        // get() rethrows anything receive(1) threw on the writer thread, so a failed send fails
        // the test here.
        last.get();
        LobbyTest.alert("Bad News");
        // Card 1 holds -3 and goes to the first player's score: the last pick is still applied
        // although the link then drops and the alert appears.
        assertEquals("-3", text(bob, R.id.score_val_1));
    }

    /**
     * Opens the game the result screen started; the admin extra defaults to true here, so a
     * missing extra fails the check.
     */
    private static PlayGameActivity next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertFalse(intent.getBooleanExtra(AppConstants.ADMIN, true));
        return Robolectric.buildActivity(PlayGameActivity.class, intent).setup().get();
    }

    @Test
    public void replayStartsANewGameKeepingTheScoresOnlyWhenAsked() throws Exception {
        Intent result = playToTheEnd(false);
        // One result intent is reused, so each pass starts from the same finished game with 50 for
        // this side.
        for (boolean keep : new boolean[]{true, false}) {
            ResultActivity bob = Robolectric.buildActivity(ResultActivity.class, result).setup().get();
            LobbyTest.click(bob, "Replay");
            Dialog setup = ShadowDialog.getLatestDialog();
            CheckBox box = setup.findViewById(R.id.restart_checkbox);
            assertEquals(View.VISIBLE, box.getVisibility());
            // The checkbox decides whether scores carry over: it is sent as arg3, 1 or 0, and the
            // new game's second score starts at 50 or at 0.
            box.setChecked(keep);
            setup.findViewById(R.id.restart_play_button).performClick();
            DataPackage sent = peer.receive();
            assertEquals(AppConstants.DETAIL_INFO_CODE, sent.getCode());
            assertEquals(keep ? 1 : 0, sent.getArg3());
            assertEquals(keep ? "50" : "0", text(next(bob), R.id.score_val_2));
        }

        ResultActivity bob = Robolectric.buildActivity(ResultActivity.class, result).setup().get();
        // A deck from the peer while the result screen is open starts a new game there as the
        // non-admin side.
        peer.send(deck());
        Peer.waitFor(() -> shadowOf(bob).peekNextStartedActivity() != null);
        assertEquals("Ann", text(next(bob), R.id.player_name_1));
    }
}
