/*
 * Renders progress items as cards with a title and a thumbnail image loaded by Glide. createHolder
 * inflates a card and finds its four views, and bindCourseCard fills one for a position. The two
 * RecyclerView callbacks only delegate to these. Glide's loads are tied to the context given to
 * the constructor, and the list must be non-null.
 */
package com.welralor.gmapp.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welralor.gmapp.R;
import com.welralor.gmapp.models.ProgressItem;

import java.util.List;

public class CourseCardAdapter extends RecyclerView.Adapter<CourseCardAdapter.CourseCardViewHolder> {

    private List<ProgressItem> courseCards;
    private Context context;

    public class CourseCardViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView, countView;
        public ImageView thumbnailView, overflowView;

        public CourseCardViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.title);
            countView = (TextView) view.findViewById(R.id.count);
            thumbnailView = (ImageView) view.findViewById(R.id.thumbnail);
            overflowView = (ImageView) view.findViewById(R.id.overflow);
        }
    }

    public CourseCardAdapter(Context context, List<ProgressItem> courseCards) {
        this.context = context;
        this.courseCards = courseCards;
    }

    @Override
    public int getItemCount() {
        return courseCards.size();
    }

    @Override
    public CourseCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }


    public CourseCardViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.courses_card, parent, false);

        return new CourseCardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CourseCardViewHolder holder, int position) {
        bindCourseCard(holder, position);
    }

    public void bindCourseCard(CourseCardViewHolder holder, int position)
    {
        ProgressItem item = courseCards.get(position);
        holder.titleView.setText(item.getName());
        // The count text is cleared on every bind, so a recycled card never keeps text from an
        // earlier item.
        holder.countView.setText("");
        // Calling into on a recycled ImageView makes Glide drop any load still pending for that
        // view, so an older item's image cannot land on this card.
        Glide.with(context).load(item.getImageRes()).into(holder.thumbnailView);
    }
}
