/*
 * Shows courses as selectable cards, where a count of 0 means unselected and any other count means
 * selected. bindCourse paints the card from that count and installs a click handler. The handler
 * flips the count between 0 and 1, repaints the card at once and, when the host is
 * RecomendACourseActivity, calls its advanceStep. The selection lives in the Progress objects, so
 * it survives rebinding and can be read back from the list. A card slides in when it first appears
 * further down the list, and resetAnimations starts that tracking over.
 */
package com.welralor.gmapp.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welralor.gmapp.R;
import com.welralor.gmapp.activitys.RecomendACourseActivity;
import com.welralor.gmapp.models.Progress;

import java.util.List;

public class RecommendCourseAdapter extends RecyclerView.Adapter {

    private List<Progress> courses;
    private Context context;
    /**
     * Highest position animated so far. The start value of -1 lets position 0 animate on its first
     * bind.
     */
    private int lastAnimatedPosition = -1;

    public RecommendCourseAdapter(Context context, List<Progress> courses) {
        this.context = context;
        this.courses = courses;
    }

    public class RecommendViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private View sideView;
        private LinearLayout contentLayout;
        private LinearLayout parentLayout;

        public RecommendViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.textViewTitle);
            sideView = view.findViewById(R.id.viewSide);
            contentLayout = (LinearLayout)view.findViewById(R.id.contentLayout);
            parentLayout = (LinearLayout)view.findViewById(R.id.parentLayout);
        }
    }

    @Override
    public int getItemCount() {
        return courses.size();
    }

    @Override
    public RecommendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }


    public RecommendViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_recommend_a_course, parent, false);

        return new RecommendViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds since createHolder builds only RecommendViewHolder.
        bindCourse((RecommendViewHolder)holder, position);
    }

    public void bindCourse(final RecommendViewHolder holder, final int position)
    {
        final Progress course = courses.get(position);
        holder.titleView.setText(course.getName());
            // Both branches set all three styles, so a reused card never keeps the look of its
            // previous state.
            if( course.getCount()==0 ) {
                holder.contentLayout.setBackground(context.getResources().getDrawable(R.drawable.recomend_default_bk));
                holder.titleView.setTextColor(context.getResources().getColor(R.color.colorRecomendTextViewNormal));
                holder.sideView.setBackgroundColor(context.getResources().getColor(R.color.colorViewNormal));
            } else {
                holder.contentLayout.setBackground(context.getResources().getDrawable(R.drawable.recomed_card_bk));
                holder.titleView.setTextColor(context.getResources().getColor(R.color.colorRecomendTextViewSelected));
                holder.sideView.setBackgroundColor(context.getResources().getColor(R.color.colorViewSelected));
            }

        animateItem(holder.itemView, position);

        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( course.getCount() == 0 ) {
                    // Any non-zero count reads as selected, so a tap turns a count of 3 into 0,
                    // and the next tap sets it to 1, not back to 3.
                    course.setCount(1);
                    holder.contentLayout.setBackground(context.getResources().getDrawable(R.drawable.recomed_card_bk));
                    holder.titleView.setTextColor(context.getResources().getColor(R.color.colorRecomendTextViewSelected));
                    holder.sideView.setBackgroundColor(context.getResources().getColor(R.color.colorViewSelected));
                } else {
                    course.setCount(0);
                    holder.contentLayout.setBackground(context.getResources().getDrawable(R.drawable.recomend_default_bk));
                    holder.titleView.setTextColor(context.getResources().getColor(R.color.colorRecomendTextViewNormal));
                    holder.sideView.setBackgroundColor(context.getResources().getColor(R.color.colorViewNormal));
                }

                // advanceStep runs on every tap, whether the tap selects or clears the card.
                if( context instanceof RecomendACourseActivity ) {
                    ((RecomendACourseActivity)context).advanceStep();
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so RecyclerView reuses a holder only for the same
        // position. onCreateViewHolder ignores the type and builds the same card every time.
        return position;
    }

    private void animateItem(View view, int position) {
        if( position > lastAnimatedPosition ) {
            view.startAnimation( AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left) );
            lastAnimatedPosition = position;
        }
    }

    public void resetAnimations() {
        // After this, binding any position animates again, starting from 0, until positions pass
        // the highest one bound.
        lastAnimatedPosition = -1;
    }
}
