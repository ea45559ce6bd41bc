/*
 * Buffers monitoring events for Bluetooth devices and uploads them in batches. collect hands each
 * device to the nested sender. The sender turns a device into an event at most once per unique id
 * and battery level until clear, and queues it in a 200-slot buffer. start schedules the same
 * sender on one background thread, which drains the buffer into a timestamped packet and posts it
 * through the API client. The buffer and filter survive stop and start.
 */
package com.kontakt.sdk.android.monitoring;

import com.kontakt.sdk.android.common.log.Logger;
import com.kontakt.sdk.android.common.model.Event;
import com.kontakt.sdk.android.common.model.EventPacket;
import com.kontakt.sdk.android.common.model.EventType;
import com.kontakt.sdk.android.common.profile.RemoteBluetoothDevice;
import com.kontakt.sdk.android.http.exception.ClientException;
import com.kontakt.sdk.android.http.interfaces.IKontaktApiClient;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class EventCollector implements IEventCollector {

	private static final String TAG = "EventCollector";

	/**
	 * Implementation whose four methods all do nothing.
	 */
	public final static IEventCollector NULL_EVENT_COLLECTOR = new IEventCollector() {

		@Override
		public void clear() {
		}

		@Override
		public void collect(RemoteBluetoothDevice remoteBluetoothDevice) {
		}

		@Override
		public void start() {
		}

		@Override
		public void stop() {
		}
	};

	private final EventSender eventSender;
	/**
	 * Seconds, used both as the delay before the first send and as the pause after each send
	 * finishes; e.g. 30 gives a send at about 30 s, then 30 s after each one ends. Zero or less
	 * makes start throw IllegalArgumentException.
	 */
	private final int monitoringSyncInterval;
	/**
	 * Non-null only while started, which lets start and stop ignore repeated calls.
	 */
	private ScheduledExecutorService executorService;

	public EventCollector(IKontaktApiClient kontaktApiClient, int monitoringSyncInterval) {
		this.eventSender = new EventSender(kontaktApiClient);
		this.monitoringSyncInterval = monitoringSyncInterval;
	}

	@Override public void collect(RemoteBluetoothDevice remoteBluetoothDevice) {
		eventSender.collect(remoteBluetoothDevice);
	}

	@Override public void stop() {
		if (executorService == null) {
			return;
		}
		// shutdown lets a send already running finish but runs no further periodic sends; nulling
		// the field lets a later start build a fresh executor.
		executorService.shutdown();
		executorService = null;
	}

	@Override public void clear() {
		eventSender.clear();
	}

	@Override public void start() {
		if (executorService != null) {
			return;
		}
		executorService = Executors.newSingleThreadScheduledExecutor();
		executorService.scheduleWithFixedDelay(eventSender, monitoringSyncInterval, monitoringSyncInterval, TimeUnit.SECONDS);
	}

	/**
	 * collect runs on the caller's thread and run on the executor's thread, hence the concurrent
	 * collections.
	 */
	static class EventSender implements Runnable {

		private static final int DEFAULT_BUFFER_SIZE = 200;
		/**
		 * Keys of the form uniqueId:batteryPower already queued, e.g. "abc:85"; emptied only by
		 * clear.
		 */
		private final ConcurrentSkipListSet<String> ignored = new ConcurrentSkipListSet<>();
		private final ArrayBlockingQueue<Event> eventsBuffer = new ArrayBlockingQueue<>(DEFAULT_BUFFER_SIZE, true);
		private final IKontaktApiClient kontaktApiClient;

		EventSender(IKontaktApiClient kontaktApiClient) {
			this.kontaktApiClient = kontaktApiClient;
		}

		@Override public void run() {
			List<Event> eventsToSend = new ArrayList<>();
			// Takes everything queued so far in one step; events collected after this wait for the
			// next run.
			eventsBuffer.drainTo(eventsToSend);
			boolean hasNoEvents = eventsToSend.isEmpty();
			if (hasNoEvents) {
				Logger.d(TAG + " Nothing to send");
				return;
			}
			try {
				EventPacket packet = new EventPacket.Builder()
						.setTimestamp(System.currentTimeMillis())
						.setEvents(eventsToSend)
						.build();

				kontaktApiClient.sendEvents(packet);
			} catch (ClientException e) {
				Throwable cause = e.getCause();
				// Only an unreachable host or a timeout puts the batch back for the next run, as much
				// of it as the buffer has room for (events collected during the send may have filled
				// it). Any other failure drops the batch after logging it.
				if (UnknownHostException.class.isInstance(cause) || SocketTimeoutException.class.isInstance(cause)) {
					for (Event event : eventsToSend) {
						eventsBuffer.offer(event);
					}
				} else {
					Logger.e(TAG + " Error occurred when try to send monitoring events", e);
				}
			} catch (Exception e) {
				Logger.e(TAG + " Error occurred when try to send monitoring events", e);
			}
		}

		/**
		 * A device reported again at the same battery level is skipped; a change from 85 to 84
		 * makes a new key and a new event.
		 */
		void collect(RemoteBluetoothDevice remoteBluetoothDevice) {
			String uniqueId = remoteBluetoothDevice.getUniqueId();
			String hash = uniqueId + ":" + remoteBluetoothDevice.getBatteryPower();
			if (ignored.contains(hash)) {
				return;
			}
			Event event = Event.of(remoteBluetoothDevice, EventType.MONITORING);
			try {
				// add throws IllegalStateException once all 200 slots are taken; the key is
				// recorded only after a successful add, so a device dropped while full is accepted
				// again later.
				eventsBuffer.add(event);
				ignored.add(hash);
			} catch (IllegalStateException e) {
				Logger.e("Event collector queue is full", e);
			}
		}

		/**
		 * Emptying both lets devices already reported produce events again.
		 */
		public void clear() {
			eventsBuffer.clear();
			ignored.clear();
		}
	}

}
