/*
 * Fills one font_item row per asset path. The label is the file name without its last extension,
 * drawn in a Typeface loaded from that asset, and a tap passes the row position to
 * ImageEditingActivity.instance.changeFont. The only state is the path list passed in, which sets
 * the row count.
 */
package ph.talrolor.lovevideomaker.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

import ph.talrolor.lovevideomaker.ImageEditingActivity;
import ph.talrolor.lovevideomaker.R;

// The fonts of assets/font, each row written in its font; a tap sets the text font
public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontHolder> {
    private final Context context;
    private final ArrayList<String> fontPaths;

    public FontAdapter(Context context, ArrayList<String> fontPaths) {
        this.context = context;
        this.fontPaths = fontPaths;
    }

    public class FontHolder extends RecyclerView.ViewHolder {
        TextView name;

        FontHolder(View view) {
            super(view);
            this.name = view.findViewById(R.id.txtFont);
        }
    }

    @Override
    public FontHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FontHolder(LayoutInflater.from(this.context).inflate(R.layout.font_item, parent, false));
    }

    @Override
    public void onBindViewHolder(FontHolder holder, final int position) {
        // The label drops only the part after the last dot, so "a.b.ttf" shows as "a.b" and a name
        // with no dot stays unchanged.
        String path = this.fontPaths.get(position);
        // "font/gigi.ttf" is shown as "gigi"
        holder.name.setText(new File(path).getName().replaceFirst("\\.[^.]*$", ""));
        // A new Typeface is created from assets on every bind, including rebinds of recycled rows.
        // The path must be relative to the assets root.
        holder.name.setTypeface(Typeface.createFromAsset(this.context.getAssets(), path));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured at bind time.
                ImageEditingActivity.instance.changeFont(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.fontPaths.size();
    }
}
