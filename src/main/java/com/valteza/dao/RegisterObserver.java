/*
 * Shares one ContentObserver among a set of DataSetObservers. The first registerObserver call
 * creates the ContentObserver and registers it for the URI and its descendants, and later calls
 * only add to the set. Each change calls onChanged on every registered observer. When the last
 * observer is removed, the ContentObserver is unregistered.
 */
package com.valteza.dao;

import android.content.Context;
import android.database.ContentObserver;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Handler;

import java.util.HashSet;
import java.util.Set;

public class RegisterObserver  {
    private Context mContext;
    private Set<DataSetObserver> dataSetObservers;
    private ContentObserver contentObserver;

    public RegisterObserver(Context mContext) {
        this.mContext = mContext;
    }

    public void registerObserver(DataSetObserver dataSetObserver, Uri URI) {
        if (dataSetObservers == null) {
            dataSetObservers = new HashSet<DataSetObserver>();
        }
        dataSetObservers.add(dataSetObserver);
        // Only the first call's URI is watched; URIs passed while the content observer exists are
        // ignored.
        if (contentObserver == null) {
            // new Handler() binds to the calling thread's Looper, so onChange runs on that thread,
            // and the call fails on a thread without one.
            contentObserver = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange) {
                    if (dataSetObservers != null) {
                        for (DataSetObserver dataSetObserver1 : dataSetObservers) {
                            dataSetObserver1.onChanged();
                        }
                    }
                }
            };
            mContext.getContentResolver().registerContentObserver(URI, true, contentObserver);
        }
    }

    public void unRegisterObserver(DataSetObserver dataSetObserver) {
        if (dataSetObservers != null) {
            dataSetObservers.remove(dataSetObserver);
        }
        // Once the set is empty the observer is dropped, and the next registerObserver creates and
        // registers a fresh one.
        if (dataSetObservers != null && dataSetObservers.size() == 0) {
            if (contentObserver != null) {
                mContext.getContentResolver().unregisterContentObserver(contentObserver);
                contentObserver = null;
            }
        }
    }
}
