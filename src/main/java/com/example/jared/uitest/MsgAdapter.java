/*
 * Builds each chat row from one layout and shows only the view that matches the message's type, so
 * a single row design covers the left, right, centre and blank rows. Recycled rows are reused, and
 * show() resets both visibility and text on every call.
 */
package com.example.jared.uitest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class MsgAdapter extends ArrayAdapter<Msg> {

    private int resourceId;

    public MsgAdapter(Context context, int resource, List<Msg> objects) {
        super(context, resource, objects);
        resourceId = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Msg msg = getItem(position);
        View view = convertView;
        // Every view is set again below, so a recycled row keeps nothing from the message it
        // showed before.
        if (view == null) view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);

        //按消息类型只显示对应的视图
        show(view, R.id.name, msg.type == 0, msg.subject);
        show(view, R.id.left_msg, msg.type == 0, msg.content);
        show(view, R.id.right_msg, msg.type == 1, msg.content);
        show(view, R.id.center_msg, msg.type == 2, msg.content);
        // Type 3 shows only the blank spacer. A type outside 0 to 3 leaves all five views hidden.
        view.findViewById(R.id.blank).setVisibility(msg.type == 3 ? View.VISIBLE : View.GONE);
        return view;
    }

    private void show(View view, int id, boolean visible, String text) {
        TextView textView = view.findViewById(id);
        textView.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The text is set even when the view is hidden, so a row that is hidden never keeps text
        // from an earlier message.
        textView.setText(text);
    }
}
