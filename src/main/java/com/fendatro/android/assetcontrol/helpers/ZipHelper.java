/*
 * Packs the given files into one ZIP archive at pathZip. Each file becomes one entry named by its
 * file name alone, so directory paths are dropped. Returns false if any file cannot be read or the
 * archive cannot be written; the archive may then be left partial.
 */
package com.fendatro.android.assetcontrol.helpers;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipHelper {

    /**
     * Sets the size of the copy buffer and of each input file's buffered reader, in bytes.
     */
    private static int BUFFER_SIZE = 6 * 1024;

    /**
     * Returns false when an input file cannot be read or the archive cannot be written.
     */
    public static boolean zip(File[] files, String pathZip)
    {
        byte data[] = new byte[BUFFER_SIZE];

        // Closing the ZipOutputStream at the end of this block finishes the archive; each input
        // file is closed after its own entry is written.
        try(ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(pathZip)))){
            for (File file : files) {
                try (FileInputStream fi = new FileInputStream(file)) {
                    try (BufferedInputStream origin = new BufferedInputStream(fi, BUFFER_SIZE)) {
                        // Two files with the same name in different folders give a duplicate
                        // entry, which ZipOutputStream rejects with a ZipException; that lands in
                        // the IOException handler and the method returns false.
                        ZipEntry entry = new ZipEntry(file.getName());
                        out.putNextEntry(entry);
                        int count;

                        while ((count = origin.read(data, 0, BUFFER_SIZE)) != -1) {
                            out.write(data, 0, count);
                        }
                    }
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
