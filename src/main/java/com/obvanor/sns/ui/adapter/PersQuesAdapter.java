/*
 * Shows personality-test questions, each with a question line and yes and no answer buttons. The
 * same click listener is put on both buttons, and each button's tag holds the question record, so
 * one handler can tell which question was answered. The data list is given at construction and
 * kept by reference.
 */
package com.obvanor.sns.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravobex.studio.ui.adapter.ImageBaseAdapter;
import com.obvanor.sns.client.R;
import com.obvanor.sns.elements.PerQuestionElement;

import java.util.ArrayList;

/**
 * 人格测试列表适配器
 */
public class PersQuesAdapter extends ImageBaseAdapter {
    private Context context;
    private ArrayList<PerQuestionElement> pdatas;
    
    public PersQuesAdapter(Context context, ArrayList<PerQuestionElement> pdatas) {
        super(context);
        this.context = context;
        this.pdatas = pdatas;
    }
    
    private View.OnClickListener clickListener;
    
    /**
     * Call this before the first rows are inflated. The listener is attached only when a view is
     * created, so views that already exist keep whatever listener was set at that time.
     */
    public void setListener(View.OnClickListener listener) {
        this.clickListener=listener;
    }
    
    @Override
    public int getCount() {
        return pdatas.size();
    }
    
    @Override
    public Object getItem(int position) {
        return pdatas.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(final int position, View convertView, final ViewGroup arg2) {
        ViewHolder holder;
        // A view whose tag is null is treated as fresh and inflated again.
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_pers_ques, null);
            holder.title = (TextView)convertView.findViewById(R.id.ques_title);
            holder.question = (TextView)convertView.findViewById(R.id.ques_content);
            holder.ansno = (TextView)convertView.findViewById(R.id.ques_ansno);
            holder.ansyes = (TextView)convertView.findViewById(R.id.ques_ansyes);
            holder.ansno.setOnClickListener(clickListener);
            holder.ansyes.setOnClickListener(clickListener);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        PerQuestionElement fe = pdatas.get(position);
        holder.question.setText(fe.persQuestContent);
        holder.ansyes.setText(fe.answerYes);
        holder.ansno.setText(fe.answerNo);
        // Tags are rewritten on every bind because a recycled row's buttons still point to the
        // question they showed before.
        holder.ansno.setTag(fe);
        holder.ansyes.setTag(fe);
        return convertView;
    }
    
    private class ViewHolder{
        TextView title;
        TextView question;
        TextView ansyes;
        TextView ansno;
    }
}
