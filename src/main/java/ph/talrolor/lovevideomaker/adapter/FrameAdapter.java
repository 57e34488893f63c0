/*
 * Each frame_item row gets its image from the string at its position, which is parsed as a Uri and
 * loaded by Glide. The list passed in is the only state and sets the row count. The list index and
 * the number handed to setFrame are the same value.
 */
package ph.talrolor.lovevideomaker.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import ph.talrolor.lovevideomaker.R;
import ph.talrolor.lovevideomaker.SlideMakerActivity;

/**
 * The frame overlays of SlideMakerActivity's frame panel (asset uris); the first cell is the
 * "no frame" choice. A tap hands the position to SlideMakerActivity.setFrame.
 */
public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.Holder> {
    Context context;
    ArrayList<String> framePaths;

    public FrameAdapter(Context context, ArrayList<String> framePaths) {
        this.context = context;
        this.framePaths = framePaths;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.frame_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        Glide.with(this.context).load(Uri.parse(this.framePaths.get(position))).into(holder.frameImage);
        // Visibility is set both ways on every bind because holders are recycled. Otherwise a
        // holder that once showed position 0 would keep the label at another position.
        holder.noneText.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured when the row was bound.
                SlideMakerActivity.instance.setFrame(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.framePaths.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        ImageView frameImage;
        TextView noneText;

        Holder(View view) {
            super(view);
            this.frameImage = (ImageView) view.findViewById(R.id.imgFrame);
            this.noneText = (TextView) view.findViewById(R.id.txtNone);
        }
    }
}
