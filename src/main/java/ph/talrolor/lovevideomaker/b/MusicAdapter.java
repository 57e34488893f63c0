/*
 * Rows come from the musicItems list, which updateList swaps out as a whole. The play control
 * hands the row's item to AddMusicActivity.instance.playMusic. The choose control writes the track
 * into the static AppUtils.musicPath and AppUtils.musicName, then calls finishWithResult, so both
 * statics are set before the activity finishes. The item is looked up once per bind and captured
 * by both listeners.
 */
package ph.talrolor.lovevideomaker.b;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ph.talrolor.lovevideomaker.AddMusicActivity;
import ph.talrolor.lovevideomaker.R;
import ph.talrolor.lovevideomaker.SlideMakerActivity;
import ph.talrolor.lovevideomaker.e.MusicItem;
import ph.talrolor.lovevideomaker.utils.AppUtils;

/**
 * The tracks of AddMusicActivity: name, length, a play control (preview) and a choose control.
 */
public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.Holder> {
    Context context;
    ArrayList<MusicItem> musicItems;

    public MusicAdapter(Context context, ArrayList<MusicItem> musicItems) {
        this.context = context;
        this.musicItems = musicItems;
    }

    /** Shows a new search result. */
    public void updateList(ArrayList<MusicItem> musicItems) {
        // The new list is kept as given, not copied. notifyDataSetChanged rebinds every row, since
        // the whole result may differ.
        this.musicItems = musicItems;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.music_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Declared final so both click listeners act on the item of this bind.
        final MusicItem item = this.musicItems.get(position);
        holder.nameText.setText(item.name);
        // mm:ss, e.g. 185000 ms gives "03:05".
        holder.durationText.setText(SlideMakerActivity.formatTime(item.duration, true));
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddMusicActivity.instance.playMusic(item);
            }
        });
        holder.chooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same choice of uri or path as AddMusicActivity.playMusic.
                if (item.fromMediaStore && Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    AppUtils.musicPath = item.getContentUri().toString();
                } else {
                    AppUtils.musicPath = item.path;
                }
                // The name is set on both branches, before the activity finishes.
                AppUtils.musicName = item.name;
                AddMusicActivity.instance.finishWithResult();
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.musicItems.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView durationText;
        Button playButton;
        Button chooseButton;

        Holder(View view) {
            super(view);
            this.nameText = (TextView) view.findViewById(R.id.txtMusicName);
            this.durationText = (TextView) view.findViewById(R.id.txtMusicDuration);
            this.playButton = (Button) view.findViewById(R.id.btnPlayMusic);
            this.chooseButton = (Button) view.findViewById(R.id.btnChooseMusic);
        }
    }
}
