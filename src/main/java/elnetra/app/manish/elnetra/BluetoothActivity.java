/*
 * Lets the player find a nearby Bluetooth device, connect to it and agree on a game before handing
 * over to PlayGameActivity. The activity is the view side of a presenter. It forwards user actions
 * (refresh, connect, accept or decline, game details) to BtPresenter. The presenter calls back
 * into the IBtView methods to add found devices, report the connect result, ask about an incoming
 * request or start the game. Bluetooth must be on before devices are listed: refreshList asks for
 * it with request code 10, and onActivityResult resumes the listing once the user agrees.
 */
package elnetra.app.manish.elnetra;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import elnetra.app.manish.elnetra.adapter.DevicesAdapter;
import elnetra.app.manish.elnetra.manager.AppConstants;
import elnetra.app.manish.elnetra.manager.DataPackage;
import elnetra.app.manish.elnetra.presenters.BtPresenter;
import elnetra.app.manish.elnetra.presenters.IPresenter;
import elnetra.app.manish.elnetra.views.IViews;

public class BluetoothActivity extends AppCompatActivity implements IViews.IBtView {

    BluetoothAdapter btAdapter;
    RecyclerView deviceRecycler;
    DevicesAdapter devicesAdapter;
    IPresenter.IBtPresenter btPresenter;
    /**
     * Shown while a connection attempt runs. It is made non-cancelable in onStart, so only the
     * cancel in connectResponse closes it.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth);
        btAdapter = BluetoothAdapter.getDefaultAdapter();
        deviceRecycler = findViewById(R.id.device_recycler);
        devicesAdapter = new DevicesAdapter(this);
        progressDialog = new ProgressDialog(this);
        // The presenter is given this activity as its view, so its callbacks arrive in the IBtView
        // methods below.
        btPresenter = new BtPresenter(this);

    }

    @Override
    protected void onStart() {
        super.onStart();
        progressDialog.setMessage("Trying to connect...");
        progressDialog.setCancelable(false);
        deviceRecycler.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        deviceRecycler.setHasFixedSize(true);
        deviceRecycler.setAdapter(devicesAdapter);
        // Runs on every start, so coming back to this screen empties the list and asks again for
        // enabling or discoverability.
        refreshList(null);
    }

    @Override
    public void updateBTCard(BluetoothDevice bluetoothDevice){
        // Appends one device to the list; refreshList empties the list before each new listing.
        devicesAdapter.addDeviceInList(bluetoothDevice);
    }

    @Override
    public void connectResponse(int response){
        // The progress dialog is closed first for every response, including values the switch does
        // not handle.
        if(progressDialog != null && progressDialog.isShowing()) progressDialog.cancel();
        switch (response){
            // connected: ask for grid size and player names
            case AppConstants.RESPONSE_OK:{
                final Dialog dialog = new Dialog(this);
                dialog.setContentView(R.layout.play_setup);
                final RadioGroup radioGroup = dialog.findViewById(R.id.radio_group);
                final EditText player1 = dialog.findViewById(R.id.player1);
                final EditText player2 = dialog.findViewById(R.id.player2);
                Button playBtn = dialog.findViewById(R.id.play_button);
                playBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RadioButton radioButton = dialog.findViewById(radioGroup.getCheckedRadioButtonId());
                        // The grid size is the first character of the checked button's label, so a
                        // label starting with 4 gives 4. Only one digit is read, and a button must
                        // be checked for findViewById to return a view here.
                        int grid_len = Integer.parseInt(String.valueOf(radioButton.getText().charAt(0)));
                        String p1 = player1.getText().toString();
                        String p2 = player2.getText().toString();
                        // Both names must be 1 to 10 characters long; otherwise only a toast is
                        // shown and the dialog stays open for another try.
                        if(p1.isEmpty() || p2.isEmpty() || p1.length()>10 || p2.length()>10)
                            Toast.makeText(BluetoothActivity.this, "Player name is empty or too long!!", Toast.LENGTH_SHORT).show();
                        else {
                            btPresenter.sendDetails(grid_len,p1,p2);
                            // The dialog is dismissed only after the details have gone to the
                            // presenter.
                            dialog.dismiss();
                        }
                    }
                });
                dialog.show();
            }
            break;
            // connection failed
            case AppConstants.RESPONSE_UNABLE_TO_CONNECTED:{
                Toast.makeText(this, "Unable to Connect !!", Toast.LENGTH_SHORT).show();
            }
            break;
            // opponent declined
            case AppConstants.RESPONSE_NOT_WANNA_PLAY:{
                // The connection is dropped before the user is told the opponent declined.
                btPresenter.disconnectConn();
                Toast.makeText(this, "Opponent don't wanna play !", Toast.LENGTH_SHORT).show();
            }
            break;
        }

    }

    @Override
    public void requestToConnect(BluetoothDevice device) {
        // Connecting is tried only while Bluetooth is on; otherwise refreshList runs, which clears
        // the list and asks the user to enable it.
        if(btAdapter.isEnabled()) {
            progressDialog.show();
            btPresenter.connectToDevice(device);
        }
        else{
            Toast.makeText(this, "Enable Bluetooth First !!", Toast.LENGTH_SHORT).show();
            refreshList(null);
        }
    }

    @Override
    public void showRequestPopUp() {
        // Asks whether to accept an incoming game. The dialog is non-cancelable, so the user must
        // press YES or NO, and that choice is sent to the presenter.
        AlertDialog.Builder alertDialog = new AlertDialog
                .Builder(this)
                .setTitle("Connection Request!!")
                .setMessage("Do you want to play with him ?");
        alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                btPresenter.sendPlayResponse(true);
            }
        })
        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                btPresenter.sendPlayResponse(false);
            }
        });
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    @Override
    public void moveToGame(final DataPackage deck, final boolean isAdmin){
        // The game details and whether this device is admin travel as extras. Finishing here takes
        // this screen off the back stack.
        Intent intent = new Intent(this,PlayGameActivity.class);
        intent.putExtra(AppConstants.DETAILS_DATA,deck);
        intent.putExtra(AppConstants.ADMIN,isAdmin);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10 is the request code used by startActivityForResult in refreshList. If the user
        // refuses, nothing is requested and the list stays empty until the next refresh.
        if(requestCode == 10){
            if(resultCode == RESULT_OK){
                btPresenter.requestDevicesList();
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
                // The device stays discoverable for 300 seconds.
                intent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
                startActivity(intent);
            }
        }
    }

    /**
     * Takes a View so it can serve as a click handler. The argument is never read, which is why
     * onStart and requestToConnect pass null.
     */
    public void refreshList(View v) {
        devicesAdapter.clearAll();
        if(!btAdapter.isEnabled()){
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intent,10);
        }
        else {
            // With Bluetooth already on, discoverability is requested on every refresh and the
            // device list is asked for straight away.
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            intent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
            startActivity(intent);
            btPresenter.requestDevicesList();
        }
    }
}
