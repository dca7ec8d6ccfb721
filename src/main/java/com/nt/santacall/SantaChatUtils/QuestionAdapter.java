/*
 * Turns a list of question strings into rows built from item_question. A tapped row's own text
 * goes to the owner's listener, so the owner does not have to index back into the list. The list
 * is held by reference, so the owner must notify the adapter after changing it.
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
 * The question list of the suggestions sheet. A tap reports the tapped question's text.
 */
public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.QuestionViewHolder> {

    /**
     * Receives the question text itself, where the category row's listener receives a position.
     */
    public interface OnQuestionClickListener {
        void onQuestionClick(String question);
    }

    private final ArrayList<String> questions;
    private final OnQuestionClickListener listener;

    public QuestionAdapter(ArrayList<String> questions, OnQuestionClickListener listener) {
        this.questions = questions;
        this.listener = listener;
    }

    @NonNull
    @Override
    public QuestionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_question, parent, false);
        return new QuestionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull QuestionViewHolder holder, int position) {
        String question = questions.get(position);
        holder.tvQuestion.setText(question);
        // The text is captured when the row is bound. Each rebind replaces the click listener, so
        // a recycled row reports the question it currently shows.
        holder.itemView.setOnClickListener(v -> listener.onQuestionClick(question));
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    /**
     * Finds the question TextView once per inflated row, and each bind reuses it.
     */
    public static class QuestionViewHolder extends RecyclerView.ViewHolder {
        TextView tvQuestion;

        public QuestionViewHolder(@NonNull View itemView) {
            super(itemView);
            tvQuestion = itemView.findViewById(R.id.tv_question);
        }
    }
}
