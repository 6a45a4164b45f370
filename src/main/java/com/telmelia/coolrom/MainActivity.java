/*
 * Prepares the installation folder and bundled files, builds the ROM list in code, then starts the
 * native part with this activity. A download click starts a worker thread that streams the URL
 * into roms/<pkgName> under the installation folder. As it goes, the worker updates the clicked
 * row's ROM object (sizes, progress, status). Each update is posted to the UI thread as a
 * single-item change, so the adapter rebinds just that row. A play click goes straight to
 * IxleVan.playGame.
 */
package com.telmelia.coolrom;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.ixlevan.IxleVan;
import com.telmelia.coolrom.downloader.ROM;
import com.telmelia.coolrom.view.ROMRecyclerViewAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The launcher: prepares the installation folder, shows the ROM list and hands itself to the
 * native part, which fills the list and runs the emulator.
 */
public class MainActivity extends Activity implements ROMRecyclerViewAdapter.OnClickListener {

    private ROMRecyclerViewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App app = App.getInstance();
        // The default is used only when no folder is set, so a folder chosen earlier is kept. The
        // folder must be settled before it is ensured and before the files are copied.
        if (app.getInstalationDIR() == null)
            app.setInstalationDIR(app.getDefaultInstallationDIR());
        app.ensureInstalationDir(app.getInstalationDIR());
        app.copyFiles();

        // Made in code: a RecyclerView in layout XML needs the library's own R class.
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ROMRecyclerViewAdapter(this);
        adapter.setOnClickListener(this);
        recyclerView.setAdapter(adapter);
        setContentView(recyclerView);

        IxleVan.start(this);
    }

    /**
     * Downloads on a worker thread into the file that the row checks. A failure removes the
     * partial file, so the row does not offer PLAY.
     */
    @Override
    public void onClickDownload(final int position, String title, final String url, String pkgName, String icon) {
        // The ROM and the target file are fixed here, on the UI thread. The worker writes into
        // this same ROM object, and the adapter reads it whenever the row is rebound.
        final ROM rom = adapter.getROM(position);
        // The path is plain concatenation, so the installation folder must end with a separator,
        // as the default "/MaMeArcadeHub/" does.
        final File file = new File(App.getInstance().getInstalationDIR() + "roms/" + pkgName);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    download(url, file, rom, position);
                    // Status 2 is set only when download returns without throwing, which is after
                    // both streams are closed.
                    rom.setStatus(2);
                } catch (IOException e) {
                    e.printStackTrace();
                    file.delete();
                    rom.setStatus(3);
                }
                // A single refresh covers both outcomes, so the row switches to PLAY or Failed.
                refresh(position);
            }
        }).start();
    }

    /**
     * Any IOException from connecting, reading, writing or closing reaches the caller, which
     * deletes the file and marks the ROM failed.
     */
    private void download(String url, File file, ROM rom, int position) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            InputStream in = connection.getInputStream();
            // getContentLength gives -1 when the server sends no length. The download still runs,
            // but the guard below then leaves the progress at 0.
            long total = connection.getContentLength();
            rom.setDownloadSize(total);
            rom.setDownloadedSize(0);
            rom.setProgress(0);
            // Status 1 and a refresh come before the first read, so the row shows its progress
            // view at once.
            rom.setStatus(1);
            refresh(position);

            // This creates roms/ when it is missing; without it, FileOutputStream would fail with
            // an IOException.
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[App.getInstance().BUFFER_SIZE];
                long done = 0;
                int count;
                // Each chunk triggers a refresh. For example, with a total of 100000 bytes, after
                // 25000 bytes the progress is 25000*100/100000 = 25.
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    done += count;
                    rom.setDownloadedSize(done);
                    if (total > 0)
                        rom.setProgress((int) (done * 100 / total));
                    refresh(position);
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Downloads call this from the worker thread, but notifyItemChanged must run on the main
     * thread, so the call is posted there.
     */
    private void refresh(final int position) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyItemChanged(position);
            }
        });
    }

    @Override
    public void onClickPlay() {
        IxleVan.playGame(this);
    }
}
