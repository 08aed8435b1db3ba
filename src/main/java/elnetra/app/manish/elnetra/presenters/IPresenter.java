/*
 * Declares the presenter contract for each screen: main, result, Bluetooth scanning and game. Each
 * contract mixes outgoing requests, which a presenter posts to its connection handler, with
 * incoming callbacks, which it forwards to the matching IViews interface.
 */
package elnetra.app.manish.elnetra.presenters;

import android.bluetooth.BluetoothDevice;

import elnetra.app.manish.elnetra.manager.DataPackage;

public interface IPresenter {
    //main activity window
    public interface IMainPresenter{

    }

    public interface IResultPresenter{
        /**
         * Implementations send saveScore as 1 or 0 in the package's fourth field.
         */
        void restartGame(int boardSize, String initiatorName, String receiverName, boolean saveScore);
        void receiveGameDetails(DataPackage dp);
    }

    //bt scanning window
    public interface IBtPresenter{
        void requestDevicesList();
        void connectToDevice(BluetoothDevice device);
        void receivedDetails(DataPackage dp);
        void addDeviceToList(BluetoothDevice device);
        void deviceResponse(int response);
        void showRequestPopup();
        void sendPlayResponse(boolean response);
        /**
         * Implementations pick a random active card below boardSize squared, so boardSize must be
         * positive.
         */
        void sendDetails(int boardSize, String initiatorName, String receiverName);
        void disconnectConn();
    }

    //game window
    public interface IPlayPresenter{
        void receivedIndex(int pos);
        void sendClickedIndex(int position);
        void receivedDetails(DataPackage dp);
        void sendRestartDetails(int currentBoardSize, String userName, String opponentName);
        /**
         * In PlayPresenter, leftGame shows the left-game message on the view, while leaveGame
         * sends SEND_LEFT_GAME to the handler.
         */
        void leftGame();
        void leaveGame();
    }

}
