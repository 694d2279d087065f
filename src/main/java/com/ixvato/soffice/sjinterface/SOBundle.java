/*
 * Keeps a registry of Item records keyed by a long handle key, each of which also carries an int
 * handle, a listener and a suspended flag. Items are added with createItem, looked up by key or by
 * int handle, and removed with deleteItem, which clears the item's timer and listener first. Each
 * Item owns a Handler that, once started with setOperationTimer(true), posts itself a message. On
 * each delivery it sends a timer tick for that key to SOInterface and posts again, until it is
 * stopped or the item is suspended.
 */
package com.ixvato.soffice.sjinterface;

import android.os.Handler;
import android.os.Message;

import com.ixvato.soffice.utils.SOLog;

import java.util.HashMap;
import java.util.Set;

/**
 * @brief SO에 관한 Bundle Class
 * @class SOBundle 
 */
public class SOBundle {
 
	private HashMap<Long, Item> mItems = new HashMap<Long, Item>();
	private static int MAX_ITEM = 100;
	
	/**
	 * Throws IllegalStateException when more than MAX_ITEM items are held or the key has no item,
	 * so getItem and deleteItem fail on an unknown key instead of returning null.
	 */
	void validate(long SOHandleKey) {
		SOLog.d(this.getClass().getSimpleName(), "In SOBundle validate SOHandle=["+SOHandleKey+"]");
		if (mItems.size() > MAX_ITEM) {
			throw new IllegalStateException(this.getClass().getSimpleName() + "instance must less than " + MAX_ITEM + ".");
		}
		if (mItems.get(SOHandleKey) == null) {
			throw new IllegalStateException(this.getClass().getSimpleName() + "invaid SOHandle " + SOHandleKey + ".");
		}
	}
	
	void createItem(long SOHandleKey, int SOHandle) {
		mItems.put(SOHandleKey, new Item(SOHandleKey, SOHandle));
		validate(SOHandleKey);
	}

	Item getItem(long SOHandleKey) {
		validate(SOHandleKey);
		return mItems.get(SOHandleKey);		
	}
	
	/**
	 * Scans every item in a linear pass and returns the first one whose int handle matches, or
	 * null; unlike getItem, it never throws.
	 */
	Item getItemWithSOHandle(int SOHandle) {
		Item item = null;
		Set<Long> sKeys = mItems.keySet();
		for (Long key : sKeys) {
			item = mItems.get(key);
			if (item.mSOHandle == SOHandle){
				return item;
			}
		}
		return null;
	}
	
	void deleteItem(long SOHandleKey) {
		validate(SOHandleKey);
		Item item = mItems.get(SOHandleKey);		
		item.destroy();
		mItems.remove (SOHandleKey);
	}
	
	Item[] toItemArray() {
		Item[] array = new Item[mItems.size()];
		int i = 0;
		Set<Long> sKeys = mItems.keySet();
		for (Long key : sKeys) {
			array[i++] = mItems.get(key);
		}
		return array;
	}
	
	Set<Long> getKeySet() {
		return mItems.keySet();
	}
	
	class Item {
		long mSOHandleKey;
		int mSOHandle;
		SOListener.ViewerListener mListener;
		boolean mIsSuspended = false;
		
		class HandlerTask extends Handler {
			private static final int RUNTIMER = 0;
			private boolean mbAlive = false;

			void clearTimer(){	
				removeMessages(RUNTIMER);
			}
			
			void setOperationTimer(boolean isLive) {
				mbAlive = isLive;
				if(mbAlive){
					sendEmptyMessage(RUNTIMER);
				}
				else{
					SOLog.d("SOInterface", "remove timer1");
					removeMessages(RUNTIMER); // cancel current timer
				}
			}	
			
			@Override
			public void handleMessage(Message msg) {
				// Clears any other pending tick, so at most one RUNTIMER message stays queued for
				// this handler.
				removeMessages(RUNTIMER);

				switch (msg.what) {
				case RUNTIMER:
					if (mbAlive && (mIsSuspended == false)) {
						SOInterface.getInstance().sendTimerTick(mSOHandleKey);
					}					

					// Posting again with no delay keeps the tick loop running; once the handler is
					// stopped or the item is suspended, nothing is posted, and the loop resumes
					// only after another setOperationTimer(true).
					if (mbAlive && (mIsSuspended == false)) {
						sendEmptyMessage(RUNTIMER);
					}
					break;

				default:
					break;
				}
			}
		}	
		
		HandlerTask mHandler = new HandlerTask();
		
		Item(long SOHandleKey, int SOHandle) {
			mSOHandleKey = SOHandleKey;
			mSOHandle = SOHandle;
		}

		void destroy () {
			mHandler.clearTimer ();
			mListener = null;
		}
		
	}
}
