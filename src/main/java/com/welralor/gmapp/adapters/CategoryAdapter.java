/*
 * Shows a list of menu items as category cards, each one line of title text with an icon to its
 * left. RecyclerView's create and bind callbacks only hand off to createHolder and bindCategory.
 * getItemCount reads the list, which must be non-null and is held by reference.
 */
package com.welralor.gmapp.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welralor.gmapp.R;
import com.welralor.gmapp.models.MenuItem2;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    private List<MenuItem2> categories;
    private Context context;

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public CategoryViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.textViewCategory);
        }
    }

    public CategoryAdapter(List<MenuItem2> categories, Context context) {
        this.categories = categories;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }


    public CategoryViewHolder createHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false resolves the card's layout params from the
        // parent while leaving RecyclerView to add the card itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_categories, parent, false);

        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        bindCategory(holder, position);
    }

    public void bindCategory(CategoryViewHolder holder, int position)
    {
        MenuItem2 cat = categories.get(position);
        holder.titleView.setText(cat.getTitle());
        // With nulls for the other sides this is the Drawable overload, so the icon from getIcon
        // sits left of the text at its intrinsic size.
        holder.titleView.setCompoundDrawablesWithIntrinsicBounds(cat.getIcon(), null, null, null);
    }
}
