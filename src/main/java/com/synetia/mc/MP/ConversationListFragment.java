/*
 * Shows the user's conversation inbox as a paged list that loads from the server in batches of 50.
 * It refreshes on pull-down or when a new-message broadcast arrives. loadMoreMessages asks for the
 * page after oldestLastMessageId, and reloadMessages asks from cursor 0. Both hand the
 * "conversations" list to processData, which builds an MCConversation with its last message for
 * each entry, adds it to the MCInbox and re-sorts. Public flags (isLoadingMoreMessages,
 * failedLastLoad, hasReachedEnd) are updated around each request and gate scroll- and
 * click-triggered loads. The hosting activity must implement Callbacks to receive the selected
 * conversation.
 */
package com.synetia.mc.MP;

import android.app.Activity;
import android.app.ListFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.synetia.mc.API.MCAPICallback;
import com.synetia.mc.API.MCAPIService;
import com.synetia.mc.R;
import com.synetia.mc.core.UserStatus;
import com.synetia.mc.model.InboxAdapter;
import com.synetia.mc.model.MCConversation;
import com.synetia.mc.model.MCInbox;
import com.synetia.mc.model.MCPrivateMessage;
import com.synetia.mc.model.MCPrivateMessage.MCPrivateMessageStatus;

import java.util.ArrayList;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * A fragment representing a list of conversations.
 */
public class ConversationListFragment extends ListFragment implements AbsListView.OnScrollListener{
	private static final String STATE_ACTIVATED_POSITION = "activated_position";
	/**
	 * Page size sent with every request; a page with fewer usable entries marks the end of the
	 * inbox.
	 */
	private static final int MESSAGE_BATCH_SIZE = 50;
    public static final String NEW_MESSAGE_BROADCAST_FILTER = "com.synetia.mc.filter.newmess";
	private static final String TAG = "ConversationListFragment";

	/**
	 * The fragment's current callback object, which is notified of list item
	 * clicks.
	 */
	private Callbacks mCallbacks = sDummyCallbacks;

	/**
	 * The current activated item position.
	 */
	private int mActivatedPosition = ListView.INVALID_POSITION;

	/**
	 * A callback interface that all activities containing this fragment must
	 * implement. This mechanism allows activities to be notified of item
	 * selections.
	 */
	public interface Callbacks {
		/**
		 * Callback for when an item has been selected.
		 */
		void onItemSelected(MCConversation newConv);
	}

	/**
	 * A dummy implementation of the {@link Callbacks} interface that does
	 * nothing. Used only when this fragment is not attached to an activity.
	 */
	private static Callbacks sDummyCallbacks = new Callbacks() {
		@Override
		public void onItemSelected(MCConversation newConv) {
		}
	};

	public boolean hasCompletedInitialLoad;
	
	private InboxAdapter mInboxAdapter;
	private PullToRefreshLayout mPullToRefreshLayout;
	public MCInbox inbox;
	/**
	 * 0 means no page processed yet; otherwise it is the smallest last-message id seen, sent as
	 * the cursor by loadMoreMessages.
	 */
	private int oldestLastMessageId; // ID of oldest lastMessage of all conversations
	
	/**
	 * True while a request is in flight; blocks further scroll- or click-triggered loads until a
	 * hook clears it.
	 */
	public boolean isLoadingMoreMessages;
	/**
	 * While true, scrolling no longer triggers loads; only a click on the load-more row or a
	 * refresh starts a new request.
	 */
	public boolean failedLastLoad;
	/**
	 * Only processData sets this and only reinitialize clears it, so a later refresh does not
	 * reopen paging.
	 */
	public boolean hasReachedEnd;
	public String lastLoadErrorMessage;

    public boolean isVisible; // When fragment is visible (i.e. when the corresponding activity is resuming)

    /**
     * Registered in onCreate and unregistered in onDestroy, so it keeps reloading even while the
     * fragment is paused.
     */
    private NotifyReceiver notifyReceiver = new NotifyReceiver();

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public ConversationListFragment() {
	}

