/*
 * Binds a list of ChatMessage items to chat bubble rows and renders their text as markdown through
 * Markwon. User bubbles sit on the end side and all others on the start side. An assistant message
 * marked as typing shows a Lottie indicator instead of text. One flagged to animate is typed out
 * by the Typewriter only when it is the last item; everything else appears in full at once.
 * Positions that finished typing are kept in memory and in SharedPreferences so they are not typed
 * again. A scroll listener records user dragging, which the typing callbacks check before
 * auto-scrolling.
 */
package com.nt.santacall.SantaChatUtils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.nt.santacall.R;

import io.noties.markwon.Markwon;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SantaChatAdapter extends RecyclerView.Adapter<SantaChatAdapter.ChatViewHolder> {

    private static final String TAG = "ChatAdapterTAG";
    /**
     * Preferences file and key that hold the typed-out positions as a set of decimal strings.
     */
    private static final String PREF_NAME = "santaCallSharedPref";
    private static final String KEY_ANIMATED_POSITIONS = "animated_positions";

    Context context;
    private final List<ChatMessage> chatMessages;
    private final RecyclerView recyclerView;
    Markwon markwon;
    private final SharedPreferences sharedPreferences;
    /**
     * Keyed by adapter position, not by message, so whatever message sits at a recorded index is
     * shown without typing.
     */
    private final Set<Integer> animatedPositions;
    /**
     * True from the start of a drag until the list is idle again, so a fling after a drag still
     * counts. The scroll listener writes it and the posted typing callbacks read it, all on the
     * main thread.
     */
    private boolean isUserScrolling = false;

    public static final int typeWriterDelay = 5;

    public SantaChatAdapter(Context context, List<ChatMessage> chatMessages, RecyclerView recyclerView) {
        this.context = context;
        this.chatMessages = chatMessages;
        this.recyclerView = recyclerView;
        markwon = Markwon.create(context);
        sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        animatedPositions = loadAnimatedPositions();

        // Add scroll listener to detect user interaction
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // User started dragging - they're interacting
                    isUserScrolling = true;
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // User stopped scrolling
                    isUserScrolling = false;
                }
            }
        });
    }

    @NonNull
    @Override
    public ChatViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_chat_message, parent, false);
        return new ChatViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ChatViewHolder holder, int position) {
        ChatMessage message = chatMessages.get(position);

        // The role must be non-null because equals is called on it. The typing placeholder clears
        // the text so a rebind shows no stale message.
        if (message.getRole().equals("assistant") && message.isTyping()) {
            holder.textView.setText("");
            holder.typingIndicator.setVisibility(View.VISIBLE);
            holder.textView.setVisibility(View.GONE);
        } else {
            holder.typingIndicator.setVisibility(View.GONE);
            holder.textView.setVisibility(View.VISIBLE);

            // Type-out needs all four conditions: assistant role, the message's animate flag, no
            // earlier finish on this holder, and no record of this position in the persisted set.
            if (message.getRole().equals("assistant") &&
                    message.isShouldAnimate() &&
                    !holder.hasAnimated &&
                    !animatedPositions.contains(position)) {
                // Only the newest message is typed. An older one that never finished is shown
                // complete below, which also cancels any type-out still running in its holder.
                if (position == chatMessages.size() - 1) {
                    // A rebind while typing is already under way leaves the running animation and
                    // its listeners in place instead of restarting them.
                    if (!holder.textView.isAnimating()) {
                        holder.textView.setCharacterDelay(typeWriterDelay);
                        holder.textView.animateText(message.getContent());
                        holder.textView.setOnTypingListener(index -> {
                            // Runs on the list's message queue after each character. It scrolls
                            // only while the user is not dragging, the last item is at least
                            // partly visible and typing is still going.
                            recyclerView.post(() -> {
                                // Only auto-scroll if:
                                // 1. User is NOT actively scrolling/dragging
                                // 2. RecyclerView is at bottom (they haven't scrolled up)
                                if (!isUserScrolling && isRecyclerViewAtBottom() && holder.textView.isAnimating()) {
                                    LinearLayoutManager layoutManager =
                                            (LinearLayoutManager) recyclerView.getLayoutManager();
                                    if (layoutManager != null) {
                                        View lastChild = layoutManager.findViewByPosition(chatMessages.size() - 1);
                                        if (lastChild != null) {
                                            // Scrolls just enough to bring the last row's bottom
                                            // edge to the list's bottom. A bottom at 1900 px in a
                                            // 1800 px list scrolls by 100 px; zero or less means
                                            // the row already fits.
                                            int scrollAmount = lastChild.getBottom() - recyclerView.getHeight();
                                            if (scrollAmount > 0) {
                                                recyclerView.scrollBy(0, scrollAmount);
                                            }
                                        }
                                    }
                                }
                            });
                        });

                        holder.textView.setOnAnimationCompleteListener(() -> {
                            // Recorded in memory and in preferences, so neither this adapter nor a
                            // later one types this position again.
                            animatedPositions.add(position);
                            saveAnimatedPosition(position);
                            holder.hasAnimated = true;

                            // Final scroll to bottom if user hasn't interrupted
                            recyclerView.post(() -> {
                                if (!isUserScrolling && isRecyclerViewAtBottom()) {
                                    recyclerView.scrollToPosition(chatMessages.size() - 1);
                                }
                            });
                        });
                    }
                } else {
                    holder.textView.stopAnimation();
                    markwon.setMarkdown(holder.textView, message.getContent());
                    holder.hasAnimated = true;
                }
            } else {
                // Cancels any pending type-out left on a reused holder before markdown replaces
                // the text. The text is then complete, so long press may copy it.
                holder.textView.stopAnimation();
                markwon.setMarkdown(holder.textView, message.getContent());
                holder.hasAnimated = true;
            }
        }

        // The copy is offered only once the full text is shown, so a half-typed message is never
        // copied. Returning true consumes the long press either way. The Typewriter ignores
        // touches, so presses on the text reach this item view.
        holder.itemView.setOnLongClickListener(v -> {
            if (holder.hasAnimated) {
                ClipboardManager clipboard = (ClipboardManager)
                        holder.itemView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("message", holder.textView.getText());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(holder.itemView.getContext(), "Message copied", Toast.LENGTH_LONG).show();
            }
            return true;
        });

        // Constraints are cloned from the row itself, and the opposite side is cleared on each
        // bind so the bubble is anchored to one side only.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone((ConstraintLayout) holder.itemView);

        // Only the role "user" gets the end-aligned white-text bubble; any other role gets the
        // start-aligned assistant style.
        if (message.getRole().equals("user")) {
            holder.textView.setBackgroundResource(R.drawable.user_message_background);
            holder.textView.setTextColor(ContextCompat.getColor(context, R.color.white));
            constraintSet.clear(R.id.chat_message_text, ConstraintSet.START);
            constraintSet.connect(R.id.chat_message_text, ConstraintSet.END,
                    ConstraintSet.PARENT_ID, ConstraintSet.END);
            constraintSet.applyTo((ConstraintLayout) holder.itemView);
            holder.textView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        } else {
            holder.textView.setBackgroundResource(R.drawable.assistant_message_background);
            holder.textView.setTextColor(ContextCompat.getColor(context, R.color.black));
            constraintSet.clear(R.id.chat_message_text, ConstraintSet.END);
            constraintSet.connect(R.id.chat_message_text, ConstraintSet.START,
                    ConstraintSet.PARENT_ID, ConstraintSet.START);
            constraintSet.applyTo((ConstraintLayout) holder.itemView);
            holder.textView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        }
    }

    @Override
    public int getItemCount() {
        return chatMessages.size();
    }

    /**
     * findLastVisibleItemPosition counts partly visible rows, so this is true as soon as any part
     * of the last item shows. With an empty list both sides are -1, so it returns true.
     */
    public boolean isRecyclerViewAtBottom() {
        if (recyclerView.getLayoutManager() == null) {
            return false;
        }

        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        int totalItems = chatMessages.size();

        // Consider at bottom if showing last item (no threshold)
        return lastVisible == totalItems - 1;
    }

    /**
     * Each stored string goes through Integer.parseInt, so the key must hold only decimal
     * integers, as saveAnimatedPosition writes them.
     */
    private Set<Integer> loadAnimatedPositions() {
        Set<String> stringSet = sharedPreferences.getStringSet(KEY_ANIMATED_POSITIONS, new HashSet<>());
        Set<Integer> positions = new HashSet<>();
        if (stringSet != null) {
            for (String s : stringSet) {
                positions.add(Integer.parseInt(s));
            }
        }
        return positions;
    }

    private void saveAnimatedPosition(int position) {
        Set<String> stringSet = sharedPreferences.getStringSet(KEY_ANIMATED_POSITIONS, new HashSet<>());
        // A new set is built because the set returned by getStringSet must not be modified in
        // place; apply writes to disk asynchronously.
        Set<String> newSet = new HashSet<>(stringSet);
        newSet.add(String.valueOf(position));

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putStringSet(KEY_ANIMATED_POSITIONS, newSet);
        editor.apply();
    }

    /**
     * Clears both copies but does not notify the adapter, so rows already bound keep their current
     * display until they are rebound.
     */
    public void resetAnimatedPositions() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(KEY_ANIMATED_POSITIONS);
        editor.apply();
        animatedPositions.clear();
    }

    public static class ChatViewHolder extends RecyclerView.ViewHolder {
        Typewriter textView;
        public LottieAnimationView typingIndicator;
        /**
         * Set once the row shows its whole text (type-out finished or plain markdown) and never
         * reset to false in the shown code.
         */
        public boolean hasAnimated = false;

        public ChatViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.chat_message_text);
            typingIndicator = itemView.findViewById(R.id.typing_indicator);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Every position is its own view type, so a holder is recycled only for the same position, and
     * its hasAnimated flag in effect belongs to that position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
