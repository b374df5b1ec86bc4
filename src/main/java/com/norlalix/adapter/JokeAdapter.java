/*
 * Feeds a list view from the caller's joke list, held by reference. getView writes each joke's
 * subject into one row, and the item id is simply the position.
 */
package com.norlalix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlalix.entity.Joke;
import com.norlalix.ui.R;

import java.util.ArrayList;

/**
 * 段子列表adapter，每行显示段子标题
 */
public class JokeAdapter extends BaseAdapter {
    private LayoutInflater inflater;// 视图容器
    private ArrayList<Joke> jokeList;// 段子集合

    public JokeAdapter(Context context, ArrayList<Joke> jokeList) {
        inflater = LayoutInflater.from(context);
        this.jokeList = jokeList;
    }

    public int getCount() {
        return jokeList.size();
    }

    public Object getItem(int position) {
        return jokeList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates only when no recycled row is passed in. The subject is set every time,
            // because a reused row still shows an older joke.
            convertView = inflater.inflate(R.layout.joke_item, null);
        }
        ((TextView) convertView.findViewById(R.id.jokeSubject)).setText(jokeList.get(position).getSubject());
        return convertView;
    }

    /**
     * Replaces the list without notifying; the caller must call notifyDataSetChanged afterwards.
     */
    public void setJokeList(ArrayList<Joke> jokeList) {
        this.jokeList = jokeList;
    }
}
