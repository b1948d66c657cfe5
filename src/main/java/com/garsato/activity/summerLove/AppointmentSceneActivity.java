/*
 * Runs one conversation scene. It requests a scene from the server, shows the scene's narration,
 * the player's chosen reply and the scene's answer as chat bubbles, and then shows the resulting
 * mood change as digit icons. onCreate sends the first request with choice 0. Each of the three
 * choice views adds the player's bubble and requests again with choice 1, 2 or 3, and
 * onSceneLoaded handles the loaded task according to that choice. With a random chance drawn at
 * start, the Go button can switch once to a special scene and repeat the cycle; otherwise it
 * returns to the selection screen.
 */
package com.garsato.activity.summerLove;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.garsato.activity.R;
import com.garsato.bean.love.LoveAnswerReq;
import com.garsato.bean.love.LoveEnterSideReq;
import com.garsato.bean.love.LoveSideTaskInfo;
import com.garsato.bean.request.BaseInfoReq;
import com.garsato.util.AvatarLoader;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Random;

import com.garsato.activity.HttpConfig;
import unnamed.ApiClient;

public class AppointmentSceneActivity extends Activity {


    @BindView(R.id.iv_bg)
    ImageView mImgBg;
    @BindView(R.id.rl_answer_root)
    RelativeLayout mLayoutAnswerRoot;
    @BindView(R.id.tv_name)
    TextView mTxtName;
    @BindView(R.id.sv_answer)
    ScrollView mSvAnswer;
    @BindView(R.id.ll_answer)
    LinearLayout mLayoutAnswer;
    @BindView(R.id.btn_go)
    Button mBtnGo;

    /**
     * 完成心情变化 ConstraintLayout
     */
    @BindView(R.id.summer_love_viewstub_mood)
    ViewStub mVsMood;
    /**
     * Views inside the mood stub; they stay null until showMood first inflates it.
     */
    ConstraintLayout clMood;
    ImageView ivMood;
    ImageView ivMoodChangeSymbol;
    /**
     * The first count icon holds the tens digit or a lone digit; the second holds the ones digit
     * and is hidden for single digits.
     */
    ImageView ivMoodChangeCount1;
    ImageView ivMoodChangeCount2;
    //心情数变化icon
    private static final int[] moodUpIcons = {
            R.drawable.summer_love_mood_up_0,
            R.drawable.summer_love_mood_up_1,
            R.drawable.summer_love_mood_up_2,
            R.drawable.summer_love_mood_up_3,
            R.drawable.summer_love_mood_up_4,
            R.drawable.summer_love_mood_up_5,
            R.drawable.summer_love_mood_up_6,
            R.drawable.summer_love_mood_up_7,
            R.drawable.summer_love_mood_up_8,
            R.drawable.summer_love_mood_up_9
    };
    /**
     * Same digit-to-icon layout as moodUpIcons, indexed 0 to 9; showMood uses this set when
     * experience is negative.
     */
    private static final int[] moodDownIcons = {
            R.drawable.summer_love_mood_down_0,
            R.drawable.summer_love_mood_down_1,
            R.drawable.summer_love_mood_down_2,
            R.drawable.summer_love_mood_down_3,
            R.drawable.summer_love_mood_down_4,
            R.drawable.summer_love_mood_down_5,
            R.drawable.summer_love_mood_down_6,
            R.drawable.summer_love_mood_down_7,
            R.drawable.summer_love_mood_down_8,
            R.drawable.summer_love_mood_down_9
    };

    /**
     * 选项
     */
    @BindView(R.id.summer_love_viewstub_choices)
    ViewStub mVsChoices;
    /**
     * Assigned only when showChoices first inflates the choices stub.
     */
    LinearLayout choicesLayout;
    TextView tvChoiceOne;
    TextView tvChoiceTwo;
    TextView tvChoiceThree;


    private Bitmap npcHeadBitmap;
    private Bitmap selfHeadBitmap;

    private boolean sceneStarted;//特殊场景已经触发
    private boolean specialMode;//特殊场景模式

    /**
     * Drawn once per activity in [0, 1) by initState and compared with 0.2 in onGoClicked, so
     * about one activity in five offers the special scene.
     */
    private float chance;//整个场景的概率
    /**
     * Read from the launching intent, 0 when the extra is absent, and sent only with the normal
     * enter request.
     */
    private int taskId;

    /**
     * The scene currently shown; the bubble, mood and choice code all read it, so it must be set
     * before onSceneLoaded runs. This class itself only ever clears it, when switching to the
     * special scene.
     */
    LoveSideTaskInfo.ResultBean.TaskBean task;
    /**
     * Only setSelfHead reads it, for the player's avatar URL.
     */
    LoveSideTaskInfo.ResultBean.UserBean user;

