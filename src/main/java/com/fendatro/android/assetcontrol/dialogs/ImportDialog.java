/*
 * Lists the files in the stand-alone manager's input tracking directory and lets the user pick
 * one, reporting the pick as a full path through OnImportListener. The list is built once in
 * onCreate, so files added later appear only when a new dialog is created. The dialog does not
 * dismiss itself after a pick, leaving that to the listener.
 */
package com.fendatro.android.assetcontrol.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.ListView;

import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.adapters.ImportFileAdapter;
import com.fendatro.android.assetcontrol.managers.StandAloneManager;

import java.io.File;
import java.util.ArrayList;

public class ImportDialog extends Dialog {
    private OnImportListener listener;

    public ImportDialog(Context context, OnImportListener listener) {
        super(context);
        if(getWindow() != null){
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().setDimAmount(0.5f);
        }
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_import);
        StandAloneManager manager = new StandAloneManager(getContext());

        String sourcePath = manager.getInputTrackingDirectoryPath();
        File f = new File(sourcePath);
        ArrayList<String> files = new ArrayList<>();
        File[] entries = f.listFiles();
        // listFiles() returns null when the directory is missing or unreadable
        if (entries != null)
            for (File file : entries)
                if (file.isFile())
                    files.add(file.getName());

        ListView lv_list = findViewById(R.id.import_list);
        ImportFileAdapter adapter = new ImportFileAdapter();
        lv_list.setAdapter(adapter);
        adapter.setList(files);
        lv_list.setOnItemClickListener((parent, view, position, id) -> {
            // The adapter holds bare file names, so each name is turned back into a full path by
            // the same manager that supplied the directory.
            String selectedFile = (String) adapter.getItem(position);
            String path = manager.getInputFileFullPath(selectedFile);
            listener.OnFileSelected(path);
        });
    }

    public interface OnImportListener {
        void OnFileSelected(String filePath);
    }
}
