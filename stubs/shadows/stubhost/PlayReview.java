package stubhost;

import android.content.Context;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.review.testing.FakeReviewManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the Play Store's in-app review service (no Play Store here): ReviewManagerFactory hands on
 * to the review package's own FakeReviewManager, whose review flow completes.
 */
@Implements(ReviewManagerFactory.class)
public class PlayReview {

    @Implementation
    public static ReviewManager create(Context context) {
        return new FakeReviewManager(context);
    }
}
