/*
 * Runs one round of the two-device card game. It shows the card grid, tracks both scores and whose
 * turn it is, and moves to ResultActivity when gameOver is called. Local taps arrive through
 * sendClickedCard and go to PlayPresenter; the opponent's taps come back through
 * updateCardAtPosition. The presenter also calls gameOver, restartTheGame and postLeftGameMessage.
 * The admin device plays as player 1 and moves second, while the other device plays as player 2
 * and moves first. Scores, the admin flag and needSavedScore are static, so they outlive this
 * activity and let a replay keep earlier totals.
 */
package elnetra.app.manish.elnetra;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import elnetra.app.manish.elnetra.adapter.GameAdapter;
import elnetra.app.manish.elnetra.manager.AppConstants;
import elnetra.app.manish.elnetra.manager.DataPackage;
import elnetra.app.manish.elnetra.presenters.IPresenter;
import elnetra.app.manish.elnetra.presenters.PlayPresenter;
import elnetra.app.manish.elnetra.views.IViews;

public class PlayGameActivity extends AppCompatActivity implements IViews.IGameView {

    private static final String TAG = "PlayGameActivity";

    String oppoTurn;
    String yourTurn;
    /**
     * Static and overwritten from the intent in each onCreate.
     */
    static boolean isAdmin = false;
    GridLayoutManager gridLayoutManager;
    GameAdapter gameAdapter;
    RecyclerView gridRecyclerView;
    TextView playerTurnText;
    TextView player1;
    TextView player2;
    TextView scoreText1;
    TextView scoreText2;
    IPresenter.IPlayPresenter playPresenter;
    Intent data;
    /**
     * Read from the package's second argument and passed unchanged to GameAdapter.
     */
    int special;
    int gameSize = 0;
    /**
     * Static, so totals survive into the next PlayGameActivity. initializeGame resets them unless
     * needSavedScore is true.
     */
    static int p1_score = 0;
    static int p2_score = 0;
    String p1;
    String p2;
    DataPackage dp;
    Vibrator vibrator;
    /**
     * Points per card, indexed by adapter position.
     */
    int arr[];
    static boolean needSavedScore = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_game);
        gridRecyclerView = findViewById(R.id.game_recycler);
        playerTurnText = findViewById(R.id.player_turn);
        player1 = findViewById(R.id.player_name_1);
        player2 = findViewById(R.id.player_name_2);
        scoreText1 = findViewById(R.id.score_val_1);
        scoreText2 = findViewById(R.id.score_val_2);
        playPresenter = new PlayPresenter(this);
        data = getIntent();
        vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
        // A missing extra defaults to false, which means a non-admin player with fresh scores.
        isAdmin = data.getBooleanExtra(AppConstants.ADMIN, false);
        needSavedScore = data.getBooleanExtra(AppConstants.SAVED_SCORE, false);
        dp = (DataPackage) data.getSerializableExtra(AppConstants.DETAILS_DATA);
        initializeGame();
    }

    private void initializeGame() {
        // For example, after a replay from ResultActivity with keep-scores checked, this is true
        // and the previous totals carry over.
        if(!needSavedScore) {
            p1_score = 0;
            p2_score = 0;
        }
        gameSize = dp.getArg1();
        p1 = dp.getStr1();
        p2 = dp.getStr2();
        special = dp.getArg2();
        arr = dp.getArr();
        // The admin owns the player 1 name and starts on the opponent's turn. GameAdapter's static
        // isMyTurn flag is set to match.
        if (isAdmin) {
            oppoTurn = p2 + "'S TURN";
            yourTurn = p1 + " ! YOUR TURN";
            GameAdapter.isMyTurn = false;
            playerTurnText.setText(oppoTurn);
        } else {
            oppoTurn = p1 + "'S TURN";
            yourTurn = p2 + " ! YOUR TURN";
            GameAdapter.isMyTurn = true;
            playerTurnText.setText(yourTurn);
        }
        gameAdapter = new GameAdapter(this, gameSize, special, arr);
        gridLayoutManager = new GridLayoutManager(this, gameSize);
        // The span equals the grid size but is capped at 6. For example, a size of 8 gives 6
        // columns and more rows.
        if (gameSize > 6) gridLayoutManager.setSpanCount(6);
        player1.setText(p1);
        player2.setText(p2);
        scoreText1.setText(p1_score+"");
        scoreText2.setText(p2_score+"");
    }


    @Override
    public void onStart() {
        super.onStart();
        // The layout manager and adapter are attached here, after initializeGame built them.
        // restartTheGame repeats these steps for a new board.
        gridRecyclerView.setHasFixedSize(true);
        gridRecyclerView.setLayoutManager(gridLayoutManager);
        gridRecyclerView.setAdapter(gameAdapter);
    }

    @Override
    public void sendClickedCard(int position) {
        if(vibrator != null) vibrator.vibrate(100);
        if (isAdmin) {
            // The tapping player's own score rises by the card's value. For example, if arr[3] is
            // 5, tapping position 3 adds 5 to player 1 on the admin device and to player 2 on the
            // other device.
            p1_score = p1_score + arr[position];
            scoreText1.setText(p1_score+"");
        }
        else{
            p2_score = p2_score + arr[position];
            scoreText2.setText(p2_score+"");
        }
        playerTurnText.setText(oppoTurn);
        // The turn text switches to the opponent before the index is sent.
        playPresenter.sendClickedIndex(position);
        Log.v(TAG, "clicked position: " + position);
    }

    @Override
    public void updateCardAtPosition(int position) {
        if(vibrator != null) vibrator.vibrate(100);
        if (isAdmin) {
            // This mirrors sendClickedCard: the card value goes to the opponent's score, and then
            // the turn passes back to this player.
            p2_score = p2_score + arr[position];
            scoreText2.setText(p2_score+"");
        }
        else {
            p1_score = p1_score + arr[position];
            scoreText1.setText(p1_score+"");
        }
        Log.v(TAG, "received position: " + position);
        playerTurnText.setText(yourTurn);
        // The card is flipped through the adapter along with whatever view holder the RecyclerView
        // has. That is null for a card that is not laid out.
        gameAdapter.clickCardAtPosition(position, (GameAdapter.ViewHolder) gridRecyclerView.findViewHolderForAdapterPosition(position));
    }


    @Override
    public void gameOver(final boolean receivedChoice, View view) {
        // isWon is negated when it is put in the intent. Admin therefore gets a win when p1_score
        // ≥ p2_score, and the other device when p2_score ≥ p1_score. A 5 to 5 tie shows a win on
        // both devices.
        boolean isWon = false;
        String result = "";
        if (isAdmin) {
            isWon = p1_score < p2_score;
            result += " Your Score : " + p1_score + "\n" + p2 + " Score : " + p2_score;
        } else {
            isWon = p1_score > p2_score;
            result += " Your Score : " + p2_score + "\n" + p1 + " Score : " + p1_score;
        }
        // The tapped view is shared with the result screen under the name "resultTransition". A
        // last card flipped off screen has no view to share.
        ActivityOptionsCompat options = view == null ? ActivityOptionsCompat.makeBasic() : ActivityOptionsCompat
                .makeSceneTransitionAnimation(this, new Pair<View, String>(view, "resultTransition"));
        Intent intent = new Intent(this,ResultActivity.class);
        intent.putExtra(AppConstants.RESULT_DETAILS_DATA,result);
        intent.putExtra(AppConstants.RESULT_P1_NAME,p1);
        intent.putExtra(AppConstants.RESULT_P2_NAME,p2);
        intent.putExtra(AppConstants.ADMIN,isAdmin);
        intent.putExtra(AppConstants.RESULT_WON,!isWon);
        startActivity(intent,options.toBundle());
        // Finishing removes the finished board from the back stack.
        finish();
    }

    @Override
    public void postLeftGameMessage() {
        AlertDialog.Builder dialog = new AlertDialog
                .Builder(this)
                .setMessage("Opponent has left the game !")
                .setTitle("Bad News")
                .setIcon(R.drawable.card_drawable_neg)
                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(PlayGameActivity.this,MainActivity.class));
                        dialog.dismiss();
                        finish();
                    }
                });
        // The dialog is non-cancelable, so the only way out is OK, which goes back to
        // MainActivity.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void restartTheGame(DataPackage dp){
        // A restart driven by the presenter always starts from zero scores.
        needSavedScore = false;
        this.dp = dp;
        initializeGame();
        // Old card views are removed before the new layout manager and adapter are attached.
        gridRecyclerView.removeAllViews();
        gridRecyclerView.setHasFixedSize(true);
        gridRecyclerView.setLayoutManager(gridLayoutManager);
        gridRecyclerView.setAdapter(gameAdapter);
    }

    /**
     * Collects a new grid size through the same first-character parse as the setup dialog and
     * sends it with the unchanged names. The board is rebuilt only when restartTheGame is called.
     */
    public void restartGame(View view){
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.restart_setup);
        final RadioGroup radioGroup = dialog.findViewById(R.id.restart_radio_group);
        Button playBtn = dialog.findViewById(R.id.restart_play_button);
        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton radioButton = dialog.findViewById(radioGroup.getCheckedRadioButtonId());
                int grid_len = Integer.parseInt(String.valueOf(radioButton.getText().charAt(0)));
                playPresenter.sendRestartDetails(grid_len,p1,p2);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setMessage("Dou you really want to leave the game")
                .setTitle("Exit Game")
                .setIcon(R.drawable.card_drawable_neg)
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The presenter is told about the exit before this screen opens
                        // MainActivity and finishes.
                        playPresenter.leaveGame();
                        startActivity(new Intent(PlayGameActivity.this, MainActivity.class));
                        finish();
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();

    }
}