    private class NotifyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "Inbox notified of new message");
            reloadMessages();
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Uses the activity as the registration context; onDestroy must unregister from the same
        // activity.
        getActivity().registerReceiver(notifyReceiver, new IntentFilter(NEW_MESSAGE_BROADCAST_FILTER));
		
		mInboxAdapter = new InboxAdapter(this);
        isVisible = false;

		setListAdapter(mInboxAdapter);
		
		// Resetting first makes the first request use cursor 0 against an empty inbox.
		reinitialize();
		loadMoreMessages();
	}
	
	@Override
	public void onStart(){
		super.onStart();
		// Set in onStart because the list view only exists once the view has been created.
		getListView().setOnScrollListener(this);
	}

    @Override
    public void onResume(){
        super.onResume();
        isVisible = true;
        mInboxAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause(){
        super.onPause();
        isVisible = false;
    }

    @Override
    public void onDestroy(){
        getActivity().unregisterReceiver(notifyReceiver);
        super.onDestroy();
    }

	@Override
	public void onScrollStateChanged(AbsListView list, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView list, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Prefetches when the last visible row comes within 15 rows of the loaded count; e.g. with
		// 50 conversations and rows 30 to 35 visible, 30+6=36 >= 35, so a load starts.
		if ((firstVisibleItem + visibleItemCount >= inbox.numberOfConversations()-15) &&
				!isLoadingMoreMessages &&
				!hasReachedEnd &&
				!failedLastLoad ){
				loadMoreMessages();	
		}
	}
	
	/**
	 * Empty the inbox, reset update booleans, don't reload though
	 */
	protected void reinitialize(){
		// failedLastLoad is not touched here; loadMoreMessages clears it before each request.
		hasCompletedInitialLoad = false;
		inbox = new MCInbox();
		oldestLastMessageId = 0;
		isLoadingMoreMessages = false;
		hasReachedEnd = false;
	}
	
	/**
	 * Add X more messages to inbox
	 */
	protected void loadMoreMessages() {
		Log.i(TAG, "loadMoreMessages()");
			isLoadingMoreMessages = true;
			failedLastLoad = false;
			// Flags are set and the adapter redrawn before the request starts, so the list
			// reflects the pending load at once.
			reloadAdapter();

			MCAPICallback requestCallback = new MCAPICallback(getActivity()){
				
				// Flags are reset either way, but the error text is only built while attached,
				// because it needs the activity or its resources.
				public void MCfailure(RuntimeException error){
					isLoadingMoreMessages = false;
					if (isAdded())
						lastLoadErrorMessage = MCAPIService.userReadableError(error, getActivity());
					failedLastLoad = true;
					reloadAdapter();
					
				}

				public void MCalertNumberUpdated() {
					// The alert count changed, so the activity's options menu is rebuilt.
					if (getActivity() != null) getActivity().invalidateOptionsMenu();
				}
				
				public void MCnotallowed(){
					isLoadingMoreMessages = false;
					if (isAdded())
						lastLoadErrorMessage =getResources().getString(R.string.Not_authorized);
					failedLastLoad = true;
					reloadAdapter();
				}

				// The page is merged into the existing inbox; a body without a conversations list
				// is only logged, with the flags already cleared.
				public void MCsuccess(Map<String,Object> result){
					isLoadingMoreMessages = false;
					hasCompletedInitialLoad = true;
					failedLastLoad = false;

					Object data = result.get("conversations");
					if (data instanceof ArrayList) {
						processData((ArrayList) data);
						reloadAdapter();
					} else
						Log.wtf(TAG, "Conversations are not an arraylist!");
				}
			};

			// The cursor comes from the previous pages, so successive calls walk further down the
			// list.
			MCAPIService.sharedInterface().getConversations(
					MESSAGE_BATCH_SIZE, oldestLastMessageId, requestCallback);
	}
	

	
	/**
	 * Reload the most recent conversations into the inbox
	 */
	protected void reloadMessages() {
		Log.i(TAG, "reloadMessages()");
		// The inbox is not cleared: the newest page is added on top of what is loaded, and how an
		// existing conversation is treated is up to MCInbox.addConversation.
		isLoadingMoreMessages = true;
		failedLastLoad = false;
		reloadAdapter();

		MCAPICallback requestCallback = new MCAPICallback(getActivity()){
			
			public void MCfailure(RuntimeException error){	
				// Every outcome ends the pull-to-refresh indicator, including reloads started by
				// the broadcast receiver.
				mPullToRefreshLayout.setRefreshComplete();

				isLoadingMoreMessages = false;
				if (isAdded())
					lastLoadErrorMessage = MCAPIService.userReadableError(error, getActivity());
				failedLastLoad = true;
				reloadAdapter();
			}
			
			public void MCalertNumberUpdated() {
				if (getActivity() != null) getActivity().invalidateOptionsMenu();
			}
			
			public void MCnotallowed(){	
				mPullToRefreshLayout.setRefreshComplete();

				isLoadingMoreMessages = false;
				if (isAdded())
					lastLoadErrorMessage =getResources().getString(R.string.Not_authorized);	
				failedLastLoad = true;
				reloadAdapter();
			}

			public void MCsuccess(Map<String,Object> result){
				mPullToRefreshLayout.setRefreshComplete();
				
				isLoadingMoreMessages = false;
				hasCompletedInitialLoad = true;
				failedLastLoad = false;

				Object data = result.get("conversations");
				if (data instanceof ArrayList) {
					processData((ArrayList) data);
					reloadAdapter();
				} else
					Log.wtf(TAG, "Conversations are not an arraylist!");
			}
		};

		// Cursor 0 asks for the first page again.
		MCAPIService.sharedInterface().getConversations(
				MESSAGE_BATCH_SIZE, 0, requestCallback);
		
	}
	
	/**
	 * Reload data into the main listView
	 */
	protected void reloadAdapter() {
		mInboxAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Counts only Map entries toward the page size; other entries are logged and skipped. The
	 * inbox is sorted once after the whole page.
	 */
	protected void processData(ArrayList<Object> data){
		Log.i("", "processData starting");
		int numberOfProcessedMessages = 0;
		for (Object obj : data) {
			if (obj instanceof Map) {
				numberOfProcessedMessages += 1;
				Map<String, Object> map = (Map<String, Object>) obj;

				MCConversation newConv = new MCConversation();
				if (map.get("title") != null)
					newConv.conversationTitle = map.get("title").toString();
				if (map.get("cv") != null)
					newConv.conversationId = map.get("cv").toString();
				if (map.get("nb") != null)
					newConv.numberOfMessages = Integer.parseInt(map.get("nb")
							.toString());
				// Name
				if (map.get("from") != null)
					newConv.interlocutorName = map.get("from").toString();
				if (map.get("frompic") != null)
					newConv.interlocutorPic = map.get("frompic").toString();
				if (map.get("online") != null) {
					newConv.interlocutorOnline = (map.get("online").toString()
							.equals("online"));
				}
				
				// Gender, defaults to 1 when missing
				Object gender = map.get("gndr");
				if (gender == null) {
					newConv.interlocutorGender = 1;
				} else {
					newConv.interlocutorGender = Integer.parseInt(gender.toString());
				}
				
				// Deleted status
				if (map.get("deleted") != null){
					newConv.interlocutorDeleted = true;
					if (isAdded()) newConv.interlocutorName = getString(R.string.Former_member);
					else newConv.interlocutorName = "";
					newConv.interlocutorGender = 1;
					newConv.interlocutorOnline = false;
				}
				
				// Suspended status
				if (map.get("suspended") != null){
					newConv.interlocutorSuspended = true;
					if (isAdded()) newConv.interlocutorName = getString(R.string.Former_member);
					else newConv.interlocutorName = "";
					newConv.interlocutorGender = 1;
					newConv.interlocutorOnline = false;
				}
				
				// Add lastmessage
				MCPrivateMessage lastMessage = new MCPrivateMessage();
				if (map.get("num") != null)
					lastMessage.messageId = map.get("num").toString();

				if (map.get("content") != null)
					lastMessage.content = map.get("content").toString();
				if (map.get("date") != null)
					lastMessage.date = map.get("date").toString();
				
				Object lu = map.get("lu");

				// lu may arrive as Integer or Double; 0 means Unread and any other value Read,
				// e.g. 1.0 gives Read.
				if (lu instanceof Integer)
					lastMessage.wasRead = ((int) lu == 0) ? MCPrivateMessageStatus.Unread: MCPrivateMessageStatus.Read;
				else if (lu instanceof Double)
					lastMessage.wasRead = ((double) lu == 0) ? MCPrivateMessageStatus.Unread: MCPrivateMessageStatus.Read;
				else
					Log.wtf(TAG,"lu has unknown type! ="+lu.getClass().getName());
				
				// Last message is written by interlocutor
				if((boolean)map.get("fromissender")){
					lastMessage.username = newConv.interlocutorName;
					lastMessage.userpic = newConv.interlocutorPic;
					lastMessage.useronline = newConv.interlocutorOnline;
					lastMessage.usergender = newConv.interlocutorGender;
				} else {
					lastMessage.username = UserStatus.sharedUser().username;
					lastMessage.userpic = "";
					lastMessage.useronline = true;
					lastMessage.usergender = UserStatus.sharedUser().gender;
				}

				newConv.addPrivateMessage(lastMessage);

				// Add this conversation to inbox (sorting is done later)
				inbox.addConversation(newConv);

				// Update id keeper
				if ((oldestLastMessageId == 0) || Integer.parseInt(lastMessage.messageId) < oldestLastMessageId){
					oldestLastMessageId = Integer.parseInt(lastMessage.messageId);
				}
			} else 
				Log.e(TAG,"Entry is not an instance of map!!");
		}
		inbox.sortConversationsByLastMessageId();
		// A short page ends paging, e.g. 12 conversations against 50; this also applies to a page
		// fetched by reloadMessages.
		if (numberOfProcessedMessages < MESSAGE_BATCH_SIZE){
			hasReachedEnd = true;
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Restore the previously serialized activated item position.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
			// Restoring the choice needs the list view, which exists by the time onViewCreated
			// runs.
			setActivatedPosition(savedInstanceState
					.getInt(STATE_ACTIVATED_POSITION));
		}
		
		ViewGroup viewGroup = (ViewGroup) view;

		// As we're using a ListFragment we create a PullToRefreshLayout manually
		mPullToRefreshLayout = new PullToRefreshLayout(viewGroup.getContext());

		// We can now setup the PullToRefreshLayout
		ActionBarPullToRefresh.from(getActivity())

		// We need to insert the PullToRefreshLayout into the Fragment's ViewGroup
		.insertLayoutInto(viewGroup)

		// Here we mark just the ListView and it's Empty View as pullable
		.theseChildrenArePullable(getListView(), getListView().getEmptyView())

		.listener(new OnRefreshListener() {
			@Override
					public void onRefreshStarted(View view) {
			       // A pull-down refetches the first page rather than resetting the inbox.
			       reloadMessages();
			    }
		})
		.setup(mPullToRefreshLayout);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Activities containing this fragment must implement its callbacks.
		if (!(activity instanceof Callbacks)) {
			throw new IllegalStateException( "Activity must implement fragment's callbacks.");
		}

		mCallbacks = (Callbacks) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Reset the active callbacks interface to the dummy implementation.
		mCallbacks = sDummyCallbacks;
	}

	@Override public void onListItemClick(ListView listView, View view, int position, long id) {
		super.onListItemClick(listView, view, position, id);
		// View type 0 is the load-more row and 1 a conversation row; the click position is used
		// directly as the conversation index.
		int itemViewType = mInboxAdapter.getItemViewType(position);
		
		switch (itemViewType) {
		case 0: // Load more messages
			if (!isLoadingMoreMessages && !hasReachedEnd){
				loadMoreMessages();
			}
			break;
		case 1: // Show conversation
			// Marked read locally before the activity receives it.
			inbox.conversationAtIndex(position).setAsReadLocally();
			mCallbacks.onItemSelected(inbox.conversationAtIndex(position));
			break;
		}
	}

	@Override public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Nothing is saved when no row is activated, so onViewCreated skips the restore.
		if (mActivatedPosition != ListView.INVALID_POSITION) {
			outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
		}
	}

	public void setActivateOnItemClick(boolean activateOnItemClick) {
		// Single choice mode keeps the clicked row checked, which setActivatedPosition relies on.
		getListView().setChoiceMode(
				activateOnItemClick ? ListView.CHOICE_MODE_SINGLE
						: ListView.CHOICE_MODE_NONE);
	}
	
	private void setActivatedPosition(int position) {
		// INVALID_POSITION unchecks the previously activated row; any other position checks the
		// new one. The field is updated afterwards so the next call knows which row to uncheck.
		if (position == ListView.INVALID_POSITION) {
			getListView().setItemChecked(mActivatedPosition, false);
		} else {
			getListView().setItemChecked(position, true);
		}

		mActivatedPosition = position;
	}
}
