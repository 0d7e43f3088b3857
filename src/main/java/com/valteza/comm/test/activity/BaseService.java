/*
 * Gives a service the same "synctask_service" lookup as the activities. The helper is created on
 * first request and detached from the engine in onDestroy.
 */
package com.valteza.comm.test.activity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.valteza.comm.sync.imp.SyncTaskHelperImpl;

/**
 * Base of the app's services: answers getSystemService("synctask_service") with a SyncTaskHelper
 * scoped to this service.
 */
public class BaseService extends Service {
	private SyncTaskHelperImpl syncTaskHelper;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public Object getSystemService(String name) {
		if ("synctask_service".equals(name)) {
			// Created lazily, so a service that never asks for it does not listen to the engine.
			if (syncTaskHelper == null)
				syncTaskHelper = new SyncTaskHelperImpl(this);
			return syncTaskHelper;
		}
		return super.getSystemService(name);
	}

	@Override
	public void onDestroy() {
		if (syncTaskHelper != null) {
			syncTaskHelper.destroy();
			// Cleared so that a lookup after destroy builds a fresh helper rather than returning
			// the detached one.
			syncTaskHelper = null;
		}
		super.onDestroy();
	}
}
