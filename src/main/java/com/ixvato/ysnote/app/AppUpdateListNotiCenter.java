/*
 * Keeps a list of listeners and calls OnUpdateList on each one, in registration order, when
 * notifyUpdateList runs. Registering skips a listener already present by equals, so each one is
 * called once per notify.
 */
package com.ixvato.ysnote.app;

import java.util.ArrayList;

public class AppUpdateListNotiCenter {

    protected ArrayList<NotifyUpdateListener> mNotifyStack = new ArrayList<NotifyUpdateListener>();

    public void registerNotifyListener(NotifyUpdateListener listener){
        if(!find(listener))
            mNotifyStack.add(listener);
    }

    public void removeNotifyListener(NotifyUpdateListener listener){
        // Removes the first equal entry, and does nothing for a listener that was never
        // registered.
        mNotifyStack.remove(listener);
    }

    public void notifyUpdateList(){
        for(NotifyUpdateListener listener : mNotifyStack){
            listener.OnUpdateList();
        }
    }

    protected boolean find(NotifyUpdateListener listener){
        for(NotifyUpdateListener registered : mNotifyStack){
            if(registered.equals(listener)){
                return true;
            }
        }
        return false;
    }

    public interface NotifyUpdateListener {
        public void OnUpdateList();
    }

}
