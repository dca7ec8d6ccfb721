/*
 * Runs a chat screen where the user's question is sent, along with recent history and stored
 * profile fields, as a multipart POST to a chat endpoint, and the reply fills a placeholder row in
 * the list. Users who have not purchased spend one stored chat credit per message, shown in an
 * animated counter, and get a credit dialog when none are left; purchased users skip credits and
 * the banner. The chatMessages list is shared with the adapter: the send path appends the user
 * message and a typing placeholder, and the HTTP callback later changes that placeholder on the UI
 * thread. A bottom sheet of preset question categories fills the input field, while onResume and
 * onPause show and tear down the banner and keyboard.
 */
package com.nt.santacall.SantaChatUtils;

import static com.nt.santacall.IronSourceUtils.IronSourceAds.getChatCredit;
import static com.nt.santacall.IronSourceUtils.IronSourceAds.getUniqueID;
import static com.nt.santacall.IronSourceUtils.IronSourceAds.getUsedCredits;
import static com.nt.santacall.IronSourceUtils.IronSourceAds.getUserAge;
import static com.nt.santacall.IronSourceUtils.IronSourceAds.getUserCity;
import static com.nt.santacall.IronSourceUtils.IronSourceAds.getUserGender;
import static com.nt.santacall.IronSourceUtils.IronSourceAds.getUserInterests;
import static com.nt.santacall.IronSourceUtils.IronSourceAds.getUserName;
import static com.nt.santacall.IronSourceUtils.IronSourceAds.isPurchased;
import static com.nt.santacall.IronSourceUtils.IronSourceAds.setChatCredit;
import static com.nt.santacall.IronSourceUtils.IronSourceAds.setUsedCredits;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nt.santacall.BaseActivity;
import com.nt.santacall.FirebaseConstants;
import com.nt.santacall.IronSourceUtils.IronSourceAds;
import com.nt.santacall.Purchase;
import com.nt.santacall.R;
import com.nt.santacall.SantaChatUtils.DatabaseUtils.ChatDatabase;
import com.nt.santacall.SantaHomeActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SantaChatActivity extends BaseActivity implements IronSourceAds.IronSourceAdCallback {
    private static final String TAG = "SantaChatActivityTAG";
    /**
     * Read once when the class loads, from the system property santacall.chat.url; if the property
     * is unset, the default literal is used.
     */
    private static final String API_URL = System.getProperty("santacall.chat.url", "https://chat-api.example/chat");
    /**
     * Character budget for one request's history, summed over message contents (roles are not
     * counted), in getTrimmedMessageListForApi.
     */
    private static final int MAX_CHAR_LIMIT = 8000;

    private RecyclerView rvChatList;
    private SantaChatAdapter santaChatAdapter;
    /**
     * The same list object is handed to SantaChatAdapter, so any add, remove or in-place change
     * here must be followed by a notify call for the screen to update.
     */
    private final List<ChatMessage> chatMessages = new ArrayList<>();
    private final Gson gson = new Gson();
    private EditText etUserMessage;
    private Button btnSendChat;
    private OkHttpClient client;
    private TextView btnSuggestions;
    RoundedImageView btnEditProfile;
    private ImageView ivSuggestionPlus;
    /**
     * Static, so getInstance and onCreate both write it; the last one to run decides which
     * context's editor is held.
     */
    private static SharedPreferences.Editor editor;
    private static SharedPreferences sharedPreferences;
    private LinearLayout llBannerIronSourceChat;

    /**
     * Set in onCreate and cleared in onDestroy only when it still points at the activity being
     * destroyed.
     */
    private static SantaChatActivity instance;
    private IronSourceAds ironSourceAdsInstance;

    /**
     * Returns the stored instance; when none is stored, it constructs one under a lock on
     * SantaHomeActivity.class and points the static preferences at the same file onCreate opens,
     * using the given context. The null check is repeated inside the lock so that two threads
     * racing past the first check create only one instance.
     */
    public static SantaChatActivity getInstance(Context context) {
        if (instance == null){
            synchronized (SantaHomeActivity.class){
                if (instance == null) {
                    instance = new SantaChatActivity();
                    sharedPreferences = context.getSharedPreferences("santaCallSharedPref", Context.MODE_PRIVATE);
                    editor = sharedPreferences.edit();
                 }
            }
        }
        return instance;
    }

    private ImageView ivBack;
    private TextView tvCredit;
    private ArrayList<Category> categories;
    /**
     * Lets the plus-icon slide animation play at most once per activity; later sends only toggle
     * visibility.
     */
    private boolean isSuggestionAnimated = false;
    private SantaHomeActivity santaHomeActivityInstance;
    /**
     * Both values come from the launching intent's extras; when the extra is absent, the boolean
     * defaults to false and the question is null.
     */
    private boolean isFromNotificationClicked = false;
    private String notificationClickQuestion;
    InputMethodManager imm;
    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_santa_chat);

        // getInstance returns whatever is stored here, so after onCreate it hands back this live
        // activity until onDestroy clears it.
        instance = this;

        rvChatList = findViewById(R.id.rv_chatList);
        etUserMessage = findViewById(R.id.et_userInput);
        btnSendChat = findViewById(R.id.btn_sendChat);
        ivBack = findViewById(R.id.iv_home);
        tvCredit = findViewById(R.id.tv_credit);
        llBannerIronSourceChat = findViewById(R.id.ll_banner_ironSource_santaChat);
        btnSuggestions = findViewById(R.id.btn_suggestions);
        btnEditProfile = findViewById(R.id.btn_editProfile);
        ivSuggestionPlus = findViewById(R.id.iv_suggestionPlus);

        santaHomeActivityInstance = SantaHomeActivity.getInstance(this);
        ironSourceAdsInstance = IronSourceAds.getInstance(this);
        // The ad helper is initialised before onResume, which asks it to show the banner.
        ironSourceAdsInstance.initIronSource(this);

        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        sharedPreferences = getSharedPreferences("santaCallSharedPref", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        // Purchased users never see the counter or banner; others see the stored credit count as
        // plain text, which the send handler later animates.
        if (isPurchased(this)){
            tvCredit.setVisibility(View.GONE);
            llBannerIronSourceChat.setVisibility(View.GONE);
        }else {
            tvCredit.setVisibility(View.VISIBLE);
            int chatCredit = getChatCredit(this);
            tvCredit.setText(String.valueOf(chatCredit));
        }

        isFromNotificationClicked = getIntent().getBooleanExtra("isNotification_mainToChat_MainToChat",false);
        notificationClickQuestion = getIntent().getStringExtra("notification_clicked_question_MainToChat");

        Log.d(TAG, "onCreate:<---is Credit Notification Clicked--->" + isFromNotificationClicked);
        Log.d(TAG, "onCreate:<---is Notification Clicked Question--->" + notificationClickQuestion);

        santaChatAdapter = new SantaChatAdapter(this, chatMessages, rvChatList);
        rvChatList.setLayoutManager(new LinearLayoutManager(this));
        rvChatList.setAdapter(santaChatAdapter);
        santaChatAdapter.resetAnimatedPositions();

        // A notification question becomes the first assistant message, unless it is one of the two
        // generic notification texts from resources. Because it sits in chatMessages, it is also
        // sent as history with the next request.
        if (isFromNotificationClicked){
            if (notificationClickQuestion != null && !notificationClickQuestion.isEmpty() && (!notificationClickQuestion.equalsIgnoreCase(getResources().getString(R.string.notification_message_free_user)) &&
                    !notificationClickQuestion.equalsIgnoreCase(getResources().getString(R.string.notification_message_purchased_user)))){
                chatMessages.add(new ChatMessage("assistant", notificationClickQuestion,false,false));
                santaChatAdapter.notifyDataSetChanged();
            }
        }

        // Built once here; the suggestions sheet reads index 0 on open, so the list must not be
        // empty.
        categories = getCategories();

        clickListeners();
    }

    private void clickListeners() {
        ivBack.setOnClickListener(view -> finish());

        // The shared static PlaceValue is set before the dialog opens; each call site writes its
        // own value.
        tvCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseConstants.PlaceValue = "chatwithsanta_credit_top_dilaog";
                creditDialog(SantaChatActivity.this, getResources().getString(R.string.free_credit_dialog_msg));
            }
        });

        // Order in the handler: the connectivity check, then the purchase check, then the credit
        // check, then the empty-text check. A message made only of spaces is trimmed to empty and
        // sends nothing, and for credit users it also costs nothing.
        btnSendChat.setOnClickListener(view -> {

            if (isDeviceOnline(this)){
                // A successful check dismisses any earlier "No Internet" dialog still on screen.
                dismissConnectionDialog(this);
                if (!isPurchased(this)){
                    int currentCredits = getChatCredit(this);
                    // At zero credits the credit dialog opens instead of sending, and the typed
                    // text stays in the field.
                    if (currentCredits > 0){
                        String userMessage = etUserMessage.getText().toString().trim();
                        if (!userMessage.isEmpty()) {
                            // The credit is spent before the request is made, whatever the
                            // request's outcome. The counter animates from the value read before
                            // the deduction to the value read after, for example 5 to 4.
                            deductCreditAndUpdateUI();
                            int newCredits = getChatCredit(this);
                            animateCreditChange(tvCredit, currentCredits, newCredits);
                            etUserMessage.setText("");
                            santaChatAdapter.notifyDataSetChanged();

                            // The button stays disabled until a callback in sendMessageToAPI
                            // re-enables it, which keeps a second request from starting while one
                            // is pending.
                            btnSendChat.setEnabled(false);
                            sendMessageToAPI(userMessage);
                            // Once the chat holds more than one entry, the suggestions button
                            // fades out and the plus icon appears in its place; otherwise the
                            // button fades in and the icon is hidden.
                            if (chatMessages.size() > 1){
                                scrollToBottom(rvChatList);
                                btnSuggestions.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
                                btnSuggestions.setVisibility(View.GONE);
                                if (!isSuggestionAnimated) {
                                    ivSuggestionPlus.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_left));
                                    isSuggestionAnimated = true;
                                }
                                ivSuggestionPlus.setVisibility(View.VISIBLE);

                            }else {
                                btnSuggestions.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
                                btnSuggestions.setVisibility(View.VISIBLE);
                                if (!isSuggestionAnimated) {
                                    ivSuggestionPlus.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_right));
                                    isSuggestionAnimated = true;
                                }
                                ivSuggestionPlus.setVisibility(View.GONE);
                            }
                        }
                    }else {
                        // This value of PlaceValue distinguishes the out-of-credits dialog from
                        // the one opened by tapping the counter.
                        FirebaseConstants.PlaceValue = "chatwithsanta_credit_exceed_dialog";
                        creditDialog(this, getResources().getString(R.string.credit_used_dialog_msg));
                    }
                }else {
                    // Purchased path: the same send and suggestions-toggle steps run, without
                    // reading or spending credits.
                    String userMessage = etUserMessage.getText().toString().trim();
                    if (!userMessage.isEmpty()) {
                        etUserMessage.setText("");
                        btnSendChat.setEnabled(false);
                        santaChatAdapter.notifyDataSetChanged();
                        sendMessageToAPI(userMessage);
                        if (chatMessages.size() > 1){
                            scrollToBottom(rvChatList);
                            btnSuggestions.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
                            btnSuggestions.setVisibility(View.GONE);
                            if (!isSuggestionAnimated) {
                                ivSuggestionPlus.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_left));
                                isSuggestionAnimated = true;
                            }
                            ivSuggestionPlus.setVisibility(View.VISIBLE);

                        }else {
                            btnSuggestions.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
                            btnSuggestions.setVisibility(View.VISIBLE);
                            if (!isSuggestionAnimated) {
                                ivSuggestionPlus.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_right));
                                isSuggestionAnimated = true;
                            }
                            ivSuggestionPlus.setVisibility(View.GONE);
                        }
                    }
                }
            }else {
                // A new dialog is built on every offline tap and replaces the one stored in
                // alertDialog.
                showConnectionDialog(this);
            }
        });

        // The suggestions button and the plus icon both open the same bottom sheet.
        btnSuggestions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSuggestionsBottomSheet();
            }
        });

        btnEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SantaChatActivity.this, EditProfileActivity.class));
            }
        });

        ivSuggestionPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSuggestionsBottomSheet();
            }
        });

    }

    /**
     * Runs after onCreate and again on every return to the screen, so the profile icon, keyboard
     * and banner are refreshed each time.
     */
    @Override
    protected void onResume() {
        super.onResume();

        getStoredProfileGender();

        // Half a second later, the soft keyboard is forced open and the input field takes focus.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                etUserMessage.requestFocus();
            }
        }, 500);

        // The banner is requested on each resume for users who have not purchased; onPause tears
        // it down.
        if (isPurchased(this)){
            tvCredit.setVisibility(View.GONE);
            llBannerIronSourceChat.setVisibility(View.GONE);
        }else {
            ironSourceAdsInstance.showBannerAdIronSource(this,llBannerIronSourceChat);
            tvCredit.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Picks the profile icon from the stored gender, case-insensitively: "Female" gets the female
     * icon, and any other non-null value gets the male icon. A null value leaves the current
     * background untouched.
     */
    private void getStoredProfileGender() {
        String userGender = getUserGender(this);
        Log.d(TAG, "getStoredProfileGender:<---gender---> "+userGender);
        if (userGender != null){
            if (userGender.equalsIgnoreCase("Male")){
                btnEditProfile.setBackground(getResources().getDrawable(R.drawable.ic_male_profile));
            } else if (userGender.equalsIgnoreCase("Female")) {
                btnEditProfile.setBackground(getResources().getDrawable(R.drawable.ic_female_profile));
            }else {
                btnEditProfile.setBackground(getResources().getDrawable(R.drawable.ic_male_profile));
            }
        }
    }

    /**
     * Hides the keyboard and calls the ad helper's destroy method each time the screen leaves the
     * foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        hideSoftKeyboard();
        ironSourceAdsInstance.destroyIronSource(this);
    }

    @Override
    public void onIronSourceAdEnd() {

    }

    /**
     * Uses the home activity instance obtained in onCreate to schedule the daily credit
     * notification whenever this screen stops.
     */
    @Override
    protected void onStop() {
        super.onStop();
        santaHomeActivityInstance.scheduleDailyCreditNotification(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static field must not keep this finished activity; a newer one may already hold it.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Only writes storage: with at least one credit, the chat credit goes down by one and the used
     * count goes up by one, for example 3 and 7 become 2 and 8. At zero, neither value changes.
     * The caller updates the counter itself.
     */
    private void deductCreditAndUpdateUI() {
        int currentCredits = getChatCredit(this);
        if (currentCredits > 0) {
            currentCredits--;
            setChatCredit(this,currentCredits);

            int usedCredits = getUsedCredits(this);
            usedCredits++;
            setUsedCredits(this,usedCredits);
        }
    }

    /**
     * Counts the displayed number from oldCredit to newCredit over 500 ms, writing each
     * whole-number step into the TextView. For a drop of one, such as 4 to 3, the text changes
     * once during the animation.
     */
    private void animateCreditChange(TextView tvCredit, int oldCredit, int newCredit) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(oldCredit, newCredit);
        valueAnimator.setDuration(500);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        valueAnimator.addUpdateListener(animation -> {
            int animatedValue = (int) animation.getAnimatedValue();
            tvCredit.setText(String.valueOf(animatedValue));
        });

        valueAnimator.start();
    }

    /**
     * Shows the credit layout with the given text as its title. A null context returns without
     * showing anything.
     */
    private void creditDialog(Context mContext, String title) {
        if (mContext == null) {
            return;
        }
        Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_alert_dialog_daily_credit);

        Window window = dialog.getWindow();
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // Not cancelable, so back presses and outside taps are ignored; only "Got it" or "Upgrade
        // now" closes it, and both also hide the keyboard.
        dialog.setCancelable(false);

        TextView dialogTitle = dialog.findViewById(R.id.dialog_title);

        dialogTitle.setText(title);

        TextView btnGotIt = dialog.findViewById(R.id.tv_got_it);
        TextView btnUpgradeNow = dialog.findViewById(R.id.tv_upgrade_now);

        btnGotIt.setOnClickListener(v -> {
            dialog.dismiss();
            hideSoftKeyboard();
        });

        btnUpgradeNow.setOnClickListener(v -> {
            startActivity(new Intent(this, Purchase.class));
            dialog.dismiss();
            hideSoftKeyboard();
        });

        dialog.show();
    }

    /**
     * Aligns the bottom of the last item with the bottom of the list, in two passes, because the
     * item's height is only known after it is laid out.
     */
    private void scrollToBottom(final RecyclerView recyclerView) {
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        final int lastItemPosition = recyclerView.getAdapter().getItemCount() - 1;

        // The first pass puts the last item's top at the list's top, so that it gets laid out.
        layoutManager.scrollToPositionWithOffset(lastItemPosition, 0);

        // 200 ms later, the item is measured and scrolled again. If the item is not laid out by
        // then, this second pass is skipped.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                View lastItemView = layoutManager.findViewByPosition(lastItemPosition);
                if (lastItemView != null) {
                    int itemHeight = lastItemView.getMeasuredHeight();
                    // For example, a list 1200 px tall and a 300 px item give an offset of 900,
                    // placing the item's bottom at the list's bottom. An item taller than the list
                    // gives a negative offset.
                    int bottomOffset = recyclerView.getMeasuredHeight() - itemHeight;
                    layoutManager.scrollToPositionWithOffset(lastItemPosition, bottomOffset);
                }
            }
        }, 200);
    }

    /**
     * Creates a new sheet on every call. Category taps swap in that category's questions, and a
     * question tap replaces the input text and closes the sheet.
     */
    private void showSuggestionsBottomSheet() {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        View sheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_dialog_suggestions, null);
        bottomSheetDialog.setContentView(sheetView);

        RecyclerView rvCategories = sheetView.findViewById(R.id.rv_categories);
        RecyclerView rvQuestions = sheetView.findViewById(R.id.rv_questions);

        // Each category tap builds a fresh QuestionAdapter for the chosen index and sets it on the
        // questions list.
        CategoryAdapter categoryAdapter = new CategoryAdapter(categories, position -> {
            ArrayList<String> selectedQuestions = categories.get(position).getQuestions();
            QuestionAdapter questionAdapter = new QuestionAdapter(selectedQuestions, question -> {
                // Clearing the field and then appending leaves the cursor after the inserted
                // question.
                etUserMessage.setText("");
                etUserMessage.append(question);
                bottomSheetDialog.dismiss();
            });
            rvQuestions.setAdapter(questionAdapter);
        });

        rvCategories.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvCategories.setAdapter(categoryAdapter);
        ViewCompat.setNestedScrollingEnabled(rvCategories, false);

        // The sheet opens on the first category's questions.
        QuestionAdapter questionAdapter = new QuestionAdapter(categories.get(0).getQuestions(), question -> {
            etUserMessage.setText("");
            etUserMessage.append(question);
            bottomSheetDialog.dismiss();
        });

        rvQuestions.setLayoutManager(new LinearLayoutManager(this));
        rvQuestions.setAdapter(questionAdapter);

        if (!bottomSheetDialog.isShowing()) {
            bottomSheetDialog.show();
        }
    }

    /**
     * Returns eight fixed categories, each with a title and a list of preset questions shown in
     * the suggestions sheet.
     */
    private ArrayList<Category> getCategories() {
        ArrayList<Category> categories = new ArrayList<>();

        categories.add(new Category("About Santa", new ArrayList<>(Arrays.asList(
                "How old are you, Santa?",
                "What’s your favorite cookie?",
                "Do you and Mrs. Claus have pets?",
                "What’s your favorite Christmas treat?",
                "Do the elves have fun at work?",
                "Is it snowy all the time at the North Pole?",
                "How do you spend your free time?",
                "What’s the funniest toy you’ve made?"
        ))));

        categories.add(new Category("Christmas Eve", new ArrayList<>(Arrays.asList(
                "How do you visit so many houses?",
                "What happens if there’s no chimney?",
                "Do kids leave you different snacks?",
                "How do kids celebrate around the world?",
                "What’s your favorite holiday tradition?",
                "Do you know lots of languages?",
                "How do you decide who gets presents?"
        ))));

        categories.add(new Category("Workshop & Reindeer", new ArrayList<>(Arrays.asList(
                "How many elves work with you?",
                "What toys do you like making most?",
                "Do elves ever take breaks?",
                "How does Rudolph’s nose glow?",
                "What do the reindeer eat?",
                "Do reindeer ever race?",
                "How do the reindeer learn to fly?",
                "Who is the fastest reindeer?"
        ))));

        categories.add(new Category("Gifts & Sharing", new ArrayList<>(Arrays.asList(
                "What’s your favorite gift to give?",
                "Do the elves get gifts too?",
                "How can I make someone happy?",
                "What makes a gift special?",
                "Do you like sharing gifts?",
                "What can I do to help others?",
                "How can I be a good helper at home?"
        ))));

        categories.add(new Category("School Help", new ArrayList<>(Arrays.asList(
                "How do I finish homework fast?",
                "How can I stay organized?",
                "What if I don’t understand the lesson?",
                "How can I make studying fun?",
                "How can I get better at math?",
                "Any tips for learning new things?",
                "How can I do well on tests?",
                "How can I remember stuff better?"
        ))));

        categories.add(new Category("Friends", new ArrayList<>(Arrays.asList(
                "How do I make new friends?",
                "What if my friend is mad at me?",
                "How can I be a good friend?",
                "How do I show I care about others?",
                "What if someone isn’t nice to me?",
                "How can I feel more confident?",
                "What if I feel left out?",
                "How do I keep a friend?"
        ))));

        categories.add(new Category("Kindness", new ArrayList<>(Arrays.asList(
                "How can I be kinder?",
                "How do I cheer someone up?",
                "What’s a kind thing to say to others?",
                "How can I make my teacher happy?",
                "How can I help at school?",
                "How do I include everyone?",
                "What’s a small act of kindness I can do?"
        ))));

        categories.add(new Category("Emotions", new ArrayList<>(Arrays.asList(
                "What if I feel sad?",
                "How can I be brave?",
                "What should I do if I mess up?",
                "How can I calm down when upset?",
                "How can I feel better about myself?",
                "What if I feel stressed?",
                "How can I handle big emotions?"
        ))));

        return categories;
    }

    /**
     * Builds the history list, which appends the user message to chatMessages, then adds a typing
     * placeholder and sends the request asynchronously. Every outcome later rewrites that same
     * placeholder object in place, so its row turns into the answer or an error text.
     */
    private void sendMessageToAPI(String userMessage) {
        // A new client with 90-second connect, write and read timeouts is created on every send.
        client = new OkHttpClient.Builder()
                .connectTimeout(90, TimeUnit.SECONDS)
                .writeTimeout(90, TimeUnit.SECONDS)
                .readTimeout(90, TimeUnit.SECONDS)
                .build();

        // Use the method to get trimmed message list
        List<TrimmedChatMessages> trimmedChatMessages = getTrimmedMessageListForApi(userMessage);

        // Create a typing indicator (thinking message)
        ChatMessage typingMessage = new ChatMessage("assistant", "", true,true);
        chatMessages.add(typingMessage); // Add typing indicator to the chat

        // The list was already changed on the calling thread, and this refresh and scroll are
        // posted to the UI thread.
        runOnUiThread(() -> {
            santaChatAdapter.notifyDataSetChanged(); // Update the adapter to show the typing indicator
            rvChatList.smoothScrollToPosition(chatMessages.size() - 1); // Scroll to the last item
        });

        String id = getUniqueID(this);

        String name = getUserName(this);
        int age = getUserAge(this);
        String gender = getUserGender(this);
        String interests = getUserInterests(this);
        String city = getUserCity(this);

        // The age field sent is the stored age plus one; for example, a stored 7 is sent as "8".
        int updateAge = age + 1;

        Log.d(TAG, "sendMessageToAPI:<---Name:"+name+" <---Age:"+updateAge + " <---Gender:"+ gender+ " <---Interest:"+interests+ " <---CityName:"+city);

        // JSON form of the trimmed message list, used for logging only
        JsonObject requestBody = new JsonObject();

        requestBody.add("inputMessages", gson.toJsonTree(trimmedChatMessages));

        Log.i(TAG, "sendFinalContentToAPI:<---RequestBody--->" + requestBody);

        // Multipart form fields: the history as a JSON array string, the stored unique ID, and the
        // profile name, age, gender, interests and city.
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("inputMessages", gson.toJson(trimmedChatMessages))
                .addFormDataPart("tempId", id)
                .addFormDataPart("childName", name)
                .addFormDataPart("childAge", String.valueOf(updateAge))
                .addFormDataPart("childGender", gender)
                .addFormDataPart("childInterests", interests)
                .addFormDataPart("childCity", city)
                .build();

        // Building Request
        Request request = new Request.Builder()
                .url(API_URL)
                .post(body)
                .build();

        // OkHttp runs these callbacks on a background thread, which is why each branch moves its
        // view and adapter changes onto the UI thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.e(TAG ,"onFailure:<---Failed--->" + e);
                FirebaseConstants.logChatAPIFailedEvent(SantaChatActivity.this, e.getMessage(), 0);
                runOnUiThread(() -> {
                    btnSendChat.setEnabled(true);
                    typingMessage.setRole("assistant");
                    typingMessage.setContent("Oops! Something went wrong");
                    typingMessage.setShouldAnimate(true);
                    typingMessage.setTyping(false);
                    santaChatAdapter.notifyDataSetChanged(); // Update chat list with the error message
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                Log.d(TAG, "onResponse:<---ResponseCode--->" + response.code());

                if (response.isSuccessful()) {
                    try {
                        // The body must be a JSON object with an "answer" field. Malformed JSON or
                        // a missing field throws (JsonObject.get returns null for a missing key),
                        // and the catch below turns that into the error text.
                        String responseFromAPI = response.body().string();
                        FirebaseConstants.logChatAPISuccessEvent(SantaChatActivity.this);
                        JsonObject jsonResponse = gson.fromJson(responseFromAPI, JsonObject.class);
                        Log.d(TAG, "onResponse:<---JsonResponse---> "+jsonResponse);
                        String botAnswer = jsonResponse.get("answer").getAsString();

                        runOnUiThread(() -> {
                            typingMessage.setRole("assistant");
                            typingMessage.setContent(botAnswer);
                            typingMessage.setShouldAnimate(true);
                            typingMessage.setTyping(false);

                            santaChatAdapter.notifyDataSetChanged(); // Update adapter

                            // Re-enables sending and scrolls to the newest row, which is now the
                            // filled placeholder.
                            if (chatMessages.size() > 1) {
                                btnSendChat.setEnabled(true); // Re-enable send button
                                rvChatList.smoothScrollToPosition(chatMessages.size()-1 );
                            }
                        });
                    } catch (Exception e) {
                        Log.e(TAG, "onResponse:<---Exception--->" + e);
                        FirebaseConstants.logChatAPIFailedEvent(SantaChatActivity.this, e.getMessage(), response.code());
                        runOnUiThread(() -> {
                            typingMessage.setRole("assistant");
                            typingMessage.setContent("Oops! Something went wrong");
                            typingMessage.setShouldAnimate(true);
                            typingMessage.setTyping(false);
                            santaChatAdapter.notifyDataSetChanged(); // Update chat list with the error message
                            btnSendChat.setEnabled(true);
                        });
                    }
                } else {
                    Log.d(TAG, "onResponse:<---Response is not Successfull--->");
                    // The response is closed before the failure event is logged with the HTTP
                    // message and code.
                    response.close();

                    FirebaseConstants.logChatAPIFailedEvent(SantaChatActivity.this, response.message(), response.code());
                    runOnUiThread(() -> {
                        typingMessage.setRole("assistant");
                        typingMessage.setContent("Oops! Something went wrong");
                        typingMessage.setShouldAnimate(true);
                        typingMessage.setTyping(false);
                        btnSendChat.setEnabled(true);
                        santaChatAdapter.notifyDataSetChanged(); // Update chat list with the error message
                    });
                }
            }

        });
    }

    /**
     * Builds the history sent to the API while appending the new user message to chatMessages. The
     * new message always comes first, and older messages are added, newest first, while the
     * running character total stays within MAX_CHAR_LIMIT.
     */
    private List<TrimmedChatMessages> getTrimmedMessageListForApi(String userMessage) {
        List<TrimmedChatMessages> trimmedMessages = new ArrayList<>();

        if (chatMessages.isEmpty()) {
            // First message handling: Add userMessage as the first message
            chatMessages.add(new ChatMessage("user", userMessage,true,true));
            trimmedMessages.add(new TrimmedChatMessages("user", userMessage));
            Log.d(TAG, "getTrimmedMessageListForApi:<---First message--->" + userMessage.length());
        } else {
            // Add userMessage to the list for consistent behavior
            chatMessages.add(new ChatMessage("user", userMessage,true,true));
            trimmedMessages.add(new TrimmedChatMessages("user", userMessage));
            // The running total starts at the new message's length; when that alone reaches the
            // limit, only the new message is sent.
            int charLimit = userMessage.length();

            // Check if userMessage itself reaches the character limit
            if (charLimit >= MAX_CHAR_LIMIT) {
                Log.d(TAG, "getTrimmedMessageListForApi:<---User message exceeds limit--->");
                // Skip further processing if userMessage alone reaches the limit
                return trimmedMessages;
            }

            // Process older messages to fit within the limit
            for (int i = chatMessages.size() - 2; i >= 0; i--) {
                ChatMessage message = chatMessages.get(i);
                charLimit += message.getContent().length();
                if (charLimit > MAX_CHAR_LIMIT) {
                    Log.d(TAG, "getTrimmedMessageListForApi:<---Limit exceeded; breaking loop--->");
                    break;
                }
                // Inserting at index 0 keeps the result in chronological order, oldest first, even
                // though the loop walks backwards.
                trimmedMessages.add(0, new TrimmedChatMessages(message.getRole(), message.getContent()));
                Log.i(TAG, "getTrimmedMessageListForApi:<---Message--->" + message.getContent());
                Log.i(TAG, "getTrimmedMessageListForApi:<---CharLength--->" + charLimit);
                Log.i(TAG, "getTrimmedMessageListForApi:<---isTyping--->" + message.isTyping());
            }
        }

        return trimmedMessages;
    }

    /**
     * Removes every assistant message whose text equals one of three welcome strings from
     * resources.
     */
    private void removePredefinedMessages() {
        List<String> predefinedMessages = Arrays.asList(
                getResources().getString(R.string.welcome_msg1),
                getResources().getString(R.string.welcome_msg2),
                getResources().getString(R.string.welcome_msg3)
        );

        boolean isPredefinedMessageRemoved = false;
        // Walking from the end means each removal does not shift the positions still to be
        // visited. Each removal is reported by position, and one full refresh follows if anything
        // was removed.
        for (int i = chatMessages.size() - 1; i >= 0; i--) {
            ChatMessage message = chatMessages.get(i);
            if (message.getRole().equals("assistant") && predefinedMessages.contains(message.getContent())) {
                chatMessages.remove(i);
                santaChatAdapter.notifyItemRemoved(i);
                isPredefinedMessageRemoved = true;
            }
        }
        if (isPredefinedMessageRemoved) {
            santaChatAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The insert runs on a new thread, and the log line runs at once without waiting for the
     * insert to finish.
     */
    private void saveMessageToDatabase(ChatMessage chatMessage) {
        ChatDatabase db = ChatDatabase.getDatabase(SantaChatActivity.this);
        new Thread(() -> {
            db.chatMessageDao().insertMessage(chatMessage);
        }).start();
        Log.d(TAG, "saveMessageToDatabase:<---MessageSaved--->"+chatMessage.getContent());
    }

    /**
     * Reads all saved messages on a background thread. When there is at least one, they replace
     * the in-memory list on the UI thread, and a layout listener is attached to the chat list.
     */
    private void loadMessagesFromDatabase() {
        ChatDatabase db = ChatDatabase.getDatabase(SantaChatActivity.this);
        new Thread(() -> {
            List<ChatMessage> savedMessages = db.chatMessageDao().getAllMessages();
            if (!savedMessages.isEmpty()) {
                runOnUiThread(() -> {
                    chatMessages.clear();
                    chatMessages.addAll(savedMessages);
                    santaChatAdapter.notifyDataSetChanged();
                    Log.d(TAG, "loadMessagesFromDatabase:<---Messages Loaded--->");

                    rvChatList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right,
                                                   int bottom, int oldLeft, int oldTop,
                                                   int oldRight, int oldBottom) {
                            // When the list's bottom edge moves up, that is, its height shrinks,
                            // it scrolls to the last item after 100 ms, provided more than one
                            // message is present.
                            if (bottom < oldBottom) {
                                rvChatList.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Scroll only if there is more than one message in the chat list
                                        if (chatMessages.size() > 1) {
                                            rvChatList.smoothScrollToPosition(
                                                    rvChatList.getAdapter().getItemCount() - 1);
                                        }
                                    }
                                }, 100);
                            }
                        }
                    });

                });
            }
        }).start();
    }

    /**
     * The database delete runs on a background thread, while the on-screen list is cleared on the
     * UI thread without waiting for the delete to finish.
     */
    private void clearChatHistory() {
        ChatDatabase db = ChatDatabase.getDatabase(this);
        new Thread(() -> db.chatMessageDao().deleteAllMessages()).start();
        runOnUiThread(() -> {
            chatMessages.clear();
            santaChatAdapter.notifyDataSetChanged();
        });
    }

    /**
     * Does nothing when no view has focus, since the call needs a focused view's window token.
     */
    public void hideSoftKeyboard(){
        if(getCurrentFocus()!=null) {
            InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Returns true only when an active network reports itself connected. No network, or any
     * exception from the connectivity service, yields false.
     */
    private boolean isDeviceOnline(Context context) {
        boolean isOnline = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm.getActiveNetworkInfo() != null) {
                isOnline = cm.getActiveNetworkInfo().isConnected();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOnline;
    }

    /**
     * Builds the dialog with this activity as its context and stores it, so that a later online
     * send can dismiss it.
     */
    private void showConnectionDialog(Context mContext) {
        alertDialog = new AlertDialog.Builder(this)
                .setTitle("No Internet Connection")
                .setCancelable(false)
                .setMessage("You need to be connected to internet to use this feature.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Dismisses only the most recently stored dialog, and only while it is showing; a null field
     * is ignored.
     */
    private void dismissConnectionDialog(Context mContext) {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }
}
