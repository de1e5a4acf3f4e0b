/*
 * Lists offers as rows with title, location and year. RecyclerView's create and bind callbacks
 * only delegate to createHolder and bindOffer. getItemCount reads the list, which must be
 * non-null. The list is held by reference, so changes to it appear only after the adapter is
 * notified.
 */
package com.welralor.gmapp.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welralor.gmapp.R;
import com.welralor.gmapp.models.Offer;

import java.util.List;

public class OfferAdapter extends RecyclerView.Adapter<OfferAdapter.OfferViewHolder> {

    private List<Offer> offers;

    public class OfferViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView, yearView, locationView;

        public OfferViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.name);
            locationView = (TextView) view.findViewById(R.id.location);
            yearView = (TextView) view.findViewById(R.id.year);
        }
    }

    public OfferAdapter(List<Offer> offers) {
        this.offers = offers;
    }

    @Override
    public int getItemCount() {
        return offers.size();
    }

    @Override
    public OfferViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }


    public OfferViewHolder createHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds each row to the parent itself. The
        // parent is still passed so the row's layout params are resolved.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.offers_list, parent, false);

        return new OfferViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OfferViewHolder holder, int position) {
        bindOffer(holder, position);
    }

    public void bindOffer(OfferViewHolder holder, int position)
    {
        Offer offer = offers.get(position);
        // The title goes into the view found under id name.
        holder.nameView.setText(offer.getTitle());
        holder.locationView.setText(offer.getLocation());
        holder.yearView.setText(offer.getYear());
    }
}
