/*
 * Turns a list of Category objects into rows built from item_category, each showing the category's
 * name. Taps go to a listener supplied by the owner, which gets only the row's position and looks
 * the category up in the list it passed in. The list is held by reference, so changes the owner
 * makes to it show only once the adapter is notified.
 */
package com.nt.santacall.SantaChatUtils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nt.santacall.R;

import java.util.ArrayList;

/**
 * The category row of the suggestions sheet. A tap reports the tapped category's position.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    /**
     * The owner of the sheet implements this. It receives an index into the same categories list,
     * not the Category itself.
     */
    public interface OnCategoryClickListener {
        void onCategoryClick(int position);
    }

    private final ArrayList<Category> categories;
    private final OnCategoryClickListener listener;

    public CategoryAdapter(ArrayList<Category> categories, OnCategoryClickListener listener) {
        this.categories = categories;
        this.listener = listener;
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_category, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        holder.tvCategoryName.setText(categories.get(position).getName());
        // The position is read from the holder at tap time instead of reusing the bound position,
        // so the index stays correct after rows shift. During a pending layout change it can be
        // RecyclerView.NO_POSITION.
        holder.itemView.setOnClickListener(v -> listener.onCategoryClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * Looks up the name TextView once per inflated row, so each bind reuses it instead of
     * searching the row's views again.
     */
    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView tvCategoryName;

        public CategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            tvCategoryName = itemView.findViewById(R.id.tv_categoryName);
        }
    }
}
