/*
 * Shows testimonials as cards with a name, the testimonial text and an avatar image loaded by
 * Glide. The adapter uses the raw RecyclerView.Adapter type, so onCreateViewHolder can return the
 * concrete holder while onBindViewHolder receives the base type and casts it. The list must be
 * non-null, and Glide's loads are tied to the constructor's context.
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
import com.welralor.gmapp.models.Testimonial;

import java.util.List;

public class TestimonialAdapter extends RecyclerView.Adapter {

    private List<Testimonial> testimonials;
    private Context context;

    public class TestimonialViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView, textView;
        public ImageView avatarView;

        public TestimonialViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.txtName);
            textView = (TextView) view.findViewById(R.id.txtTestimonial);
            avatarView = (ImageView) view.findViewById(R.id.thumbnail);
        }
    }

    public TestimonialAdapter(Context context, List<Testimonial> testimonials) {
        this.context = context;
        this.testimonials = testimonials;
    }

    @Override
    public int getItemCount() {
        return testimonials.size();
    }

    @Override
    public TestimonialViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }


    public TestimonialViewHolder createHolder(ViewGroup parent, int viewType) {
        // The card is inflated against the parent with attachToRoot false, leaving RecyclerView to
        // add it.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.testimonials_card, parent, false);

        return new TestimonialViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder only ever builds TestimonialViewHolder.
        bindTestimonial((TestimonialViewHolder)holder, position);
    }

    public void bindTestimonial(TestimonialViewHolder holder, int position)
    {
        Testimonial t = testimonials.get(position);
        holder.nameView.setText(t.getName());
        holder.textView.setText(t.getText());

        // Glide loads the avatar asynchronously and, on a recycled view, cancels a load still
        // pending for the previous testimonial.
        Glide.with(context)
                .load(t.getImage())
                .into(holder.avatarView);
    }
}
