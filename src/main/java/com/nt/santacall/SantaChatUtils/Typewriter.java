/*
 * Text view that reveals a string one character at a time. A Runnable on a Handler re-posts itself
 * every mDelay milliseconds and renders each growing prefix as markdown with Markwon. animateText
 * starts or restarts the run, and stopAnimation cancels it and shows the whole text. Optional
 * listeners hear each step and the end. Touches are not handled, so they pass to the parent view.
 */
package com.nt.santacall.SantaChatUtils;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

import io.noties.markwon.Markwon;

public class Typewriter extends AppCompatTextView {
    public interface OnTypingListener {
        void onTyping(int index);
    }

    public interface OnAnimationCompleteListener {
        void onAnimationComplete();
    }

    private CharSequence mText;
    private int mIndex;
    /**
     * Default of 25 ms per character when setCharacterDelay is not called.
     */
    private long mDelay = 25;
    private OnTypingListener typingListener;
    private OnAnimationCompleteListener animationCompleteListener;
    private boolean isAnimating = false;
    private Markwon markwon;

    private final Handler mHandler = new Handler();
    private final Runnable characterAdder = new Runnable() {
        @Override
        public void run() {
            // mIndex runs from 0 to the text length inclusive. For "Hi" the prefixes are "", "H"
            // and "Hi", and the fourth run finishes. onTyping receives the index after the
            // increment, one more than the characters shown.
            if (mIndex <= mText.length()) {
                String partialText = mText.subSequence(0, mIndex++).toString();
                markwon.setMarkdown(Typewriter.this, partialText);
                if (typingListener != null) {
                    typingListener.onTyping(mIndex);
                }
                mHandler.postDelayed(characterAdder, mDelay);

            } else {
                isAnimating = false;
                if (animationCompleteListener != null) {
                    animationCompleteListener.onAnimationComplete();
                }
            }
        }
    };

    public Typewriter(Context context) {
        super(context);
        init(context);
    }

    public Typewriter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        markwon = Markwon.create(context);
    }

    public void animateText(CharSequence text) {
        mText = text;
        mIndex = 0;
        isAnimating = true;
        setText("");
        // Removing pending callbacks first stops an earlier run from interleaving with this one.
        mHandler.removeCallbacks(characterAdder);
        mHandler.post(characterAdder);
    }

    public void setCharacterDelay(long millis) {
        mDelay = millis;
    }

    public void setOnTypingListener(OnTypingListener listener) {
        this.typingListener = listener;
    }

    public boolean isAnimating() {
        return isAnimating;
    }

    public void stopAnimation() {
        isAnimating = false;
        mHandler.removeCallbacks(characterAdder);
        // Plain setText shows the raw text, not markdown, and the completion listener is not
        // called; the adapter renders the markdown right after stopping.
        setText(mText);
    }

    public void setOnAnimationCompleteListener(OnAnimationCompleteListener listener) {
        this.animationCompleteListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
