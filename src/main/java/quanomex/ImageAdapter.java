/*
 * Binds a list of ImageItem to square thumbnail cells in a three-column grid and toggles selection
 * on tap. Selection lives in the static SelectionManager, whose toggleSelection also updates
 * AppUtils.selectedImageList, so every bind reads the current state. A tap that would exceed
 * AppUtils.maxImageCount only sets SelectionManager.limitReached. The optional ItemClickListener
 * is told about every tap, whether or not the selection changed.
 */
package quanomex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.MediaStoreSignature;

import java.io.File;
import java.util.List;

import quanomex.h.ImageItem;
import quanomex.h.SelectionManager;

import ph.talrolor.lovevideomaker.R;
import ph.talrolor.lovevideomaker.utils.AppUtils;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {
    /**
     * Kept by reference, so getItemCount always reflects the caller's list as it is now.
     */
    private final List<ImageItem> items;
    private final ItemClickListener listener;
    private final Context context;

    public ImageAdapter(Context context, List<ImageItem> items, ItemClickListener listener) {
        this.items = items;
        this.listener = listener;
        this.context=context;
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        public final View mask;
        public final View itemView;
        public final ImageView checked;
        public ImageView image;
        public ImageItem item;
        public FrameLayout frame;
        public TextView name;

        public ImageViewHolder(View view) {
            super(view);
            itemView = view;
            frame=itemView.findViewById(R.id.fram);
            image = itemView.findViewById(R.id.image_drawee);
            mask = itemView.findViewById(R.id.image_mask);
            checked = itemView.findViewById(R.id.image_checked);
            name = itemView.findViewById(R.id.image_name);
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder holder, final int position) {
        final ImageItem item = items.get(position);
        holder.item = item;

        // three columns, leaving room for the fast scroller
        int w=(AppUtils.getScreenWidth(context)-((int) context.getResources().getDimension(R.dimen.recyclerview_fast_scroller_width)+2))/3;
        // For a 1080 px screen and a 40 px scroller width: (1080 - 42) / 3 = 346 px per side, with
        // integer division dropping any remainder.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(w,w);
        holder.frame.setLayoutParams(params);

        // Loads at cell size. The file's last-modified time is part of the cache signature, so an
        // edited file gets a fresh thumbnail; File.lastModified returns 0 when the file cannot be
        // read.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .override(w, w)
                .signature(new MediaStoreSignature("", new File(item.path).lastModified(), 0))
                .placeholder(R.drawable.default_image)
                .error(R.drawable.error);
        Glide.with(context)
                .load(item.getContentUri())
                .apply(options)
                .into(holder.image);

        holder.name.setVisibility(View.GONE);
        holder.checked.setVisibility(View.VISIBLE);

        // Both branches set mask, icon and padding, because recycled holders keep the state of the
        // item they showed before.
        if (SelectionManager.isSelected(item.path)) {
            holder.mask.setVisibility(View.VISIBLE);
            holder.checked.setImageResource(R.drawable.image_selected);
            holder.image.setPadding(AppUtils.dpToPx(5), AppUtils.dpToPx(5), AppUtils.dpToPx(5), AppUtils.dpToPx(5));
        } else {
            holder.mask.setVisibility(View.GONE);
            holder.checked.setImageResource(R.drawable.image_unselected);
            holder.image.setPadding(AppUtils.dpToPx(0), AppUtils.dpToPx(0), AppUtils.dpToPx(0), AppUtils.dpToPx(0));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new selection is refused once selectedPaths holds maxImageCount entries;
                // deselecting an already selected path always goes through.
                if (!SelectionManager.isSelected(item.path)&& SelectionManager.selectedPaths.size()>=AppUtils.maxImageCount) {
                    SelectionManager.limitReached=true;
                }else {
                    SelectionManager.toggleSelection(item.path, item.id);
                    // Re-binds this cell so its mask, icon and padding show the new state.
                    notifyItemChanged(position);
                }
                
                if (listener != null) {
                    listener.onItemClick(holder.item);
                }
            }
        });

    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_image_item, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
