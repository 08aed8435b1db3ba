/*
 * Runs the Bluetooth RFCOMM link between two devices: discovery, a listening server side, an
 * outgoing client side, and a reader that posts each received string to the Handler as
 * MESSAGE_FROM_DEVICE. requestDevicesList starts listening and discovery, while requestConnect
 * stops further accepts and found-device reports and connects to the chosen device. Both sides end
 * in manageConnection, which starts the ConnectionThread the send methods write through. The
 * socket, the threads, the Handler and the run and terminateAccept flags are static, so every
 * instance shares one link.
 */
package elnetra.app.manish.elnetra.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

class BTManager {
    private static final String TAG="BTManager";
    boolean isConnected =false;
    final IntentFilter deviceFoundFilter=new IntentFilter(BluetoothDevice.ACTION_FOUND);
    static BTReceiver btReceiver;
    Context mContext;
    /**
     * Replaced by every constructor call, so messages from the threads go to the most recently
     * created ConnectionManager.
     */
    static Handler mHandler;
    static BluetoothAdapter btAdapter= BluetoothAdapter.getDefaultAdapter();
    /**
     * The listening side and the connecting side both use this UUID, so it has to match on the two
     * devices for a connection to form.
     */
    static final UUID uuid=UUID.fromString("4b32223a-b009-460c-9da1-06c585a935bc");
    static boolean terminateAccept;
    private static final String NAME="DEVICE";
    private static boolean run =true;
    static BluetoothSocket btSocket =null;
    BluetoothDevice btDevice;
    static AcceptThread acceptThread;
    static SenderThread senderThread;
    static ConnectionThread connectionThread;
    /**
     * Shared read buffer: each read posts only the bytes it got, up to 512, as one string, and
     * that string is what gets parsed as a package.
     */
    byte[] bytes=new byte[512];
    /**
     * The encoded connect request. ConnectionThread sends it as soon as the link opens, and it
     * stays null on a device that has only accepted, so nothing is sent there.
     */
    private String data;

    public BTManager(Context context,Handler handler) {
        mContext=context;
        mHandler=handler;


    }

    DataPackage dp;

    public void requestDevicesList() {
        // The accept thread is started only while acceptThread is null; later calls only register
        // a receiver and restart discovery.
        if(acceptThread==null){
            acceptThread=new AcceptThread();
            acceptThread.start();
        }
        // A new receiver is registered on each call; requestConnect and sendResponseMessage
        // unregister the one held in btReceiver.
        btReceiver=new BTReceiver();
        mContext.registerReceiver(btReceiver,deviceFoundFilter);
        btAdapter.startDiscovery();
    }

    public void requestConnect(BluetoothDevice   btDevice) {
        run=true;   //enable the listener thread to run
        terminateAccept=true; //to end if already any listen is running on client side
        if(btReceiver!=null) {
            mContext.unregisterReceiver(btReceiver);
            btReceiver=null;
        }
        this.btDevice=btDevice;
        dp=new DataPackage(AppConstants.REQUEST_CODE);
        data=dp.toString();
        // The first request creates and connects a socket on a new SenderThread. With a connection
        // already open the request goes over it; otherwise a fresh SenderThread replaces the old
        // one.
        if(senderThread==null) {
            senderThread= new SenderThread();
            senderThread.start();
        }
        else if(connectionThread!=null&&btSocket.isConnected())
            connectionThread.sendMessage(data);
        else {
            senderThread= new SenderThread();
            senderThread.start();
        }
    }


    public void sendResponseMessage(int response) {
        if(btReceiver!=null) {
            mContext.unregisterReceiver(btReceiver);
            btReceiver=null;
        }
        dp=new DataPackage(AppConstants.RESPONSE_CODE);
        dp.setArg1(response);
        // Needs an open connection: connectionThread is set only in manageConnection and cleared
        // by disconnectConnection.
        connectionThread.sendMessage(dp.toString());
    }

    public void sendDetails(DataPackage dp) {
        connectionThread.sendMessage(dp.toString());

    }

    public void sendIndex(int index) {
        dp=new DataPackage(AppConstants.CLICKED_CARD_CODE);
        dp.setArg1(index);
        connectionThread.sendMessage(dp.toString());

    }

    public void leftGameRequest() {
        dp=new DataPackage(AppConstants.LEFT_GAME_CODE);
        connectionThread.sendMessage(dp.toString());

    }

