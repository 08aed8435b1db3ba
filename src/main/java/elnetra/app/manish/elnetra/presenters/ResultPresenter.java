/*
 * Lets the result screen start a new round. restartGame deals a fresh package, posts it through a
 * ConnectionManager with SEND_DETAILS, and begins the game locally with that same package.
 * receiveGameDetails begins the game from a package passed in.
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

public class ResultPresenter implements IPresenter.IResultPresenter{
    Message mMessage;
    Context mContext;
    Handler mHandler;
    IViews.IResultView iResultView;

    public ResultPresenter(Context context){
        mContext=context;
        // Requires a Context that implements IViews.IResultView.
        iResultView=(IViews.IResultView)mContext;
        mHandler = new ConnectionManager(mContext,ResultPresenter.this);
    }

    @Override
    public void restartGame(int boardSize, String initiatorName, String receiverName, boolean saveScore) {
        Random r = new Random();
        // The active card falls in 0 to boardSize squared minus 1, for example 0..24 for size 5; a
        // size of 0 makes nextInt throw.
        int activeCardNumber = r.nextInt(boardSize*boardSize);

        int deck[]=AppUtils.getScoreArray(boardSize);

        // The fourth field is 1 when the scores are to be kept, else 0.
        DataPackage dp=new DataPackage(AppConstants.DETAIL_INFO_CODE, boardSize, activeCardNumber,(saveScore)?1:0, initiatorName, receiverName, deck);
        mMessage = Message.obtain(mHandler,AppConstants.SEND_DETAILS,dp);
        mMessage.sendToTarget();
        // Runs right after the message is queued, so the local game starts without waiting for the
        // handler.
        iResultView.beginGame(dp);
    }

    @Override
    public void receiveGameDetails(DataPackage dp) {
        iResultView.beginGame(dp);
    }
}
