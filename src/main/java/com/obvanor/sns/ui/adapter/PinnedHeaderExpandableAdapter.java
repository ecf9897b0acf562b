/*
 * Adapts friend groups to an expandable list that keeps the current group's header pinned at the
 * top. Group rows show an expand arrow, the group name and a member count, and child rows show a
 * friend's name and signature. The pinned-header callbacks read the same group list:
 * getHeaderState picks how the header is shown from a group and child position, configureHeader
 * fills it, and a sparse map records a click status per group. Views are reused when passed in and
 * otherwise inflated from the group or child layout.
 */
package com.obvanor.sns.ui.adapter;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvanor.sns.client.R;
import com.obvanor.sns.elements.FriendElement;
import com.obvanor.sns.elements.FriendGroupElement;
import com.obvanor.sns.ui.view.PinnedHeaderExpandableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 带头的好友列表适配器
 */
public class PinnedHeaderExpandableAdapter extends BaseExpandableListAdapter implements PinnedHeaderExpandableListView.HeaderAdapter {
    private Context context;
    /**
     * Maps each group position to the status most recently stored for it. Positions that were
     * never set read back as 0.
     */
    private SparseIntArray groupStatusMap = new SparseIntArray();
    private LayoutInflater inflater;
    private List<FriendGroupElement> friendGroupArr = new ArrayList<FriendGroupElement>();
    /**
     * Kept so the adapter can ask whether a group is expanded when it picks the header state.
     */
    private PinnedHeaderExpandableListView listView;

    public PinnedHeaderExpandableAdapter(Context context, PinnedHeaderExpandableListView listView) {
        this.context = context;
        this.listView = listView;
        this.inflater = LayoutInflater.from(this.context);
    }

    /**
     * 设置添加数据
     * @param arr
     */
    public void setGroupDataSource(ArrayList<FriendGroupElement> arr) {
        // Replaces the group list by reference. Positions already held in groupStatusMap are not
        // cleared, so they now refer to positions in the new list.
        this.friendGroupArr = arr;
        notifyDataSetChanged();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return this.friendGroupArr.get(groupPosition).friendArr.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // No holder is used, so each bind repeats the findViewById lookups.
        View view = convertView == null ? createChildrenView() : convertView;
        FriendElement el = this.friendGroupArr.get(groupPosition).friendArr.get(childPosition);

        TextView text =(TextView)view.findViewById(R.id.item_person_name);
        text.setText(el.name);

        TextView textp =(TextView)view.findViewById(R.id.item_person_phone);
        textp.setText(el.signature);

        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        System.out.println("-------------------------"+groupPosition+"-------"+this.friendGroupArr.size());
        return this.friendGroupArr.get(groupPosition).friendArr.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.friendGroupArr.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.friendGroupArr.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView == null ? createGroupView() : convertView;

        ImageView iv = (ImageView)view.findViewById(R.id.item_function_img);
        // The arrow is set on every bind because a reused group view may have been drawn in the
        // other state.
        if (isExpanded) {
            iv.setImageResource(R.mipmap.icon_bottom);
        } else {
            iv.setImageResource(R.mipmap.icon_right);
        }
        TextView text =(TextView)view.findViewById(R.id.item_function_name);
        text.setText(this.friendGroupArr.get(groupPosition).groupName);

        TextView textn =(TextView)view.findViewById(R.id.item_function_number);
        // The count is the size of the group's friend list followed by a fixed suffix.
        textn.setText(this.friendGroupArr.get(groupPosition).friendArr.size()+"位");
        return view;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private View createChildrenView() {
        return this.inflater.inflate(R.layout.expandablelist_friend_child, null);
    }

    private View createGroupView() {
        return this.inflater.inflate(R.layout.expandablelist_friend_group, null);
    }

    @Override
    public int getHeaderState(int groupPosition, int childPosition) {
        // Example: with 4 children, childPosition 3 is the last one and gives 2; childPosition -1
        // on a collapsed group gives 0; every other case, including -1 on an expanded group, gives
        // 1. A group with no children and childPosition -1 matches the first test and gives 2
        // before its expansion is checked.
        final int childCount = getChildrenCount(groupPosition);
        // 2: pushed up, 0: gone, 1: visible
        if (childPosition == childCount - 1) {
            return 2;
        } else if (childPosition == -1 && !listView.isGroupExpanded(groupPosition)) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void configureHeader(View header, int groupPosition, int childPosition, int alpha) {
        // The header gets the same name and count text as the group row.
        String groupData = this.friendGroupArr.get(groupPosition).groupName;
        ((TextView) header.findViewById(R.id.friend_head_name)).setText(groupData);
        ((TextView) header.findViewById(R.id.friend_head_number)).setText(this.friendGroupArr.get(groupPosition).friendArr.size()+"位");
    }

    @Override
    public void setGroupClickStatus(int groupPosition, int status) {
        groupStatusMap.put(groupPosition, status);
    }

    @Override
    public int getGroupClickStatus(int groupPosition) {
        // indexOfKey checks that the key is present, so a position with no stored status returns
        // 0.
        if (groupStatusMap.indexOfKey(groupPosition) >= 0) {
            return groupStatusMap.get(groupPosition);
        } else {
            return 0;
        }
    }
}