    /**
     * Closing the socket ends the blocked read, and clearing run ends the read loop. requestConnect
     * sets it again.
     */
    public void disconnectConnection(){
        run =false;
        try {
            if(btSocket!=null)
                btSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        connectionThread=null;
        senderThread=null;
    }

    private class BTReceiver extends BroadcastReceiver{
        BluetoothDevice bd;
        @Override
        public void onReceive(Context context, Intent intent) {
            if(BluetoothDevice.ACTION_FOUND.equals(intent.getAction())){
                Log.v(TAG,"Device found!!");
                bd= intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Message.obtain(mHandler, AppConstants.ADD_DEVICE_To_LIST,bd).sendToTarget();
            }

        }
    }

    private class SenderThread extends Thread{
        SenderThread(){
            try {
                // The socket is created in the constructor on the caller's thread, so a failure is
                // posted before start and run then finds btSocket null.
                btSocket = btDevice.createInsecureRfcommSocketToServiceRecord(uuid);
            } catch (IOException e) {
                Log.v(TAG,"sender thread exception e="+e.getMessage());
                dp=new DataPackage(AppConstants.RESPONSE_CODE);
                dp.setArg1(AppConstants.RESPONSE_UNABLE_TO_CONNECTED);
                Message.obtain(mHandler, AppConstants.MESSAGE_FROM_DEVICE, dp.toString()).sendToTarget();
                e.printStackTrace();
                btSocket = null;
            }
            Log.v(TAG,"sender thread btSocket is null:"+(btSocket==null));
        }
        @Override
        public void run() {
            // The constructor has already posted the failure when no socket could be created.
            if(btSocket==null)
                return;
            synchronized (btSocket) {
                // Discovery is cancelled before connecting so that the connect does not run
                // alongside an ongoing scan.
                btAdapter.cancelDiscovery();
                try {
                    if(btSocket!=null) {
                        // connect blocks until the peer accepts or it fails; a failure posts
                        // RESPONSE_UNABLE_TO_CONNECTED as a RESPONSE_CODE package, so the
                        // presenter handles it like a reply from the peer.
                        btSocket.connect();
                        manageConnection();
                    }
                } catch (IOException e) {
                    dp=new DataPackage(AppConstants.RESPONSE_CODE);
                    dp.setArg1(AppConstants.RESPONSE_UNABLE_TO_CONNECTED);
                    Message.obtain(mHandler, AppConstants.MESSAGE_FROM_DEVICE, dp.toString()).sendToTarget();
                    Log.v(TAG,"Unable to connect: "+e.getMessage());
                }
            }

        }
    }

    /**
     * synchronized because the accept thread and a SenderThread can both reach it; each call
     * replaces connectionThread with a reader on the current btSocket.
     */
    private synchronized void manageConnection(){
        connectionThread = new ConnectionThread(data);
        connectionThread.start();
        isConnected = true;
    }
    private class ConnectionThread extends Thread{
        InputStream inputStream;
        OutputStream outputStream;
        ConnectionThread(String s){
            try {
                inputStream=btSocket.getInputStream();
                outputStream=btSocket.getOutputStream();
                if(s!=null)// send the pending connect request, if any
                    sendMessage(s);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        @Override
        public void run() {
            // The loop keeps reading while run is true. A link that ends meanwhile reaches the
            // presenter as if the peer had left the game.
            while (run){
                try {
                    int count = inputStream.read(bytes);
                    // A negative count means the peer closed the stream; throwing sends it down
                    // the same path as a read error.
                    if(count<0)
                        throw new IOException("end of stream");
                    Message.obtain(mHandler, AppConstants.MESSAGE_FROM_DEVICE, new String(bytes, 0, count)).sendToTarget();
                } catch (IOException e) {
                    // When disconnectConnection has cleared run, the closed socket is a local
                    // choice and no left-game message is posted.
                    if(run) {
                        Message.obtain(mHandler, AppConstants.MESSAGE_FROM_DEVICE, new DataPackage(AppConstants.LEFT_GAME_CODE).toString()).sendToTarget();
                    }
                    break;
                }
            }

        }
        public void sendMessage(String message){
            try {
                // Writes run on the calling thread, not on the reader; a failure is only printed,
                // so the caller is not told the message was lost.
                outputStream.write(message.getBytes());
                outputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Acts as the server side. It keeps accepting until terminateAccept is set, which
     * requestConnect does, or until listening has failed. The flag is checked only between
     * accepts.
     */
    private class AcceptThread extends Thread{
        BluetoothServerSocket bss;
        AcceptThread() {
            try {
                bss = btAdapter.listenUsingInsecureRfcommWithServiceRecord(NAME,uuid);
            } catch (IOException e) {
                e.printStackTrace();
                bss=null;
            }
        }
        @Override
        public void run() {
            while (true){
                try {
                    if (!terminateAccept&&bss!=null) {
                        // accept blocks until a client connects. Afterwards the loop listens
                        // again, so a later accept replaces btSocket and connectionThread, and a
                        // failed accept is ignored before the next try.
                        btSocket = bss.accept();
                        manageConnection();
                    }
                    else
                        break;
                    }catch (IOException e){

                    }
    }}
    }



}
