/*
 * Lists Bluetooth devices found during discovery and reports a tapped device to the hosting
 * screen. Devices are appended one at a time through addDeviceInList and removed together by
 * clearAll. Each row shows the name, or "Unknown", and the address, and a tap passes that device
 * to requestToConnect.
 */
package elnetra.app.manish.elnetra.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import elnetra.app.manish.elnetra.R;
import elnetra.app.manish.elnetra.views.IViews;

public class DevicesAdapter extends RecyclerView.Adapter<DevicesAdapter.ViewHolder> {
    Context mContext;
    String name;

    ArrayList<BluetoothDevice> deviceArrayList;
    IViews.IBtView btView;

    public DevicesAdapter(Context context){
        mContext=context;
        deviceArrayList=new ArrayList<>();
        // The context must implement IViews.IBtView, or this cast throws ClassCastException when
        // the adapter is built.
        btView=(IViews.IBtView) mContext;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(mContext).inflate(R.layout.device_card,parent,false);
        return  new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        BluetoothDevice mDevice=deviceArrayList.get(position);
        // A null or an empty name both display as "Unknown"; name is a field, so it holds only the
        // label of the last row bound.
        name=mDevice.getName()!=null&&!mDevice.getName().isEmpty()?mDevice.getName():"Unknown";
        holder.deviceName.setText(name);
        holder.deviceAddress.setText(mDevice.getAddress());
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the index fixed at bind time, so the device handed over is whatever
                // the list holds at that index when the card is tapped.
                btView.requestToConnect(deviceArrayList.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return deviceArrayList.size();
    }

    public void addDeviceInList(BluetoothDevice mDevice){
        // No check for an already listed device is made, so a device reported twice by discovery
        // shows up as two rows.
        deviceArrayList.add(mDevice);
        notifyItemInserted(deviceArrayList.size() - 1);
    }

    public void clearAll(){
        deviceArrayList.clear();
        notifyDataSetChanged();
    }


    public class ViewHolder extends RecyclerView.ViewHolder{
        CardView card;
        TextView deviceName,deviceAddress;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id._device_card);
            deviceName =itemView.findViewById(R.id._device_name);
            deviceAddress=itemView.findViewById(R.id._device_address);
        }
    }
}
