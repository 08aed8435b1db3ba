/*
 * Shared constants: Handler message codes for the Bluetooth layer, response values carried in
 * arg1, codes marking packages sent between devices, and string keys.
 */
package elnetra.app.manish.elnetra.manager;

public interface AppConstants {
    int REQUEST_BLUETOOTH_DEVICES_LIST =1;

    int REQUEST_CONNECT_BLUETOOTH_DEVICE =2;

    int RESPONSE_CONNECT_BLUETOOTH_DEVICE =3;

    /**
     * These response values travel in arg1, not in what, so they can share numbers with the codes
     * above.
     */
    int RESPONSE_NOT_WANNA_PLAY =0;

    int RESPONSE_OK =1;

    int RESPONSE_UNABLE_TO_CONNECTED =2;

    int SEND_DETAILS=4;

    int SEND_CARD_INDEX=5;

    int MESSAGE_FROM_DEVICE=6;

    int REQUEST_DISCONNECT=7;

    int ADD_DEVICE_To_LIST=8;

    int SEND_LEFT_GAME =9;

    String ADMIN="areyouadmin";

    String DETAILS_DATA="intent_data";

    /**
     * Codes 101 to 105 mark the kind of DataPackage sent over the link and are read back in
     * ConnectionManager.
     */
    int REQUEST_CODE=101;

    int RESPONSE_CODE=102;

    int DETAIL_INFO_CODE=103;

    int CLICKED_CARD_CODE=104;

    int LEFT_GAME_CODE=105;

    String RESULT_DETAILS_DATA="result_data";

    String RESULT_P1_NAME="player1";

    String RESULT_P2_NAME="player2";

    String RESULT_WON="result_won";

    String SAVED_SCORE ="need_saved_score";


}
