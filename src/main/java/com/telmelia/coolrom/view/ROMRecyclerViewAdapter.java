/*
 * Backs a RecyclerView list of ROMs that has an endless-scroll footer and a download or play
 * button on each row. A null entry in roms stands for the loading footer: getItemViewType maps it
 * to VIEW_PROG, and onBindViewHolder leaves it unbound. showLoading appends that footer and asks
 * the listener for more data. The caller then calls dismissLoading, addItemMore with the new page,
 * and setMore(true) to allow the next load. Each row uses the file on disk and the ROM's status to
 * decide whether its button plays or downloads.
 */
package com.telmelia.coolrom.view;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.telmelia.coolrom.App;
import com.telmelia.coolrom.R;
import com.telmelia.coolrom.downloader.ROM;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ROMRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * onCreateViewHolder inflates an item row for VIEW_ITEM and a progress row for any other type.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;

    private ArrayList<ROM> roms;

    /**
     * Gate for showLoading: it starts true and showLoading sets it false. No further load fires
     * until setMore(true) opens it again.
     */
    private boolean isMoreLoading = true;
    private Context context;
    private OnClickListener onClickListener;
    private OnLoadMoreListener onLoadMoreListener;

    public ROMRecyclerViewAdapter(Context context) {
        this.context = context;
        this.roms = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_ITEM) {
            return new ROMViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rom, parent, false));
        } else {
            return new ProgressViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_progress, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ROMViewHolder) {
            ROM item = roms.get(position);
            ((ROMViewHolder) holder).bindData(item, position);
        }
    }

    @Override
    public int getItemCount() {
        return roms.size();
    }

    public ROM getROM(int position) {
        return roms.get(position);
    }

    public void setLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void setOnClickListener(OnClickListener listener) {
        this.onClickListener = listener;
    }

    /**
     * Replaces the whole list, which also drops any footer entry, and redraws every row.
     */
    public void addAll(List<ROM> romList) {
        roms.clear();
        roms.addAll(romList);
        notifyDataSetChanged();
    }

    /**
     * Appends a page. For example, with 10 rows and 5 new ROMs, rows 10 to 14 are reported
     * inserted. Call dismissLoading first, otherwise the footer sits before the new rows and a
     * later dismissLoading removes a real ROM.
     */
    public void addItemMore(List<ROM> romList) {
        int sizeInit = roms.size();
        roms.addAll(romList);
        notifyItemRangeInserted(sizeInit, romList.size());
    }

    public void setMore(boolean isMore) {
        this.isMoreLoading = isMore;
    }

    @Override
    public int getItemViewType(int position) {
        return roms.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    /**
     * Does nothing without a listener or while the gate is closed. The insertion and the listener
     * call are posted to a Handler on the current thread's looper, so they run after the current
     * message rather than inside it.
     */
    public void showLoading() {
        if (isMoreLoading && roms != null && onLoadMoreListener != null) {
            isMoreLoading = false;
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    roms.add(null);
                    notifyItemInserted(roms.size() - 1);
                    onLoadMoreListener.onLoadMore();
                }
            });
        }
    }

    /**
     * Removes the last entry whatever it is, so it must follow showLoading's footer. Example: 10
     * ROMs plus the footer give size 11; index 10 is removed, and with size now 10, position 10 is
     * reported removed.
     */
    public void dismissLoading() {
        if (roms != null && roms.size() > 0) {
            roms.remove(roms.size() - 1);
            notifyItemRemoved(roms.size());
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface OnClickListener {
        void onClickDownload(int position, String title, String url, String pkgName, String icon);

        void onClickPlay();
    }

    public class ROMViewHolder extends RecyclerView.ViewHolder {
        TextView tittleText, sizeText, statusText;
        ImageView imgThumbnail;
        RatingBar ratingBar;
        ProgressBar progressBar;
        Button btnDownload;

        public ROMViewHolder(View itemView) {
            super(itemView);
            tittleText = itemView.findViewById(R.id.tittleText);
            sizeText = itemView.findViewById(R.id.sizeText);
            statusText = itemView.findViewById(R.id.statusText);
            imgThumbnail = itemView.findViewById(R.id.imageThumb);
            ratingBar = itemView.findViewById(R.id.ratingBar);
            progressBar = itemView.findViewById(R.id.progressBar);
            btnDownload = itemView.findViewById(R.id.btnDownload);
        }

        /* Bind the data */
        void bindData(final ROM rom, final int position) {
            // setData to views here
            tittleText.setText(rom.getName());

            // The icon URL is built from the ROM id rather than its icon field. The image is
            // cropped to a circle, cached on disk, and shows a placeholder while loading.
            Glide.with(context)
                    .load("https://rom-icons.example/ico/" + rom.getId() + "_1.jpg")
                    .crossFade()
                    .bitmapTransform(new CircleTransform(context))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.progress_animation)
                    .into(imgThumbnail);

            // The stored size is multiplied by 1024 before formatting, so 2048 is passed on as
            // 2097152.
            sizeText.setText(App.getInstance().getFileSize(rom.getSize() * 1024L));
            ratingBar.setRating(rom.getScore());

            // status: 0 idle, 1 downloading, 2 finished, 3 failed
            switch (rom.getStatus()) {
                case 0:
                    progressBar.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(rom.getProgress());
                    statusText.setText(App.getInstance().getFileSize(rom.getDownloadedSize())
                            + "/" + App.getInstance().getFileSize(rom.getDownloadSize()));
                    break;
                case 2:
                    progressBar.setVisibility(View.VISIBLE);
                    statusText.setText("Completed");
                    break;
                case 3:
                    progressBar.setVisibility(View.VISIBLE);
                    statusText.setText("Failed");
                    break;
            }

            // A ROM shows as playable only when roms/ plus its package name resolves to an
            // existing file inside the roms directory and it is not downloading. A downloading ROM
            // keeps its progress display.
            final File romsDir = new File(App.getInstance().getInstalationDIR() + "roms/");
            final File file = new File(App.getInstance().getInstalationDIR() + "roms/" + rom.getPkgName());
            final boolean insideRomsDir = isInsideDir(romsDir, file);
            if (insideRomsDir && file.exists() && rom.getStatus() != 1) {
                btnDownload.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.lig_gamemgr_icon_down, 0, 0);
                btnDownload.setText("PLAY");
                progressBar.setVisibility(View.INVISIBLE);
                statusText.setVisibility(View.INVISIBLE);
            } else {
                btnDownload.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.lig_download_icon_nor, 0, 0);
                btnDownload.setText(App.getInstance().getFileSize(rom.getSize() * 1024L));
                statusText.setVisibility(View.VISIBLE);
            }
            btnDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A package name that leaves the roms directory, such as one starting with
                    // "../", makes the button do nothing.
                    if (!insideRomsDir) {
                        return;
                    }
                    if (file.exists()) {
                        // onClickPlay takes no arguments, so the ROM's name without its extension
                        // (for example "mario" from "mario.zip") and its button settings are
                        // stored on App just before the call.
                        App.getInstance().romName = rom.getPkgName().substring(0, rom.getPkgName().lastIndexOf('.'));
                        App.getInstance().bplusx = rom.getButtonX();
                        App.getInstance().buttonCount = rom.getButton();
                        onClickListener.onClickPlay();
                    } else if (rom.getStatus() != 2) {
                        onClickListener.onClickDownload(position,
                                rom.getName(),
                                rom.getUrl(),
                                rom.getPkgName(),
                                "https://rom-icons.example/ico/" + rom.getId() + "_1.jpg");
                    }
                }
            });
        }

        /**
         * Compares canonical paths, which resolve ".." and symbolic links. The file must start
         * with the directory path plus a separator, so a sibling such as roms2 does not count as
         * inside roms. An IOException while resolving gives false.
         */
        private boolean isInsideDir(File dir, File file) {
            try {
                String dirPath = dir.getCanonicalPath();
                String filePath = file.getCanonicalPath();
                return filePath.startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator);
            } catch (IOException e) {
                return false;
            }
        }
    }

    static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressViewHolder(View v) {
            super(v);
        }
    }
}
