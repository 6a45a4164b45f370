/*
 * Tests the ROM list adapter on a RecyclerView laid out by hand. They cover the row texts for each
 * status, which clicks reach download or play, rebinding a recycled holder, the loading footer
 * with load-more and appended items, and CircleTransform's crop. layout, row and text are public
 * and static so that MainActivityTest can reuse them.
 */
package com.telmelia.coolrom.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.telmelia.coolrom.App;
import com.telmelia.coolrom.R;
import com.telmelia.coolrom.downloader.ROM;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ROMRecyclerViewAdapterTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final App app = App.getInstance();
    /**
     * The adapter is built with the App as context, with no activity.
     */
    private final ROMRecyclerViewAdapter adapter = new ROMRecyclerViewAdapter(app);
    /**
     * The click listener records each call as a string, so the exact sequence of calls can be
     * asserted.
     */
    private final List<String> clicks = new ArrayList<>();

    /** Measures and lays out a list the way a tall screen would. */
    public static void layout(View view) {
        // The size is fixed at 480x2000 so that a layout pass creates holders for all six rows.
        // Without layout, findViewHolderForAdapterPosition finds none.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 2000);
    }

    public static View row(RecyclerView list, int position) {
        // Layout runs on every call because new or changed items get holders only after a fresh
        // layout pass.
        layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Each ROM is 1024 of 4096 bytes downloaded, with a feed size of 2048 that shows as "2 MB".
     */
    private static ROM rom(String pkgName, int status) {
        ROM rom = new ROM();
        rom.setName(pkgName);
        rom.setSize(2048);
        rom.setPkgName(pkgName);
        rom.setStatus(status);
        rom.setDownloadedSize(1024);
        rom.setDownloadSize(4096);
        return rom;
    }

    private RecyclerView list(ROM... roms) {
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        list.setAdapter(adapter);
        adapter.setOnClickListener(new ROMRecyclerViewAdapter.OnClickListener() {
            @Override
            public void onClickDownload(int position, String title, String url, String pkgName, String icon) {
                clicks.add("download " + position + " " + pkgName);
            }

            @Override
            public void onClickPlay() {
                // Reading app.romName shows what the adapter set before calling onClickPlay.
                clicks.add("play " + app.romName);
            }
        });
        adapter.addAll(Arrays.asList(roms));
        return list;
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsShowSizeStatusAndPlayOnlyForAFileInsideRoms() throws Exception {
        // The installation folder is the temp root with a trailing "/", so the adapter looks in
        // roms/ under it.
        app.setInstalationDIR(folder.getRoot() + "/");
        new File(folder.getRoot(), "roms").mkdirs();
        new File(folder.getRoot(), "roms/ready.zip").createNewFile();
        // This file sits beside roms/, where "../outside.zip" resolves from inside roms/.
        new File(folder.getRoot(), "outside.zip").createNewFile();
        RecyclerView list = list(rom("a.zip", 0), rom("b.zip", 1), rom("c.zip", 2), rom("d.zip", 3),
                rom("ready.zip", 0), rom("../outside.zip", 0));

        assertEquals("2 MB", text(row(list, 0), R.id.sizeText));
        assertNotNull(((ImageView) row(list, 0).findViewById(R.id.imageThumb)).getDrawable());
        // With status 0 and no file, the button offers the download by size.
        assertEquals("2 MB", text(row(list, 0), R.id.btnDownload));
        // Status 1 shows downloaded/total: 1024/4096 as "1 KB/4 KB".
        assertEquals("1 KB/4 KB", text(row(list, 1), R.id.statusText));
        assertEquals("Completed", text(row(list, 2), R.id.statusText));
        assertEquals("Failed", text(row(list, 3), R.id.statusText));
        // ready.zip exists in roms/, so the row shows PLAY even though its status is 0.
        assertEquals("PLAY", text(row(list, 4), R.id.btnDownload));
        // "../outside.zip" names an existing file, but one outside roms/, so the row still shows
        // the size.
        assertEquals("2 MB", text(row(list, 5), R.id.btnDownload));

        row(list, 0).findViewById(R.id.btnDownload).performClick();
        row(list, 2).findViewById(R.id.btnDownload).performClick();
        row(list, 4).findViewById(R.id.btnDownload).performClick();
        row(list, 5).findViewById(R.id.btnDownload).performClick();
        // Four clicks give two records: row 0 downloads, and row 4 plays with the ".zip" dropped
        // from its name. Rows 2 and 5 report nothing.
        assertEquals(Arrays.asList("download 0 a.zip", "play ready"), clicks);

        // A row that showed PLAY, recycled for a failed ROM, shows its status again.
        RecyclerView.ViewHolder recycled = adapter.createViewHolder(list, adapter.getItemViewType(4));
        // createViewHolder makes a holder outside the list's pool, so two binds can be run on it
        // in sequence.
        adapter.bindViewHolder(recycled, 4);
        adapter.bindViewHolder(recycled, 3);
        assertEquals(View.VISIBLE, recycled.itemView.findViewById(R.id.statusText).getVisibility());
        assertEquals("Failed", text(recycled.itemView, R.id.statusText));
    }

    @Test
    public void loadMoreFooterIsShownOnceUntilRearmed() {
        RecyclerView list = list(rom("a.zip", 0));
        final int[] loads = {0};
        adapter.setLoadMoreListener(new ROMRecyclerViewAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loads[0]++;
            }
        });

        // The second call while the footer is showing does nothing. Idling is needed because
        // onLoadMore runs on the main looper.
        adapter.showLoading();
        adapter.showLoading();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, loads[0]);
        // The footer counts as an item, and getROM returns null for its position.
        assertEquals(2, adapter.getItemCount());
        assertNull(adapter.getROM(1));
        // The footer row is the ProgressBar itself.
        assertTrue(row(list, 1) instanceof ProgressBar);

        // The observer is registered after the footer is dismissed, so only addItemMore's events
        // are recorded.
        adapter.dismissLoading();
        final List<String> events = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                events.add("inserted " + positionStart + " " + itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                events.add("changed " + positionStart + " " + itemCount);
            }
        });
        adapter.addItemMore(Arrays.asList(rom("b.zip", 0), rom("c.zip", 0)));
        // The two ROMs arrive as one insert at position 1, with no change event.
        assertEquals(Arrays.asList("inserted 1 2"), events);
        assertEquals("b.zip", text(row(list, 1), R.id.tittleText));

        // setMore(true) rearms the footer: three ROMs plus the footer give four items and a second
        // load.
        adapter.setMore(true);
        adapter.showLoading();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, loads[0]);
        assertEquals(4, adapter.getItemCount());
    }

    @Test
    public void circleTransformCropsTheCentreSquare() {
        Bitmap icon = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        // The requested 40x20 is not used; the shorter side, 20, sets both output dimensions.
        Bitmap round = new CircleTransform(app).transform(new BitmapPoolAdapter(), icon, 40, 20);
        assertEquals(20, round.getWidth());
        assertEquals(20, round.getHeight());
    }
}
