/*
 * Lists content items as rows of name, duration and year. RecyclerView calls getItemCount,
 * onCreateViewHolder and onBindViewHolder, and the last two pass through to createHolder and
 * bindCourse. The list is kept by reference, so it must be non-null, and later changes to it show
 * only after the adapter is notified.
 */
package com.welralor.gmapp.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welralor.gmapp.R;
import com.welralor.gmapp.models.ContentItem;

import java.util.List;

public class CourseAdapter extends RecyclerView.Adapter<CourseAdapter.CourseViewHolder> {


    private List<ContentItem> courses;

    public class CourseViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView, durationView, yearView;

        public CourseViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.title);
            // The duration is shown in the view with id genre, so the layout ids and these field
            // names do not match.
            durationView = (TextView) view.findViewById(R.id.genre);
            yearView = (TextView) view.findViewById(R.id.year);
        }
    }

    public CourseAdapter(List<ContentItem> courses) {
        this.courses = courses;
    }

    @Override
    public int getItemCount() {
        return courses.size();
    }

    @Override
    public CourseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }


    public CourseViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.courses_list, parent, false);

        return new CourseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CourseViewHolder holder, int position) {
        bindCourse(holder, position);
    }

    public void bindCourse(CourseViewHolder holder, int position)
    {
        ContentItem course = courses.get(position);
        holder.titleView.setText(course.getName());
        // The duration is prefixed with a fixed label, so a duration of 3 is shown as
        // "CourseDuration: 3".
        holder.durationView.setText("CourseDuration: " + course.getDuration());
        holder.yearView.setText(course.getYear());
    }
}
