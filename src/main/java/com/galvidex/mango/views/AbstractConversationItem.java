package com.galvidex.mango.views;

import android.content.Context;
import android.database.Cursor;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import unnamed.UnsentMessageListener;

/**
 * A row of the conversation list, bound to a message cursor by {@link #setValues}. A touch tells
 * the {@link ConversationItemListener} the row's position before any click of the row arrives.
 */
public abstract class AbstractConversationItem extends RelativeLayout {

  /** Gives the sender details of group conversations to the rows. */
  public interface GroupMembersProvider {
  }

  public interface ConversationItemListener extends GroupMembersProvider {
    void setPosition(int position);
  }

  public interface ConversationItemClickListener {
    void onItemClick();

    void onItemLongClick();
  }

  /** Told (message id, address, address kind) when the resend mark of an unsent message is clicked. */
  public UnsentMessageListener clickListener;

  protected GroupMembersProvider groupMembersProvider;

  private ConversationItemListener itemListener;

  private int positionInList;

  public AbstractConversationItem(Context context) {
    super(context);
    initViews();
  }

  protected abstract void initViews();

  public abstract void setValues(Cursor cursor, boolean groupChat);

  public void setResendListener(UnsentMessageListener listener) {
    clickListener = listener;
  }

  public void setGroupMembersProvider(GroupMembersProvider provider) {
    groupMembersProvider = provider;
  }

  public void setConversationItemListener(ConversationItemListener listener) {
    itemListener = listener;
  }

  public void setPositionInList(int position) {
    positionInList = position;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_DOWN && itemListener != null) {
      itemListener.setPosition(positionInList);
    }
    return super.onInterceptTouchEvent(event);
  }
}
