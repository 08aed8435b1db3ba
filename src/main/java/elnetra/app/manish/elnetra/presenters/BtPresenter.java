/*
 * Connects the Bluetooth-scanning screen to a ConnectionManager handler. Outgoing actions (listing
 * devices, connecting, answering a play request, sending game details, disconnecting) become
 * Message objects with AppConstants codes queued on that handler. Incoming results come through
 * the other IBtPresenter methods and pass straight to the view cast from the Context.
 */
package elnetra.app.manish.elnetra.presenters;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.Random;

import elnetra.app.manish.elnetra.manager.AppConstants;
import elnetra.app.manish.elnetra.manager.AppUtils;
import elnetra.app.manish.elnetra.manager.ConnectionManager;
import elnetra.app.manish.elnetra.manager.DataPackage;
import elnetra.app.manish.elnetra.views.IViews;

public class BtPresenter implements IPresenter.IBtPresenter {

    /**
     * Static, so each new BtPresenter replaces the handler that every instance posts to.
     */
    static Handler mHandler;
    Message mMessage;
    IViews.IBtView iBtView;
    Context mContext;

    public BtPresenter(Context context){
        mContext=context;
        // Throws ClassCastException unless the Context implements IViews.IBtView.
        iBtView=(IViews.IBtView)context;
        mHandler = new ConnectionManager(mContext,BtPresenter.this);
    }

    @Override
    public void requestDevicesList() {
        // message codes are handled by ConnectionManager
        mHandler.sendEmptyMessage(AppConstants.REQUEST_BLUETOOTH_DEVICES_LIST);
    }

    @Override
    public void connectToDevice(BluetoothDevice device) {
        // The device travels as the message's obj, and sendToTarget queues it on mHandler instead
        // of handling it now.
        mMessage = Message.obtain(mHandler, AppConstants.REQUEST_CONNECT_BLUETOOTH_DEVICE, device);
        mMessage.sendToTarget();
    }

    @Override
    public void receivedDetails(DataPackage dp) {
        iBtView.moveToGame(dp,false);
    }

    @Override
    public void addDeviceToList(BluetoothDevice device) {
        iBtView.updateBTCard(device);
    }

    @Override
    public void deviceResponse(int response) {
        iBtView.connectResponse(response);
    }

    @Override
    public void showRequestPopup() {
        iBtView.showRequestPopUp();
    }

    @Override
    public void sendPlayResponse(boolean response) {
        // The answer goes in arg1 as RESPONSE_OK or RESPONSE_NOT_WANNA_PLAY, and arg2 is unused
        // and set to 0.
        mMessage = Message.obtain(mHandler, AppConstants.RESPONSE_CONNECT_BLUETOOTH_DEVICE, (response)?AppConstants.RESPONSE_OK:AppConstants.RESPONSE_NOT_WANNA_PLAY, 0);
        mMessage.sendToTarget();
    }

    @Override
    public void sendDetails(int size, String initiatorName, String receiverName) {
        Random r = new Random();
        // Picks the active card in 0 to size*size-1, for example 0..15 for size 4; a size of 0
        // makes nextInt throw IllegalArgumentException.
        int activeCardNumber = r.nextInt(size*size);

        int deck[]=AppUtils.getScoreArray(size);

        DataPackage dp=new DataPackage(AppConstants.DETAIL_INFO_CODE, size, activeCardNumber,0, initiatorName, receiverName, deck);
        mMessage = Message.obtain(mHandler,AppConstants.SEND_DETAILS,dp);
        mMessage.sendToTarget();
        // The sending side opens the game with isOwner true, while receivedDetails opens it with
        // false.
        iBtView.moveToGame(dp,true);
    }

    @Override
    public void disconnectConn() {
        mHandler.sendEmptyMessage(AppConstants.REQUEST_DISCONNECT);
    }
}
