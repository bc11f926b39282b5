package fr.daldafen.hektor.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * ResultReceiver passed to the services in their intents ("receiver"); it hands each result to
 * the Receiver set on it, if any.
 */
public class BasicReceiver extends ResultReceiver {

	private Receiver receiver;

	public BasicReceiver(Handler handler) {
		super(handler);
	}

	public void setReceiver(Receiver receiver) {
		this.receiver = receiver;
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		if (receiver != null) {
			receiver.onReceiveResult(resultCode, resultData);
		}
	}

	public interface Receiver {
		void onReceiveResult(int resultCode, Bundle resultData);
	}
}
