package com.garsato.ui.maidmode;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garsato.R;
import com.garsato.bean.entermode.JokeListBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

import unnamed.ApiParams;
import unnamed.BaseEntityObserver;
import unnamed.ChooseJokeEvent;
import unnamed.RetrofitFactory;

/**
 * One tab of JokesListDialog: the jokes of the "joke_type" argument; the one being read
 * ("current_joke_num", counted from 1) is checked. A tap posts ChooseJokeEvent.
 */
public class JokesListFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ListView listView = (ListView) inflater.inflate(R.layout.enter_mm_joke_list_fragment, container, false);
        Bundle arguments = getArguments();
        String jokeType = arguments.getString("joke_type");
        final int currentNum = arguments.getInt("current_joke_num");
        RetrofitFactory.getInstance().getApi()
                .fetchJokeList(ApiParams.jokeList(jokeType))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<JokeListBean>() {
                    @Override
                    protected void onSuccess(JokeListBean data) {
                        if (getActivity() == null || data == null || data.getList() == null) {
                            return;
                        }
                        listView.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.enter_mm_joke_list_item, data.getList()));
                        if (currentNum > 0) {
                            listView.setItemChecked(currentNum - 1, true);
                        }
                    }
                });
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EventBus.getDefault().post(new ChooseJokeEvent((String) parent.getItemAtPosition(position), position));
            }
        });
        return listView;
    }
}
