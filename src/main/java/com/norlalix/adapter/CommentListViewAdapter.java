/*
 * Feeds a list view from the caller's comment list, which is held by reference, not copied.
 * getCount sizes the list, and getView fills one row per position with the commenter's name and
 * the comment text.
 */
package com.norlalix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlalix.entity.Comment;
import com.norlalix.ui.R;

import java.util.ArrayList;

/**
 * 评论列表adapter，每行显示评论人和评论内容
 */
public class CommentListViewAdapter extends BaseAdapter {
    private LayoutInflater inflater;// 视图容器
    private ArrayList<Comment> list;// 评论集合

    public CommentListViewAdapter(Context context, ArrayList<Comment> list) {
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row already has the layout, so only a new row is inflated. Both texts are
            // still set below, because a reused row still shows the previous item's values.
            convertView = inflater.inflate(R.layout.comment_item, null);
        }
        Comment comment = list.get(position);
        ((TextView) convertView.findViewById(R.id.pictureCommentNameTextView)).setText(comment.getUserName());
        ((TextView) convertView.findViewById(R.id.pictureCommentContentTextView)).setText(comment.getContent());
        return convertView;
    }

    /**
     * Only swaps the backing list. The caller must then call notifyDataSetChanged for the view to
     * redraw.
     */
    public void setList(ArrayList<Comment> list) {
        this.list = list;
    }
}