    /**
     * Bound to the main looper, so the bubble follow-up runnables run on the UI thread.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_scene);
        ButterKnife.bind(this);
        // Must run before requestScene, which reads specialMode and taskId while building the
        // body.
        initState();

        // Choice 0 builds an entry request; specialMode is false at this point, so it is the
        // normal entry.
        requestScene(0);
    }

    private void initState(){
        chance = new Random().nextFloat();
        sceneStarted = false;
        specialMode = false;
        taskId = getIntent().getIntExtra("taskId", 0);
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * 请求数据
     */
    private void requestScene(final int choice) {
        // The same choice goes into the request body and is also handed to the callback object.
        ApiClient.post(this, buildRequestJson(choice), new SceneRequestCallback(this, choice));
    }

    /**
     * 添加一条对话气泡
     */
    private void addBubble(MSG_MODE msgMode, String self) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View item;
        // NPC bubbles show the task's reply and ASIDE bubbles its question; only SELF uses the
        // self argument, so the other callers pass an empty string.
        if (msgMode == MSG_MODE.NPC) {
            item = inflater.inflate(R.layout.bubble_summer_love_npc, mLayoutAnswer, false);
            setNpcHead(item);
            ((TextView) item.findViewById(R.id.bd_npc_tv_content)).setText(task.getReply());
            mLayoutAnswer.addView(item);
        } else if (msgMode == MSG_MODE.SELF) {
            item = inflater.inflate(R.layout.bubble_summer_love_self, mLayoutAnswer, false);
            setSelfHead(item);
            ((TextView) item.findViewById(R.id.bd_self_tv_answer)).setText(self);
            mLayoutAnswer.addView(item);
        } else {
            item = inflater.inflate(R.layout.bubble_summer_love_aside, mLayoutAnswer, false);
            ((TextView) item.findViewById(R.id.bd_aside_tv_content)).setText(task.getQuestion());
            mLayoutAnswer.addView(item);
        }

        //child count大于10时，移除前面的的聊天组件
        int removeCount = mLayoutAnswer.getChildCount() - 10;
        // Example: with 11 children removeCount is 1, and the view at index 0, the oldest bubble,
        // is removed; each removal shifts the remaining children down by one.
        if (removeCount > 0) {
            for (int i = 0; i < removeCount; i++) {
                mLayoutAnswer.removeViewAt(i);
            }
        }

