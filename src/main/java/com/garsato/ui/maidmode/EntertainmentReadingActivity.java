/*
 * Runs a chat-style reading screen in one of two modes chosen by the enter_type extra: jokes,
 * advanced through options sent by the server, or stories, advanced by tapping a blank area. Each
 * Retrofit request runs on the io scheduler and its result arrives on the main thread. There,
 * addMessage turns a role and its content into a view in mLayoutMsg, and the joke choice panel or
 * the story bottom bar is inflated from its ViewStub on first use. Event-bus events feed back into
 * loadJokes and loadStory, and fields such as the joke type, the season and the story-ended flag
 * carry state from one response to the next tap.
 */
package com.garsato.ui.maidmode;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.garsato.R;
import com.garsato.bean.entermode.MsgContentBean;
import com.garsato.bean.entermode.ReadJokesBean;
import com.garsato.bean.entermode.ReadStoryBean;
import com.garsato.bean.entermode.ReadingHistoryBean;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.BaseSessionActivity;
import unnamed.EventMessage;
import unnamed.ChooseJokeEvent;
import unnamed.ChooseStoryEvent;
import unnamed.BaseEntityObserver;
import unnamed.GameApi;
import unnamed.ApiParams;
import unnamed.RetrofitFactory;
import unnamed.WindowUtils;
import unnamed.ViewUtils;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.RequestBody;

