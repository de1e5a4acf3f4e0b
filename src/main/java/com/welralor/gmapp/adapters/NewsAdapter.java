/*
 * Shows news, newsletter and interview tip entries as cards with a title, description and an icon
 * chosen by the entry's type. Entries with a PDF address show Read more, and tapping the card
 * opens the PDF viewer screen with that address. A null entry is a loading placeholder:
 * getItemViewType marks it, onCreateViewHolder inflates the loading layout, and onBindViewHolder
 * routes by holder class. The context must be an Activity, because bindNews casts it for the
 * screen title and for the transition.
 */
package com.welralor.gmapp.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welralor.gmapp.R;
import com.welralor.gmapp.activitys.PDFViewerActivity;
import com.welralor.gmapp.models.InterviewTip;

import java.util.List;

public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * May be null, and getItemCount then reports no rows.
     */
    private List<InterviewTip> newsItems;

    private final int TYPE_NEWS = 0, TYPE_LOADING = 1;
    private Context context;

    public class NewsViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView, descriptionView, readMoreView;
        public ImageView thumbnailView;
        public CardView cardView;

        public NewsViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.txtName);
            descriptionView = (TextView) view.findViewById(R.id.txtNews);
            thumbnailView = (ImageView) view.findViewById(R.id.thumbnail);
            readMoreView = (TextView) view.findViewById(R.id.textViewReadMore);
            cardView = (CardView) view.findViewById(R.id.card_news);
        }
    }

    public NewsAdapter(Context context, List<InterviewTip> newsItems) {
        this.newsItems = newsItems;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return newsItems == null ? 0 : newsItems.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than TYPE_NEWS gets the loading layout.
        if( viewType == TYPE_NEWS ) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_news, parent, false);
            return new NewsViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_loading, parent, false);
            return new LoadingViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Routing by holder class, not by view type, means each bind method gets the holder type
        // it expects.
        if( holder instanceof NewsViewHolder ) {
            bindNews( (NewsViewHolder) holder, position );
        } else if( holder instanceof LoadingViewHolder ) {
            bindLoading( (LoadingViewHolder) holder, position );
        }
    }

    /**
     * Loading rows take no data, and the inflated progress bar is shown unchanged.
     */
    private void bindLoading(final LoadingViewHolder holder, int position) {

    }

    private void bindNews(final NewsViewHolder holder, final int position) {
        final InterviewTip newsTip = newsItems.get(position);
        // This cast throws ClassCastException on every bind if the adapter was given a context
        // that is not an Activity.
        String nameStr = ((Activity)context).getTitle().toString();
        holder.titleView.setText(newsTip.getTitle());
        holder.descriptionView.setText(newsTip.getDescription());
        // getType must be non-null. "news" sets the layout's own thumbnail again, as a recycled row
        // may show another icon, "newsletter" gets the mail icon, and any other type gets the
        // interview tips icon. The comparisons are exact and case-sensitive.
        if(!newsTip.getType().equals("news")) {
            if(newsTip.getType().equals("newsletter")) {
                holder.thumbnailView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_mail));
            }else {
                holder.thumbnailView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_interview_tips));
            }
        }else{
            holder.thumbnailView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_cat_whatshappening));
        }

        // getPdfUrl must be non-null. An empty address hides Read more and clears the listener a
        // recycled card may hold; any other value shows it and makes the whole card open the PDF
        // viewer.
        if(newsTip.getPdfUrl().equals("")) {
            holder.readMoreView.setVisibility(View.GONE);
            holder.cardView.setOnClickListener(null);
        }else{
            holder.readMoreView.setVisibility(View.VISIBLE);
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The entry is captured when the card is bound, so a tap opens the address
                    // this card shows even after the list changes.
                    Intent pdfIntent = new Intent(context, PDFViewerActivity.class);
                    // The address goes under the extra key pdfurl, which must match the key the
                    // viewer reads.
                    pdfIntent.putExtra("pdfurl", newsTip.getPdfUrl());
                    // overridePendingTransition takes effect only when called right after
                    // startActivity, so the viewer slides up while the list screen stays put.
                    // Nothing may be moved between these two calls.
                    context.startActivity(pdfIntent);
                    ((Activity)context).overridePendingTransition(R.anim.slide_up, R.anim.stay);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry selects the loading layout, and anything else a news card. A null list
        // never reaches here, since the count is then 0.
        return newsItems.get( position) == null ? TYPE_LOADING : TYPE_NEWS;
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;
        public LoadingViewHolder(View itemView) {
            super(itemView);

            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        }
    }
}
