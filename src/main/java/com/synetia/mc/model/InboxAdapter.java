/*
 * Shows the fragment's MCInbox as list rows. Each conversation position shows the interlocutor's
 * name and the last message, in bold when that message is Unread. The one extra position after
 * them is a text row whose wording follows the fragment's loading flags. The adapter holds no data
 * of its own: it reads fragment.inbox and those flags on every call, so the list only changes when
 * the adapter is told the data changed.
 */
package com.synetia.mc.model;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synetia.mc.MP.ConversationListFragment;
import com.synetia.mc.R;
import com.synetia.mc.model.MCPrivateMessage.MCPrivateMessageStatus;

/**
 * The fragment's conversations (view type 1), then one load-more row (view type 0).
 */
public class InboxAdapter extends BaseAdapter {

    private final ConversationListFragment fragment;

    public InboxAdapter(ConversationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        // One more than the conversations for the load-more row; an empty inbox gives a count of
        // 1, with only that row at position 0.
        return fragment.inbox.numberOfConversations() + 1;
    }

    @Override
    public Object getItem(int position) {
        return getItemViewType(position) == 1 ? fragment.inbox.conversationAtIndex(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // With 2 conversations, positions 0 and 1 are type 1 and position 2 is type 0.
        return position < fragment.inbox.numberOfConversations() ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        if (getItemViewType(position) == 0) {
            // With two view types, the list only recycles a type-0 row here, so the cast to
            // TextView holds.
            TextView row = (TextView) (convertView != null ? convertView
                    : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
            // Order matters: a load in progress shows "Loading" even after an earlier failure, and
            // a failure's message wins over the end of the list.
            if (fragment.isLoadingMoreMessages)
                row.setText(R.string.Loading);
            else if (fragment.failedLastLoad)
                row.setText(fragment.lastLoadErrorMessage);
            else if (fragment.hasReachedEnd)
                row.setText(R.string.No_more_conversations);
            else
                row.setText(R.string.Load_more);
            return row;
        }
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        MCConversation conversation = fragment.inbox.conversationAtIndex(position);
        MCPrivateMessage lastMessage = conversation.lastMessage();
        // Only Unread is bold; Read, and a null wasRead, show normal.
        int style = lastMessage.wasRead == MCPrivateMessageStatus.Unread ? Typeface.BOLD : Typeface.NORMAL;
        TextView name = row.findViewById(android.R.id.text1);
        TextView message = row.findViewById(android.R.id.text2);
        name.setText(conversation.interlocutorName);
        // Set on every bind, because a recycled row keeps the style of the conversation it showed
        // before.
        name.setTypeface(null, style);
        message.setText(lastMessage.content);
        message.setTypeface(null, style);
        return row;
    }
}
