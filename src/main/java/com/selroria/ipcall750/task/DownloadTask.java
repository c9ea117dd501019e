package com.selroria.ipcall750.task;

import com.selroria.ipcall750.util.Contract;
import com.selroria.ipcall750.util.Exceptions;
import com.selroria.ipcall750.util.UserTask;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the url given to execute(url) into a file; the result is the file, or null
 * when the download failed.
 */
public class DownloadTask extends UserTask<String, Void, File> {

    File mFile;

    public DownloadTask(File file) {
        Contract.require(file != null, "file == null");
        mFile = file;
    }

    @Override
    public File doInBackground(String... urls) {
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            conn = (HttpURLConnection) new URL(urls[0]).openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            in = conn.getInputStream();
            out = new FileOutputStream(mFile);
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return mFile;
        } catch (IOException e) {
            Exceptions.ignore(e);
            close(out);
            out = null;
            mFile.delete(); // no partial file
            return null;
        } finally {
            close(in);
            close(out);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                Exceptions.ignore(e);
            }
        }
    }
}
