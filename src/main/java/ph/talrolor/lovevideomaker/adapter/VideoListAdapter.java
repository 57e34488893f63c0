/*
 * Fills one video_item row per VideoItem. Glide loads the item's content uri into the thumbnail,
 * the name is the last segment of item.path, and the length comes from
 * VideoPreviewActivity.formatTime. A tap starts VideoPreviewActivity for that item. The list
 * passed in is used as given and sets the row count.
 */
package ph.talrolor.lovevideomaker.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import ph.talrolor.lovevideomaker.R;
import ph.talrolor.lovevideomaker.VideoPreviewActivity;
import ph.talrolor.lovevideomaker.model.VideoItem;

/**
 * The saved videos of MyVideoListActivity: thumbnail, file name and length; a tap opens the preview.
 */
public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.Holder> {
    Context context;
    ArrayList<VideoItem> videos;

    public VideoListAdapter(Context context, ArrayList<VideoItem> videos) {
        this.context = context;
        this.videos = videos;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(this.context).inflate(R.layout.video_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Declared final so the click listener below opens the item bound here, not whatever the
        // holder shows later.
        final VideoItem item = this.videos.get(position);
        // Glide decodes a frame of the video for the thumbnail.
        Glide.with(this.context).load(item.getContentUri()).into(holder.thumbImage);
        // Shows the file name only; the directory part of the path is dropped.
        holder.nameText.setText(new File(item.path).getName());
        // The duration is narrowed to int before formatting, and the true flag is passed on to
        // formatTime unchanged.
        holder.durationText.setText(VideoPreviewActivity.formatTime((int) item.duration, true));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same extra StoryCreateActivity passes: the video's content uri.
                Intent intent = new Intent(VideoListAdapter.this.context, VideoPreviewActivity.class);
                // The extra holds the content uri as a string, not item.path, so the preview opens
                // the video through its uri.
                intent.putExtra("videopath", item.getContentUri().toString());
                VideoListAdapter.this.context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.videos.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        ImageView thumbImage;
        TextView nameText;
        TextView durationText;

        Holder(View view) {
            super(view);
            this.thumbImage = (ImageView) view.findViewById(R.id.imgThumb);
            this.nameText = (TextView) view.findViewById(R.id.txtVideoName);
            this.durationText = (TextView) view.findViewById(R.id.txtVideoDuration);
        }
    }
}