        // The player's bubble posts its follow-up at once, while NPC and narration bubbles wait
        // 300 ms on the main-looper handler.
        if (msgMode == MSG_MODE.SELF) {
            handler.post(new AfterSelfBubbleRunnable(this));
        } else {
            handler.postDelayed(new AfterBubbleRunnable(this), 300);
        }

    }

    private void showChoices(LoveSideTaskInfo.ResultBean.TaskBean.ChoicesBean choices) {
        // A ViewStub leaves its parent when inflated, so a non-null parent means this is the first
        // call; later calls reuse the views found here.
        if(mVsChoices.getParent() != null){
            mVsChoices.inflate();
            choicesLayout = findViewById(R.id.ll_choices);
            tvChoiceOne = findViewById(R.id.summer_love_activity_tv_choice_one);
            tvChoiceTwo = findViewById(R.id.summer_love_activity_tv_choice_two);
            tvChoiceThree = findViewById(R.id.summer_love_activity_tv_choice_three);
        }
        // Texts come straight from choices A, B and C, and each listener reads its view's current
        // text back as the player's bubble.
        tvChoiceOne.setText(choices.getA());
        tvChoiceTwo.setText(choices.getB());
        tvChoiceThree.setText(choices.getC());

        tvChoiceOne.setOnClickListener(v -> {
            String self = tvChoiceOne.getText().toString();
            addBubble(MSG_MODE.SELF, self);
            // Choices 1 to 3 select an answer request in buildRequestJson; 0 is reserved for
            // entering a scene.
            requestScene(1);
        });

        tvChoiceTwo.setOnClickListener(v -> {
            String self = tvChoiceTwo.getText().toString();
            addBubble(MSG_MODE.SELF, self);
            requestScene(2);
        });


        tvChoiceThree.setOnClickListener(v -> {
            String self = tvChoiceThree.getText().toString();
            addBubble(MSG_MODE.SELF, self);
            requestScene(3);
        });

        // After inflation, setVisibility on a ViewStub is passed on to the view it inflated.
        mVsChoices.setVisibility(View.VISIBLE);

    }

    private void showMood() {
        if(mVsMood.getParent() != null){
            mVsMood.inflate();
            clMood =  findViewById(R.id.cl_mood);
            ivMood =  findViewById(R.id.iv_mood);
            ivMoodChangeSymbol =  findViewById(R.id.iv_mood_change_symbol);
            ivMoodChangeCount1 =  findViewById(R.id.iv_mood_change_count1);
            ivMoodChangeCount2 =  findViewById(R.id.iv_mood_change_count2);
        }

        // Experience is shown as up to two digit icons plus an up or down symbol. Example: -23
        // gives the down set with mainCount 23, count1 2 and count2 3; 7 gives a single icon and
        // hides the second.
        int experience = task.getExperience();
        if(experience < 0){
            ivMood.setImageResource(R.drawable.summer_love_mood_down);
            ivMoodChangeSymbol.setImageResource(R.drawable.summer_love_mood_change_symbol_down);
            int mainCount = Math.abs(experience);
            if(mainCount >= 10){
                int count1 = mainCount/10;
                int count2 = mainCount%10;
                // The second icon is shown again here because an earlier one-digit result may have
                // hidden it.
                ivMoodChangeCount2.setVisibility(View.VISIBLE);
                ivMoodChangeCount1.setImageResource(moodDownIcons[count1]);
                ivMoodChangeCount2.setImageResource(moodDownIcons[count2]);
            }else {
                ivMoodChangeCount1.setImageResource(moodDownIcons[mainCount]);
                ivMoodChangeCount2.setVisibility(View.GONE);
            }
        }else{
            ivMood.setImageResource(R.drawable.summer_love_mood_up);
            ivMoodChangeSymbol.setImageResource(R.drawable.summer_love_mood_change_symbol_up);
            if(experience >= 10){
                int count1 = experience/10;
                int count2 = experience%10;
                ivMoodChangeCount2.setVisibility(View.VISIBLE);
                ivMoodChangeCount1.setImageResource(moodUpIcons[count1]);
                ivMoodChangeCount2.setImageResource(moodUpIcons[count2]);
            }else {
                ivMoodChangeCount1.setImageResource(moodUpIcons[experience]);
                ivMoodChangeCount2.setVisibility(View.GONE);
            }
        }

        clMood.setVisibility(View.VISIBLE);
        // new Handler() binds to the looper of the thread calling showMood, and the follow-up runs
        // 2000 ms later.
        new Handler().postDelayed(new AfterMoodRunnable(this), 2000);

    }



    /**
     * Choice 0 sets up a newly entered scene; any other choice shows the outcome of an answer.
     * task must already hold the loaded data.
     */
    final void onSceneLoaded(int choice) {
        if (choice == 0) {
            mTxtName.setText(task.getScene());

            LoveSideTaskInfo.ResultBean.TaskBean.ChoicesBean choices = task.getChoices();
            // An empty choice A means the scene offers no options, so the choices stub is left as
            // it is.
            if(!"".equals(choices.getA())){
                showChoices(choices);
            }
            addBubble(MSG_MODE.ASIDE, "");
            mTxtName.setVisibility(View.VISIBLE);
            // The background is loaded as a bitmap into mImgBg, with a listener that receives this
            // activity.
            Glide.with(this).asBitmap().load(task.getBackground()).listener(new BackgroundLoadListener(this)).into(mImgBg);
        } else {
            addBubble(MSG_MODE.NPC, "");
            showMood();
            // choicesLayout is assigned only in showChoices, so this branch relies on the choices
            // stub having been inflated earlier.
            choicesLayout.setVisibility(View.GONE);
            // Showing Go hands the next step to onGoClicked.
            mBtnGo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Picks one of four request bodies: specialMode chooses special or normal, choice 0 enters and
     * choices 1 to 3 answer. Every body carries the openid and the channel id.
     */
    private String buildRequestJson(final int choice) {
        Gson gson = new Gson();
        String openId = HttpConfig.getOpenid(this);
        if (specialMode) {
            if (choice == 0) {
                //进入特殊场景
                BaseInfoReq enterSpecialReq = new BaseInfoReq();
                BaseInfoReq.ParamsBean paramsBean = new BaseInfoReq.ParamsBean();
                paramsBean.setOpenid(openId);
                paramsBean.setChannelid("2001");
                enterSpecialReq.setMethod("summerlove.enter_special_task");
                enterSpecialReq.setParams(paramsBean);

                return gson.toJson(enterSpecialReq);
            } else {
                //回答特殊活动问题
                specialMode = false;
                LoveAnswerReq answerSpecial = new LoveAnswerReq();
                LoveAnswerReq.ParamsBean paramsBean = new LoveAnswerReq.ParamsBean();
                paramsBean.setOpenid(openId);
                answerSpecial.setMethod("summerlove.answer_special");
                paramsBean.setChannelid("2001");
                paramsBean.setChoice(choice);
                answerSpecial.setParams(paramsBean);

                return gson.toJson(answerSpecial);
            }

        } else {
            if (choice == 0) {
                //进入场景
                LoveEnterSideReq enterSideReq = new LoveEnterSideReq();
                LoveEnterSideReq.ParamsBean enterSideParamsBean = new LoveEnterSideReq.ParamsBean();
                enterSideParamsBean.setOpenid(openId);
                enterSideParamsBean.setChannelid("2001");
                // Only the normal enter request carries taskId; the special entry and both answer
                // requests do not.
                enterSideParamsBean.setTaskid(taskId);
                enterSideReq.setMethod("summerlove.enter_side_task");
                enterSideReq.setParams(enterSideParamsBean);

                return gson.toJson(enterSideReq);
            } else {
                //回答场景问题
                LoveAnswerReq answerSide = new LoveAnswerReq();
                LoveAnswerReq.ParamsBean paramsBean = new LoveAnswerReq.ParamsBean();
                paramsBean.setOpenid(openId);
                answerSide.setMethod("summerlove.answer_side");
                paramsBean.setChannelid("2001");
                paramsBean.setChoice(choice);
                answerSide.setParams(paramsBean);

                return gson.toJson(answerSide);

            }
        }

    }

    @OnClick({R.id.btn_go, R.id.iv_close})
    public void onClick(View view) {
        // Go defers to onGoClicked, while close opens the selection screen with a fade and
        // finishes this activity.
        switch (view.getId()) {
            case R.id.btn_go:
                onGoClicked();
                break;

            case R.id.iv_close:
                startActivity(new Intent(this, AppointmentSelectActivity.class));
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                this.finish();
                break;
        }
    }

    private enum MSG_MODE {
        NPC, SELF, ASIDE

    }


    private void onGoClicked() {
        // sceneStarted limits the special scene to once per activity, and chance never changes. An
        // activity with chance 0.15 therefore triggers on its first Go press and leaves on the
        // next one.
        if (!sceneStarted && chance <= 0.2f) {
            /**
             * 如果本场景下还没触发过特殊场景
             * 且随机值不大于0.2
             */
            showTriggerDialog();
            sceneStarted = true;
            // task, the bubbles and the Go button are reset before the special entry request.
            // specialMode must be set before requestScene so that buildRequestJson picks the
            // special entry body.
            task = null;
            mLayoutAnswer.removeAllViews();
            mBtnGo.setVisibility(View.GONE);
            specialMode = true;
            requestScene(0);
        } else {
            startActivity(new Intent(this, AppointmentSelectActivity.class));
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            this.finish();
        }

    }

    private void showTriggerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CommonDialogStyle);
        View dialogView = View.inflate(this, R.layout.summer_love_common_dialog, null);
        ((TextView) dialogView.findViewById(R.id.summer_love_common_dialog_tv_content)).setText(R.string.summer_love_common_dialog_trigger_special_scene);
        ImageButton ibClose = dialogView.findViewById(R.id.summer_love_common_dialog_ib_close);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        // Touching outside does not close the dialog; its close button dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        ibClose.setOnClickListener(v -> {
            dialog.dismiss();
        });
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back behaves like leaving after a scene: it opens the selection screen with a slide and
        // finishes.
        startActivity(new Intent(this, AppointmentSelectActivity.class));
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        this.finish();
    }


    private void setNpcHead(View view) {
        CircleImageView headView = (CircleImageView) view.findViewById(R.id.bd_npc_iv_head);

        // The NPC avatar bitmap from AvatarLoader is kept and reused for every later NPC bubble.
        if (npcHeadBitmap == null) {
            npcHeadBitmap = AvatarLoader.load(view, headView, "npc", 60);
        } else {
            headView.setImageDrawable(new BitmapDrawable(getResources(), npcHeadBitmap));
        }
    }

    private void setSelfHead(View view) {
        CircleImageView headView = (CircleImageView) view.findViewById(R.id.bd_self_iv_head);

        String url = user.getHeader();
        // A non-empty header URL is loaded by Glide each time; otherwise the AvatarLoader bitmap
        // is cached, as for the NPC.
        if (!"".equals(url)) {
            Glide.with(this).load(url).into(headView);
        } else {
            if (selfHeadBitmap == null) {
                selfHeadBitmap = AvatarLoader.load(view, headView, "self", 60);
            } else {
                headView.setImageDrawable(new BitmapDrawable(getResources(), selfHeadBitmap));
            }
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The cached avatar bitmaps are recycled, and the fields are nulled so nothing here refers
        // to a recycled bitmap.
        if (selfHeadBitmap != null) {
            selfHeadBitmap.recycle();
            selfHeadBitmap = null;
        }

        if (npcHeadBitmap != null) {
            npcHeadBitmap.recycle();
            npcHeadBitmap = null;
        }
    }
}