public class EntertainmentReadingActivity extends BaseSessionActivity {
    @BindView(R.id.ib_back)
    ImageButton mBtnBack;
    @BindView(R.id.tv_main_title)
    TextView mTxtMainTitle;
    @BindView(R.id.tv_subtitle)
    TextView mTxtSubtitle;
    @BindView(R.id.tv_tip)
    TextView mTxtTip;
    @BindView(R.id.sv_msg)
    ScrollView mSvMsg;
    @BindView(R.id.ll_msg)
    LinearLayout mLayoutMsg;
    @BindView(R.id.vs_joke_choices)
    ViewStub mVsJokeChoices;
    @BindView(R.id.vs_story_bottom)
    ViewStub mVsStoryBottom;
    @BindView(R.id.v_click_area)
    View mClickArea;
    /**
     * Views inside the two ViewStubs; they stay null until showJokeChoices or showStoryBottom
     * inflates the matching stub.
     */
    TextView choiceATextView;
    TextView choiceBTextView;
    Button jokeChangeButton;
    Button jokeRemarkButton;
    Button storyChangeButton;
    Button storyRemarkButton;
    /**
     * Maps a joke season type or a story type key from the server to its display name, filled
     * according to enterType; a key not in the map gives null from get.
     */
    private Map<String, String> storyTypeNames;
    private EnterType enterType;
    /**
     * Each dialog field holds the last instance shown of its kind so onDestroy can dismiss it.
     */
    private StoryEndingDialog storyEndingDialog;
    private JokesEndingDialog jokesEndingDialog;
    private JokesListDialog jokesListDialog;
    private RemarkDialog remarkDialog;
    /**
     * Set from each successful joke response and passed to JokesListDialog as its arguments.
     */
    private String currentJokeType;
    private int currentJokeSeason;
    /**
     * True when the last story response had end equal to 1; a tap on the blank area reads it to
     * choose between the ending dialog and the next step.
     */
    private boolean storyEnded;
    /**
     * Set by onChooseJokeEvent just before loadJokes runs in mode 3, which sends them to the
     * server.
     */
    private String currentJokeName;
    private int currentJokeIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_entertainment_reading);
        ButterKnife.bind(this);
        // enterType must be read before initViews, which branches on it.
        this.initEnterType();
        this.initViews();
    }

    private void initEnterType() {
        // Any value other than EnterType.JOKES, including null from a missing extra, is handled as
        // story mode.
        this.enterType = (EnterType)this.getIntent().getSerializableExtra("enter_type");
        if(this.enterType == EnterType.JOKES) {
            this.storyTypeNames = new HashMap();
            this.storyTypeNames.put("routine", "套路");
            this.storyTypeNames.put("fun", "搞笑");
            this.storyTypeNames.put("wonderful", "奇葩");
        } else {
            this.storyTypeNames = new HashMap();
            this.storyTypeNames.put("ghost", "鬼故事");
            this.storyTypeNames.put("amazing", "万万没想到");
            this.storyTypeNames.put("free", "搞笑类");
        }

    }

    private void initViews() {
        // Clears the title's top margin and shows the subtitle, which later holds the joke season
        // or the story name.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)this.mTxtMainTitle.getLayoutParams();
        layoutParams.topMargin = 0;
        this.mTxtMainTitle.setLayoutParams(layoutParams);
        ViewUtils.show(this.mTxtSubtitle);
        if(this.enterType == EnterType.JOKES) {
            this.mTxtMainTitle.setText("段子");
            this.mTxtTip.setText("提示：选择一个选项以继续");
            // Type 0 with mode 1 asks for the first joke step without any user choice.
            this.loadJokes(0, 1);
        } else {
            this.mTxtMainTitle.setText("奇闻怪事");
            this.mTxtTip.setText("提示：请选择故事的类别");
            // The greeting bubble comes first; loadReadingHistory then appends the narrator prompt
            // and the story-type picker when its response arrives.
            this.addMessage("cute", new MsgContentBean("text", "主人好啊，我会讲很多有趣的事，而旁白部分由助手”旁白儿“来说~"));
            this.loadReadingHistory();
        }

    }

    // mode 1: continue with a choice, 2: read again, 3: joke picked from the list
    private void loadJokes(int type, int mode) {
        GameApi api = RetrofitFactory.getInstance().getApi();
        RequestBody params = null;
        // type matters only in mode 1, where 0 means no choice, 1 the first option and 2 the
        // second. Mode 3 reads currentJokeName and currentJokeIndex, so they must be set before
        // the call. Any other mode leaves params null.
        switch (mode){
            case 1:params = ApiParams.jokeChoice(type);
            break;
            case 2: params = ApiParams.build("jokes.read_again");
            break;
            case 3:   params = ApiParams.chooseJoke(this.currentJokeName, this.currentJokeIndex);
            default:break;
        }
        api.readJokes(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseEntityObserver<ReadJokesBean>() {
            @Override
            protected void onSuccess(ReadJokesBean responseBean) {
                // The season type and number are stored first, because the subtitle is built from
                // the type's display name, the season number and fixed text around it.
                EntertainmentReadingActivity.this.currentJokeType = responseBean.getSeason_type();
                EntertainmentReadingActivity.this.currentJokeSeason = responseBean.getSeason();
                String subtitle = EntertainmentReadingActivity.this.storyTypeNames.get(EntertainmentReadingActivity.this.currentJokeType) + "第" + EntertainmentReadingActivity.this.currentJokeSeason + "话";
                EntertainmentReadingActivity.this.mTxtSubtitle.setText(subtitle);
                EntertainmentReadingActivity.this.addMessage(responseBean.getRole(), responseBean.getContent());
                // The choice panel is refreshed with this step's options; a null choices object
                // hides both options.
                EntertainmentReadingActivity.this.showJokeChoices(responseBean.getChoices());
                // When the server marks the joke as ended, a divider is added one second later;
                // the Handler is created here on the main thread, so the divider is added on that
                // thread too.
                if(responseBean.getEnd() == 1) {
                    (new Handler()).postDelayed(() -> {
                        this.addDividerLine();
                    }, 1000L);
                }

            }

            // A divider_line message reads no content, so null is passed.
            private void addDividerLine() {
                EntertainmentReadingActivity.this.addMessage("divider_line", (MsgContentBean)null);
            }

            @Override
            protected void onFailWithData(ReadJokesBean responseBean, String message) {
                // A failure that still carries data shows the jokes ending dialog and then the
                // choices taken from that data.
                EntertainmentReadingActivity.this.jokesEndingDialog = new JokesEndingDialog();
                EntertainmentReadingActivity.this.jokesEndingDialog.show(EntertainmentReadingActivity.this.getSupportFragmentManager(), "JokesEndingDialog");
                EntertainmentReadingActivity.this.showJokeChoices(responseBean.getChoices());
            }
        });
    }

    // A null story type continues the current story
    private void loadStory(String storyType, String storyName) {
        this.mTxtTip.setText("提示：点击任意空白处即可往下播放内容");
        GameApi api = RetrofitFactory.getInstance().getApi();
        Object params;
        if(storyType == null) {
            params = ApiParams.build("story.next_step");
        } else {
            // chooseStory sends the picked type and name; storyName is read only in this branch.
            params = ApiParams.chooseStory(storyType, storyName);
        }

        api.readStory((RequestBody)params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseEntityObserver<ReadStoryBean>() {
            @Override
            protected void onSuccess(ReadStoryBean responseBean) {
                // The subtitle joins the type's display name and the story name with a dash.
                String subtitle = EntertainmentReadingActivity.this.storyTypeNames.get(responseBean.getStory_type()) + "—" + responseBean.getStory_name();
                EntertainmentReadingActivity.this.mTxtSubtitle.setText(subtitle);
                EntertainmentReadingActivity.this.addMessage(responseBean.getRole(), responseBean.getContent());
                // Only an end value of exactly 1 marks the story as finished.
                EntertainmentReadingActivity.this.storyEnded = responseBean.getEnd() == 1;
                EntertainmentReadingActivity.this.showStoryBottom();
                // setOnClickListener also makes the view clickable, so after the listener is
                // attached this check skips it on later responses; the one listener keeps working
                // because it reads storyEnded from the activity on each tap.
                if(!EntertainmentReadingActivity.this.mClickArea.isClickable()) {
                    EntertainmentReadingActivity.this.mClickArea.setOnClickListener((view) -> {
                        this.onClickAreaClick(view);
                    });
                }

                EntertainmentReadingActivity.this.mClickArea.setClickable(true);
            }

            private void onClickAreaClick(View view) {
                // A finished story opens the ending dialog; otherwise the tap requests the next
                // step, whose response appends one more bubble.
                if(EntertainmentReadingActivity.this.storyEnded) {
                    EntertainmentReadingActivity.this.storyEndingDialog = new StoryEndingDialog();
                    EntertainmentReadingActivity.this.storyEndingDialog.show(EntertainmentReadingActivity.this.getSupportFragmentManager(), "StoryEndingDialog");
                } else {
                    EntertainmentReadingActivity.this.loadStory(null, null);
                }

            }

            @Override
            protected void onFailWithData(ReadStoryBean responseBean, String message) {
                // The bottom bar is shown even on failure, so its change and remark buttons
                // appear. Only when the message equals the specific text checked below is
                // StoryActivity opened, and the base failure handling runs afterwards in all
                // cases.
                EntertainmentReadingActivity.this.showStoryBottom();
                if("该故事未购买".equals(message)) {
                    Intent intent = new Intent(EntertainmentReadingActivity.this, StoryActivity.class);
                    EntertainmentReadingActivity.this.startActivity(intent);
                }

                super.onFailWithData(responseBean, message);
            }
        });
    }

    private void loadReadingHistory() {
        // Only a successful response adds bubbles: a narrator text prompt, then a choice bubble
        // whose details are the last read story name, which may be null.
        RetrofitFactory.getInstance().getApi().fetchReadingHistory(ApiParams.build("story.reading_history")).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseEntityObserver<ReadingHistoryBean>() {
            @Override
            protected void onSuccess(ReadingHistoryBean responseBean) {
                EntertainmentReadingActivity.this.addMessage("asider", new MsgContentBean("text", "我是旁白儿~请先选择你想听的故事分类"));
                EntertainmentReadingActivity.this.addMessage("asider", new MsgContentBean("choice", responseBean.getStory_name()));
            }
        });
    }

    @OnClick(R.id.ib_back)
    public void onClick(View view) {
        if(view.getId() == R.id.ib_back) {
            this.finish();
        }

    }

    /**
     * Appends one view per call: cute and asider bubbles show text or an image according to the
     * content type, user bubbles show text, and a divider needs no content. Every role except
     * divider_line reads content, so content must not be null for them; an unknown role adds
     * nothing but still trims and scrolls.
     */
    private void addMessage(String role, MsgContentBean content) {
        LayoutInflater inflater = LayoutInflater.from(this.getBaseContext());
        View messageView ;
        byte messageKind = -1;
        // Each case label is compared with role.hashCode() and then confirmed with equals, so two
        // roles with the same hash cannot be mixed up; messageKind stays -1 when nothing matches.
        switch(role.hashCode()) {
            case -1408507334:
                if(role.equals("asider")) {
                    messageKind = 2;
                }
                break;
            case -1210163878:
                if(role.equals("divider_line")) {
                    messageKind = 3;
                }
                break;
            case 3065443:
                if(role.equals("cute")) {
                    messageKind = 0;
                }
                break;
            case 3599307:
                if(role.equals("user")) {
                    messageKind = 1;
                }
        }

        switch(messageKind) {
            case 0:
                messageView = inflater.inflate(R.layout.enter_mm_bubble_npc, this.mLayoutMsg, false);
                // Any content type other than text is treated as an image source and handed to
                // Glide.
                if("text".equals(content.getType())) {
                    TextView npcText = messageView.findViewById(R.id.npc_bubble_tv_content);
                    npcText.setText(content.getDetails());
                    ViewUtils.show(npcText);
                } else {
                    ImageView npcImage = messageView.findViewById(R.id.npc_bubble_iv_content);
                    // Using the application context ties the Glide request to the app rather than
                    // to this activity's lifecycle.
                    Glide.with(this.getApplicationContext()).load(content.getDetails()).into(npcImage);
                    ViewUtils.show(npcImage);
                }

                this.mLayoutMsg.addView(messageView);
                break;
            case 1:
                messageView = inflater.inflate(R.layout.enter_mm_bubble_self, this.mLayoutMsg, false);
                TextView selfText = messageView.findViewById(R.id.self_bubble_tv_content);
                selfText.setText(content.getDetails());
                this.mLayoutMsg.addView(messageView);
                break;
            case 2:
                // A narrator message of type choice renders the story-type picker, where each
                // option opens StoryActivity with its story_type extra.
                if("choice".equals(content.getType())) {
                    messageView = inflater.inflate(R.layout.enter_mm_choose_story_type_layout, this.mLayoutMsg, false);
                    TextView ghostText = messageView.findViewById(R.id.tv_ghost);
                    TextView amazingText = messageView.findViewById(R.id.tv_amazing);
                    TextView freeText = messageView.findViewById(R.id.tv_free);
                    // The three options share one Intent; putExtra replaces the same story_type
                    // key, so each tap sends only the type it has just set.
                    Intent storyIntent = new Intent(this, StoryActivity.class);
                    ghostText.setOnClickListener((view) -> {
                        this.openGhostStory(storyIntent, view);
                    });
                    amazingText.setOnClickListener((view) -> {
                        this.openAmazingStory(storyIntent, view);
                    });
                    freeText.setOnClickListener((view) -> {
                        this.openFreeStory(storyIntent, view);
                    });
                    // Offer to continue the last read story
                    if(content.getDetails() != null) {
                        TextView continueText = messageView.findViewById(R.id.tv_continue);
                        ViewUtils.show(continueText);
                        continueText.setOnClickListener((view) -> {
                            this.restartStory(view);
                        });
                    }
                } else {
                    messageView = inflater.inflate(R.layout.enter_mm_bubble_aside, this.mLayoutMsg, false);
                    if("text".equals(content.getType())) {
                        TextView asideText = messageView.findViewById(R.id.aside_bubble_tv_content);
                        asideText.setText(content.getDetails());
                        ViewUtils.show(asideText);
                    } else {
                        ImageView asideImage = messageView.findViewById(R.id.aside_bubble_iv_content);
                        Glide.with(this.getApplicationContext()).load(content.getDetails()).into(asideImage);
                        ViewUtils.show(asideImage);
                    }
                }

                this.mLayoutMsg.addView(messageView);
                break;
            case 3:
                messageView = inflater.inflate(R.layout.enter_mm_msg_divider_line, this.mLayoutMsg, false);
                View dashLine1 = messageView.findViewById(R.id.v_dash_line1);
                View dashLine2 = messageView.findViewById(R.id.v_dash_line2);
                // Software layer so the dashed lines are drawn
                dashLine1.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                dashLine2.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                this.mLayoutMsg.addView(messageView);
        }

        // Keep at most 10 message views
        int excess = this.mLayoutMsg.getChildCount() - 10;
        // Each call adds at most one view, so excess is normally 1 and the view at index 0, the
        // oldest, is removed; for example an eleventh message gives 11 - 10 = 1.
        if(excess > 0) {
            for(int i = 0; i < excess; i++) {
                this.mLayoutMsg.removeViewAt(i);
            }
        }

        // A user bubble scrolls to the bottom at once; other bubbles scroll after 500 ms, posted
        // on the ScrollView, which gives the new view time to be laid out.
        if("user".equals(role)) {
            this.mSvMsg.fullScroll(View.FOCUS_DOWN);
        } else {
            this.mSvMsg.postDelayed(() -> {
                this.scrollMsgToBottom();
            }, 500L);
        }

    }

    /**
     * The three openers differ only in the story_type value they put on the shared Intent before
     * starting StoryActivity.
     */
    private void openGhostStory(Intent intent, View view) {
        intent.putExtra("story_type", "ghost");
        this.startActivity(intent);
    }

    private void openAmazingStory(Intent intent, View view) {
        intent.putExtra("story_type", "amazing");
        this.startActivity(intent);
    }

    private void openFreeStory(Intent intent, View view) {
        intent.putExtra("story_type", "free");
        this.startActivity(intent);
    }

    /**
     * Clears the whole message list, then asks for the next step of the current story with a null
     * type.
     */
    private void restartStory(View view) {
        this.mLayoutMsg.removeAllViews();
        this.loadStory(null, null);
    }

    private void scrollMsgToBottom() {
        this.mSvMsg.fullScroll(View.FOCUS_DOWN);
    }

    private void showJokeChoices(final ReadJokesBean.ChoicesBean choices) {
        // A ViewStub has a parent only until it is inflated, so the panel is inflated and its four
        // views looked up once; later calls reuse them.
        if(this.mVsJokeChoices.getParent() != null) {
            this.mVsJokeChoices.inflate();
            this.choiceATextView = this.findViewById(R.id.tv_choice_a);
            this.choiceBTextView = this.findViewById(R.id.tv_choice_b);
            this.jokeChangeButton = this.findViewById(R.id.btn_joke_change);
            this.jokeRemarkButton = this.findViewById(R.id.btn_joke_remark);
        }

        this.jokeChangeButton.setOnClickListener((view) -> {
            this.onJokeChangeClick(view);
        });
        this.jokeRemarkButton.setOnClickListener((view) -> {
            this.onJokeRemarkClick(view);
        });
        ViewUtils.show(this.mVsJokeChoices);
        // Null choices hide both options, and a null second choice hides only option B; a null
        // first choice shows fixed continue text instead.
        if(choices == null) {
            ViewUtils.hide(this.choiceATextView);
            ViewUtils.hide(this.choiceBTextView);
        } else {
            ViewUtils.show(this.choiceATextView);
            final ReadJokesBean.ChoicesBean._1Bean firstChoice = choices.get_$1();
            String firstText;
            if(firstChoice == null) {
                firstText = "点击这里继续";
            } else {
                firstText = firstChoice.getText();
            }

            this.choiceATextView.setText(firstText);
            final String choiceText = firstText;
            this.choiceATextView.setOnClickListener((view) -> {
                this.onJokeChoiceAClick(firstChoice, choiceText, view);
            });
            final ReadJokesBean.ChoicesBean._2Bean secondChoice = choices.get_$2();
            if(secondChoice == null) {
                ViewUtils.hide(this.choiceBTextView);
            } else {
                this.choiceBTextView.setText(secondChoice.getText());
                this.choiceBTextView.setOnClickListener((view) -> {
                    this.onJokeChoiceBClick(secondChoice, view);
                });
                ViewUtils.show(this.choiceBTextView);
            }

        }
    }

    /**
     * Passes the current joke type and season under current_joke_type and current_joke_num; they
     * are null and 0 until the first successful joke response.
     */
    private void onJokeChangeClick(View view) {
        this.jokesListDialog = new JokesListDialog();
        Bundle arguments = new Bundle();
        arguments.putString("current_joke_type", this.currentJokeType);
        arguments.putInt("current_joke_num", this.currentJokeSeason);
        this.jokesListDialog.setArguments(arguments);
        this.jokesListDialog.show(this.getSupportFragmentManager(), "JokesListDialog");
    }

    private void onJokeRemarkClick(View view) {
        this.showRemarkDialog(1);
    }

    /**
     * A real option is echoed as a user bubble before the request with type 1; the null case sends
     * type 0 and echoes nothing.
     */
    private void onJokeChoiceAClick(ReadJokesBean.ChoicesBean._1Bean choice, String choiceText, View view) {
        if(choice == null) {
            this.loadJokes(0, 1);
        } else {
            this.addMessage("user", new MsgContentBean("text", choiceText));
            this.loadJokes(1, 1);
        }

    }

    /**
     * Echoes option B as a user bubble and requests the next step with type 2.
     */
    private void onJokeChoiceBClick(ReadJokesBean.ChoicesBean._2Bean data, View view) {
        this.addMessage("user", new MsgContentBean("text", data.getText()));
        this.loadJokes(2, 1);
    }

    private void showStoryBottom() {
        // The same one-time ViewStub inflation as the joke panel, here for the story change and
        // remark buttons.
        if(this.mVsStoryBottom.getParent() != null) {
            this.mVsStoryBottom.inflate();
            this.storyChangeButton = this.findViewById(R.id.btn_story_change);
            this.storyRemarkButton = this.findViewById(R.id.btn_story_remark);
        }

        this.storyChangeButton.setOnClickListener((view) -> {
            this.onStoryChangeClick(view);
        });
        this.storyRemarkButton.setOnClickListener((view) -> {
            this.onStoryRemarkClick(view);
        });
        ViewUtils.show(this.mVsStoryBottom);
    }

    /**
     * Opens StoryActivity without a story_type extra, unlike the picker options.
     */
    private void onStoryChangeClick(View view) {
        Intent intent = new Intent(this, StoryActivity.class);
        this.startActivity(intent);
    }

    private void onStoryRemarkClick(View view) {
        this.showRemarkDialog(2);
    }

    /**
     * type is passed to RemarkDialog as its argument: 1 comes from the joke panel and 2 from the
     * story bar.
     */
    private void showRemarkDialog(int type) {
        this.remarkDialog = new RemarkDialog();
        Bundle arguments = new Bundle();
        arguments.putInt("type", type);
        this.remarkDialog.setArguments(arguments);
        this.remarkDialog.show(this.getSupportFragmentManager(), "RemarkDialog");
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onChooseJokeEvent(ChooseJokeEvent event) {
        this.currentJokeName = event.getJokeName();
        this.currentJokeIndex = event.getJokeIndex();
        this.addMessage("divider_line", (MsgContentBean)null);
        this.loadJokes(0, 3);
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void rereadJokesEvent(EventMessage event) {
        // Reacts only to the enter_mm_reread_jokes message and ignores other EventMessage values;
        // mode 2 sends the jokes.read_again request.
        if("enter_mm_reread_jokes".equals(event.getMessage())) {
            this.loadJokes(0, 2);
        }

    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void chooseStoryEvent(ChooseStoryEvent event) {
        // Clears the message list before the chosen story starts, so its bubbles begin on an empty
        // list.
        this.mLayoutMsg.removeAllViews();
        this.loadStory(event.getStoryType(), event.getStoryName());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // WindowUtils.setupWindow is applied again on every focus change, before the superclass
        // call.
        WindowUtils.setupWindow(this.getApplicationContext(), this.getWindow());
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onDestroy() {
        // dismissAllowingStateLoss avoids the exception a plain dismiss throws once state has been
        // saved, which can already be true during destruction. Each field is checked because it
        // stays null until that dialog is first shown.
        if(this.storyEndingDialog != null) {
            this.storyEndingDialog.dismissAllowingStateLoss();
        }

        if(this.jokesEndingDialog != null) {
            this.jokesEndingDialog.dismissAllowingStateLoss();
        }

        if(this.jokesListDialog != null) {
            this.jokesListDialog.dismissAllowingStateLoss();
        }

        if(this.remarkDialog != null) {
            this.remarkDialog.dismissAllowingStateLoss();
        }

        super.onDestroy();
    }

    @Override
    protected boolean usesEventBus() {
        return true;
    }
}
