/*
 * Binds one filter_item row per entry of the filter list passed in. Every row shows the same
 * thumbnail and a label numbered from 1, and a tap forwards the row position to
 * ImageEditingActivity.instance.applyGpuFilter. The filter objects are never read here; only the
 * list's size is used, to set the row count.
 */
package ph.talrolor.lovevideomaker.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import ph.talrolor.lovevideomaker.ImageEditingActivity;
import ph.talrolor.lovevideomaker.R;

// The list of preset filters; a tap applies the filter to the photo
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterHolder> {
    private final Context context;
    private final ArrayList<GPUImageFilter> filters;
    /**
     * Shared by every row; the adapter keeps the reference it was given and does not copy the
     * bitmap.
     */
    private final Bitmap thumbnail;

    public FilterAdapter(Context context, ArrayList<GPUImageFilter> filters, Bitmap thumbnail) {
        this.context = context;
        this.filters = filters;
        this.thumbnail = thumbnail;
    }

    public class FilterHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;

        FilterHolder(View view) {
            super(view);
            this.image = view.findViewById(R.id.ivFilter);
            this.name = view.findViewById(R.id.txtFilterName);
        }
    }

    @Override
    public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FilterHolder(LayoutInflater.from(this.context).inflate(R.layout.filter_item, parent, false));
    }

    @Override
    public void onBindViewHolder(FilterHolder holder, final int position) {
        // The thumbnail is shown as it is: rendering each filter on it needs OpenGL
        holder.image.setImageBitmap(this.thumbnail);
        // Labels count from 1, so position 0 shows "Filter 1" and position 4 shows "Filter 5".
        holder.name.setText("Filter " + (position + 1));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static instance is read at tap time, so the editing activity must have set
                // it before any row is tapped; position is the value captured when the row was
                // bound.
                ImageEditingActivity.instance.applyGpuFilter(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count follows the filter list, so applyGpuFilter only receives positions 0 to
        // size-1.
        return this.filters.size();
    }
}
