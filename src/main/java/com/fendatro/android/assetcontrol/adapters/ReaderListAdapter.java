/*
 * Lists connectable reader devices in an ArrayAdapter, each row showing name and address on a
 * checkable line. A row is checked and its detail block shown only when that device reports itself
 * connected and the app-wide Application.CONNECTED_PORT is set to something other than
 * "ManagementPort". When both hold, model, serial and the shared debug text fill the detail fields
 * if they are present.
 */
package com.fendatro.android.assetcontrol.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.core.Application;
import com.fendatro.android.assetcontrol.devices.ConnectableDevice;

import java.util.ArrayList;

public class ReaderListAdapter extends ArrayAdapter<ConnectableDevice> {
    private final Context context;
    private final ArrayList<ConnectableDevice> readersList;
    private final int resourceId;

    // Constructor
    public ReaderListAdapter(Context context, int textViewResourceId, ArrayList<ConnectableDevice> readersList) {
        super(context, textViewResourceId, readersList);
        this.context = context;
        this.readersList = readersList;
        // The id passed as textViewResourceId is the whole row layout that getView inflates.
        this.resourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ConnectableDevice reader = readersList.get(position);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Reused rows skip inflation and keep their earlier texts until they are overwritten
            // below.
            convertView = inflater.inflate(resourceId, null);
        }

        // Setting check text
        CheckedTextView checkedTextView = convertView.findViewById(R.id.reader_checkedtextview);
        checkedTextView.setText(reader.getName() + "\n" + reader.getAddress());

        // Details are shown only for the connected reader
        LinearLayout linearLayout = convertView.findViewById(R.id.reader_detail);
        // Both conditions must hold. A connected device while the port is null or equals
        // "ManagementPort" is shown unchecked with details hidden.
        if (reader.isConnected() && Application.CONNECTED_PORT != null && !Application.CONNECTED_PORT.equals("ManagementPort")) {
            checkedTextView.setChecked(true);
            linearLayout.setVisibility(View.VISIBLE);
            //Device info: model, serial, debug info
            if (reader.getModel() != null) {
                TextView tv_model = convertView.findViewById(R.id.tv_model);
                tv_model.setText(reader.getModel());
            }
            if (reader.getSerial() != null) {
                TextView tv_serial = convertView.findViewById(R.id.tv_serial);
                tv_serial.setText(reader.getSerial());
            }
            if (Application.DEVICE_INFO_DEBUG != null) {
                TextView tv_debug = convertView.findViewById(R.id.text_device_debug_info);
                tv_debug.setText(Application.DEVICE_INFO_DEBUG);
            }
        } else {
            // The unchecked state is set explicitly because the row may be reused from a checked
            // one.
            linearLayout.setVisibility(View.GONE);
            checkedTextView.setChecked(false);
        }

        return convertView;
    }
}
