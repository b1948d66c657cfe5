package com.garsato.ui.maidmode;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garsato.R;
import com.garsato.bean.entermode.StoryListBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

import unnamed.ApiParams;
import unnamed.BaseEntityObserver;
import unnamed.BaseSessionActivity;
import unnamed.ChooseStoryEvent;
import unnamed.RetrofitFactory;

/**
 * Story picker: the stories of the "story_type" extra (ghost, amazing, free; ghost when none is
 * given), switched by the three type tabs. A tap posts ChooseStoryEvent and closes the picker.
 */
public class StoryActivity extends BaseSessionActivity implements View.OnClickListener {
    private ListView listView;
    private String storyType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story);
        ((TextView) findViewById(R.id.tv_main_title)).setText("选择故事");
        findViewById(R.id.ib_back).setOnClickListener(this);
        findViewById(R.id.tv_ghost).setOnClickListener(this);
        findViewById(R.id.tv_amazing).setOnClickListener(this);
        findViewById(R.id.tv_free).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.lv_story);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EventBus.getDefault().post(new ChooseStoryEvent(storyType, (String) parent.getItemAtPosition(position)));
                finish();
            }
        });
        String type = getIntent().getStringExtra("story_type");
        loadStories(type == null ? "ghost" : type);
    }

    private void loadStories(final String type) {
        RetrofitFactory.getInstance().getApi()
                .fetchStoryList(ApiParams.storyList(type))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<StoryListBean>() {
                    @Override
                    protected void onSuccess(StoryListBean data) {
                        if (data != null && data.getList() != null) {
                            storyType = type;
                            listView.setAdapter(new ArrayAdapter<>(StoryActivity.this, R.layout.enter_mm_joke_list_item, data.getList()));
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.tv_ghost:
                loadStories("ghost");
                break;
            case R.id.tv_amazing:
                loadStories("amazing");
                break;
            case R.id.tv_free:
                loadStories("free");
                break;
            default:
                break;
        }
    }
}
