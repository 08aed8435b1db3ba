/*
 * Drives the game screen with the same handler pattern. Card taps and restarts go out as Messages
 * to a ConnectionManager built for this presenter. Received indexes, details and left-game notices
 * go to the IGameView cast from the Context. sendRestartDetails builds a fresh deal, posts it, and
 * restarts the local board with the same package it posted.
 */
package elnetra.app.manish.elnetra.presenters;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.Random;

import elnetra.app.manish.elnetra.manager.AppConstants;
import elnetra.app.manish.elnetra.manager.AppUtils;
import elnetra.app.manish.elnetra.manager.ConnectionManager;
import elnetra.app.manish.elnetra.manager.DataPackage;
import elnetra.app.manish.elnetra.views.IViews;

public class PlayPresenter implements IPresenter.IPlayPresenter{

    private final Context mContext;
    private final IViews.IGameView iGameView;
    private final Handler mHandler;
    private Message mMessage;

    public PlayPresenter(Context context){
        mContext=context;
        mHandler=new ConnectionManager(mContext,PlayPresenter.this);
        // The Context must implement IViews.IGameView, or this cast throws.
        iGameView=(IViews.IGameView)mContext;
    }

    @Override
    public void receivedIndex(int pos) {
        iGameView.updateCardAtPosition(pos);
    }

    @Override
    public void sendClickedIndex(int position) {
        // The card position rides in arg1, and arg2 is unused.
        mMessage= Message.obtain(mHandler, AppConstants.SEND_CARD_INDEX,position,0);
        mMessage.sendToTarget();
    }

    @Override
    public void receivedDetails(DataPackage dp) {
        iGameView.restartTheGame(dp);
    }

    @Override
    public void sendRestartDetails(int currentBoardSize, String initiatorName, String receiverName) {
        Random r = new Random();
        // The active card index is in 0 to currentBoardSize squared minus 1, for example 0..8 for
        // a board of 3.
        int activeCardNumber = r.nextInt(currentBoardSize*currentBoardSize);

        int deck[]= AppUtils.getScoreArray(currentBoardSize);

        // The fourth field is fixed at 0 here, unlike ResultPresenter, which sets it from
        // saveScore.
        DataPackage dp=new DataPackage(AppConstants.DETAIL_INFO_CODE, currentBoardSize, activeCardNumber,0, initiatorName, receiverName, deck);
        mMessage = Message.obtain(mHandler, AppConstants.SEND_DETAILS,dp);
        mMessage.sendToTarget();
        iGameView.restartTheGame(dp);
    }

    @Override
    public void leftGame() {
        iGameView.postLeftGameMessage();
    }

    @Override
    public void leaveGame() {
        mHandler.sendEmptyMessage(AppConstants.SEND_LEFT_GAME);
    }
}
