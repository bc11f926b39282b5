package fr.daldafen.hektor;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import fr.daldafen.hektor.service.DataServiceContract;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The host's ResultReceiver: like Android's, it hands a result to the handler the receiver was made
 * with (Robolectric's own shadow calls onReceiveResult on the sender's thread): a request's start at
 * once, a job's result through Host, which hands the results on in order. Named in robolectric.properties.
 */
@Implements(ResultReceiver.class)
public class HostResultReceiver {

	@RealObject
	private ResultReceiver real;

	@Implementation
	protected void send(final int resultCode, Bundle sent) {
		// the result as it is now: the jobs go on writing into the same Bundle
		final Bundle resultData = sent == null ? null : new Bundle(sent);
		Runnable receive = new Runnable() {
			@Override
			public void run() {
				ReflectionHelpers.callInstanceMethod(ResultReceiver.class, real, "onReceiveResult",
						ClassParameter.from(int.class, resultCode), ClassParameter.from(Bundle.class, resultData));
			}
		};
		Handler handler = ReflectionHelpers.getField(real, "mHandler");
		if (handler != null && resultCode == DataServiceContract.RESULT_CODE_STARTED) {
			// as on a device, where the service sends each request's start at once
			handler.post(receive);
		} else if (handler != null) {
			Host.post(handler, receive);
		} else {
			receive.run();
		}
	}
}
