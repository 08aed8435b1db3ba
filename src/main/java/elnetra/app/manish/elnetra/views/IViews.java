/*
 * Declares the callbacks each screen implements. The presenters cast their Context to IResultView,
 * IBtView or IGameView and call these methods to update the UI.
 */
package elnetra.app.manish.elnetra.views;

import android.bluetooth.BluetoothDevice;
import android.view.View;

import elnetra.app.manish.elnetra.manager.DataPackage;

public interface IViews {

    public interface IResultView{
        void beginGame(DataPackage dp);
    }

    public interface IBtView{
        void updateBTCard(final BluetoothDevice device);
        void connectResponse(int status);
        void requestToConnect(BluetoothDevice device);
        void showRequestPopUp();
        /**
         * The presenters pass isOwner true when this side built and sent the package, and false
         * when it received one.
         */
        void moveToGame(final DataPackage deck, final boolean isOwner);
    }

    public interface IGameView{
       void sendClickedCard(int position);
       void updateCardAtPosition(int position);
       void restartTheGame(DataPackage dp);
        void postLeftGameMessage();
        void gameOver(boolean b, View view);
    }
}
