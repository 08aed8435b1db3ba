/*
 * Shows the outcome of a finished round and lets the player start another with the same names.
 * onCreate reads the win flag, score text, names and admin flag from the intent, and onStart picks
 * the image and headline from the win flag. replayGame collects a grid size and a keep-scores
 * choice and passes them to ResultPresenter. beginGame then starts a new PlayGameActivity with the
 * package it receives.
 */
package elnetra.app.manish.elnetra;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import elnetra.app.manish.elnetra.manager.AppConstants;
import elnetra.app.manish.elnetra.manager.DataPackage;
import elnetra.app.manish.elnetra.presenters.IPresenter;
import elnetra.app.manish.elnetra.presenters.ResultPresenter;
import elnetra.app.manish.elnetra.views.IViews;

public class ResultActivity extends Activity implements IViews.IResultView{

    ImageView imageView;
    TextView result;
    TextView result_details;
    IPresenter.IResultPresenter iResultPresenter;
    boolean won;
    private String result_data;
    String p1,p2;
    boolean isAdmin;
    boolean saveScore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        imageView = findViewById(R.id.result_icon);
        result = findViewById(R.id.result);
        result_details = findViewById(R.id.score_text);
        Intent intent = getIntent();
        // A missing extra defaults to false, so the losing screen is shown.
        won = intent.getBooleanExtra(AppConstants.RESULT_WON,false);
        result_data = intent.getStringExtra(AppConstants.RESULT_DETAILS_DATA);
        p1 = intent.getStringExtra(AppConstants.RESULT_P1_NAME);
        p2 = intent.getStringExtra(AppConstants.RESULT_P2_NAME);
        isAdmin = intent.getBooleanExtra(AppConstants.ADMIN, false);
        iResultPresenter = new ResultPresenter(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The view updates happen in onStart, so they run again each time the activity returns to
        // the foreground.
        if(won){
            imageView.setImageResource(R.drawable.smile);
            result.setText("YOU WON !");
        }
        else{
            imageView.setImageResource(R.drawable.dead);
            result.setText("YOU LOSE !");
        }
        result_details.setText(result_data);
    }


    public void replayGame(View v){
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.restart_setup);
        final RadioGroup radioGroup = dialog.findViewById(R.id.restart_radio_group);
        Button playBtn = dialog.findViewById(R.id.restart_play_button);
        final CheckBox saveScoreBox = dialog.findViewById(R.id.restart_checkbox);
        // The keep-scores box is made visible only here. PlayGameActivity uses the same restart
        // layout without this call.
        saveScoreBox.setVisibility(View.VISIBLE);
        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton radioButton = dialog.findViewById(radioGroup.getCheckedRadioButtonId());
                // The grid size is the first character of the checked label, so a button must be
                // checked.
                int grid_len = Integer.parseInt(String.valueOf(radioButton.getText().charAt(0)));
                saveScore = saveScoreBox.isChecked();
                iResultPresenter.restartGame(grid_len,p1,p2,saveScore);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void beginGame(DataPackage dp){
        Intent intent = new Intent(this,PlayGameActivity.class);
        intent.putExtra(AppConstants.DETAILS_DATA,dp);
        intent.putExtra(AppConstants.ADMIN, isAdmin);
        // Scores are kept only when arg3 is exactly 1. Any other value, such as 0, makes the next
        // game reset them.
        intent.putExtra(AppConstants.SAVED_SCORE, (dp.getArg3()==1));
        startActivity(intent);
        // Finishing removes the result screen from the back stack.
        finish();
    }

}
