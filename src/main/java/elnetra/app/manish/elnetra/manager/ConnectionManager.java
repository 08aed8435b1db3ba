/*
 * Handler between the presenters and BTManager: outgoing requests arrive by what code and are
 * forwarded to BTManager, and strings read from the link arrive as MESSAGE_FROM_DEVICE. Those
 * strings are decoded into a DataPackage and passed to the presenter this manager was built for.
 * Since BTManager's threads post here, the presenter calls run on this Handler's looper thread,
 * not on the Bluetooth threads.
 */
package elnetra.app.manish.elnetra.manager;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import elnetra.app.manish.elnetra.presenters.IPresenter;

public class ConnectionManager extends Handler {
    Context mContext;
    BTManager btManager;

    IPresenter.IBtPresenter mBTPresenter;
    IPresenter.IPlayPresenter mPlayPresenter;
    private IPresenter.IResultPresenter mResultPresenter;

    /**
     * Only one presenter field is set, by the first interface matched in the order Bt, Play,
     * Result; any other object leaves all three null, so incoming packages are dropped.
     */
    public <T> ConnectionManager(Context context,T presenter) {
        mContext=context;
        // Each manager has its own BTManager, but the Handler stored there is static, so this call
        // also redirects every incoming message to this manager.
        btManager=new BTManager(mContext,this);
        if(presenter instanceof IPresenter.IBtPresenter)
        mBTPresenter=(IPresenter.IBtPresenter)presenter;
        else if (presenter instanceof IPresenter.IPlayPresenter)
            mPlayPresenter=(IPresenter.IPlayPresenter)presenter;
        else if (presenter instanceof IPresenter.IResultPresenter)
            mResultPresenter=(IPresenter.IResultPresenter)presenter;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what){
            case AppConstants.REQUEST_BLUETOOTH_DEVICES_LIST:
                btManager.requestDevicesList();
                break;
            case AppConstants.REQUEST_CONNECT_BLUETOOTH_DEVICE:
                btManager.requestConnect((BluetoothDevice)msg.obj);
                break;
            case AppConstants.RESPONSE_CONNECT_BLUETOOTH_DEVICE:
                btManager.sendResponseMessage(msg.arg1);
                break;
            case AppConstants.SEND_DETAILS:
                btManager.sendDetails((DataPackage)msg.obj);
                break;
            case AppConstants.SEND_LEFT_GAME:
                btManager.leftGameRequest();
                break;
            case AppConstants.SEND_CARD_INDEX:
                btManager.sendIndex(msg.arg1);
                break;
            case AppConstants.MESSAGE_FROM_DEVICE:
                handleDeviceResponse((String)msg.obj);
                break;
            case AppConstants.REQUEST_DISCONNECT:
                btManager.disconnectConnection();
                break;
            case AppConstants.ADD_DEVICE_To_LIST:
                // Found devices are reported only to the device-list presenter.
                if(mBTPresenter!=null)
                mBTPresenter.addDeviceToList((BluetoothDevice)msg.obj);
                break;
        }
    }


    private void handleDeviceResponse(String text) {
        DataPackage dp=DataPackage.fromString(text);
        // Codes other than the five handled below are ignored.
        switch (dp.getCode()){
            case AppConstants.REQUEST_CODE:
                if(mBTPresenter!=null)
                mBTPresenter.showRequestPopup();
                break;
            case AppConstants.RESPONSE_CODE:
                if(mBTPresenter!=null)
                mBTPresenter.deviceResponse(dp.getArg1());
                break;
            // Details go to each presenter field that is set, and the constructor sets at most
            // one.
            case AppConstants.DETAIL_INFO_CODE:
                if(mPlayPresenter!=null)
                mPlayPresenter.receivedDetails(dp);
                if(mBTPresenter!=null)
                mBTPresenter.receivedDetails(dp);
                if (mResultPresenter!=null)
                    mResultPresenter.receiveGameDetails(dp);
                break;
            case AppConstants.CLICKED_CARD_CODE:
                if(mPlayPresenter!=null)
                mPlayPresenter.receivedIndex(dp.getArg1());
                break;
            // LEFT_GAME_CODE also arrives when the link breaks while run is still true, since the
            // reader posts it itself.
            case AppConstants.LEFT_GAME_CODE:
                if (mPlayPresenter!=null)
                    mPlayPresenter.leftGame();
                break;
        }
    }


}
