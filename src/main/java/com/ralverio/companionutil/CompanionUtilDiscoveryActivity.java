/*
 * Shows the consoles that discovery finds and returns the one the user taps. onCreate builds the
 * list and binds the session service. Once connected, the activity registers as callback and
 * starts discovery. Found, changed and lost events then edit the shared servers list on the main
 * thread and refresh the adapter. A tap replaces the default cancelled result and finishes.
 * onDestroy unregisters the callback and unbinds.
 */
package com.ralverio.companionutil;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * The console list of request 256: runs discovery through the session service, lists the consoles
 * found and returns the chosen one as the "ServerData" extra (error RESULT_OK). Back returns
 * RESULT_CANCELED.
 */
public class CompanionUtilDiscoveryActivity extends CompanionUtilBaseActivity implements
		ICompanionUtilSessionServiceCallback {
	private static final String TAG = "CompanionUtilDiscoveryActivity";

	/**
	 * Null until onServiceConnected, and again after a disconnect or onDestroy; onDestroy checks
	 * it before unregistering.
	 */
	private ICompanionUtilSessionService sessionService = null;
	/**
	 * Backs the adapter; it is edited only inside onEvent's main-thread runnable, which then calls
	 * notifyDataSetChanged.
	 */
	private final ArrayList<CompanionUtilServerData> servers = new ArrayList<>();
	private CompanionUtilServerListAdapter adapter;

	private final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The cast needs the binder to be the service's local SessionServiceBinder.
			sessionService = ((CompanionUtilSessionService.SessionServiceBinder) service).getService();
			// The callback is registered before the discovery request, so events that request
			// produces reach this activity.
			sessionService.registerCallback(CompanionUtilDiscoveryActivity.this);
			// 21: start discovery
			sessionService.request(21, null);
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			sessionService = null;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView listView = new ListView(this);
		adapter = new CompanionUtilServerListAdapter(this, 0, servers);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// setError marks the value copy() returns, not the listed entry itself.
				CompanionUtilServerData chosen = servers.get(position).copy();
				chosen.setError(Activity.RESULT_OK);
				Intent intent = new Intent();
				intent.putExtra("ServerData", chosen);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		setContentView(listView);
		// Set before binding, so finishing without a tap reports RESULT_CANCELED; a tap overwrites
		// it.
		setResult(Activity.RESULT_CANCELED);
		bindService(new Intent(this, CompanionUtilSessionService.class), serviceConnection, BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		if (sessionService != null) {
			sessionService.unregisterCallback(this);
			sessionService = null;
		}
		// Pairs with the bindService in onCreate.
		unbindService(serviceConnection);
		super.onDestroy();
	}

	/**
	 * Events 9 (found), 11 (changed) and 10 (lost) come from the discovery thread; the list is
	 * changed on the main thread.
	 */
	@Override
	public void onEvent(final int type, final Object option) {
		if (type != 9 && type != 10 && type != 11) {
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CompanionUtilServerData server = (CompanionUtilServerData) option;
				// Any entry with the same guid is removed before a found or changed entry is
				// added, so a guid appears at most once. A changed entry moves to the end: [A, B]
				// with a changed B' gives [A, B']. A lost event only removes.
				for (int i = 0; i < servers.size(); i++) {
					if (servers.get(i).getGuid().equals(server.getGuid())) {
						servers.remove(i);
						break;
					}
				}
				if (type != 10) {
					servers.add(server);
				}
				CompanionUtilLogUtil.debug(TAG, "servers " + servers.size());
				adapter.notifyDataSetChanged();
			}
		});
	}
}
