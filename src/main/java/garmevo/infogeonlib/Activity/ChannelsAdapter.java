/*
 * Turns a list of Channels into card rows showing image, name, module count and a completion bar,
 * and starts ChannelDetailsActivity with the row's chid, name and description when a card is
 * tapped. The list is kept by reference, so the caller's list is what each bind and the item count
 * read.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import garmevo.infogeonlib.ImageDownload.ImageLoader;
import garmevo.infogeonlib.POJO.Channels;
import garmevo.infogeonlib.R;

import java.util.List;

/**
 * Home's horizontal channel cards: image, name, module count and completion; a tap opens the
 * channel.
 */
public class ChannelsAdapter extends RecyclerView.Adapter<ChannelsAdapter.ViewHolder> {
    /**
     * Stored as given, not copied.
     */
    private final List<Channels> channels;
    private final Context context;

    public ChannelsAdapter(List<Channels> channels, Context context) {
        this.channels = channels;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.channels_adapter_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so the click listener below captures this row's own channel.
        final Channels channel = channels.get(position);
        holder.name.setText(channel.getChannel_name());
        // The module count is shown as text followed by " Modules".
        holder.modules.setText(channel.getChannel_modules() + " Modules");
        holder.percent.setText(channel.getChannel_percent() + "%");
        // channel_percent must be an integer string: "40" shows "40%" and sets the bar to 40.
        holder.progress.setProgress(Integer.parseInt(channel.getChannel_percent()));
        new ImageLoader(context, true).DisplayContentImage(channel.getChannel_image(), holder.image, 200, null);
        // The listener is set again on every bind, so a recycled card opens the channel now shown
        // on it rather than an earlier one.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ChannelDetailsActivity.class);
                intent.putExtra("chid", channel.getChid());
                intent.putExtra("channel_name", channel.getChannel_name());
                intent.putExtra("channel_desc", channel.getCh_desc());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    /**
     * Looks up the card's child views once when the card is inflated, so binding does not search
     * the view tree again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name, modules, percent;
        ProgressBar progress;

        ViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.channel_image);
            name = (TextView) view.findViewById(R.id.channel_name);
            modules = (TextView) view.findViewById(R.id.channel_modules);
            percent = (TextView) view.findViewById(R.id.channel_percent);
            progress = (ProgressBar) view.findViewById(R.id.channel_progress);
        }
    }
}
