package fr.daldafen.hektor;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * Plays the part of the Android host that Robolectric leaves out: it runs the services the app
 * starts with startService (DataService, UploadPhotoService), then idles the main looper until the
 * jobs' results and the cursor loaders they restart have arrived.
 */
public final class Host {

	private static final long TIMEOUT_MILLIS = 30000;

	/** Results sent by the jobs, each with the handler of its receiver, handed on one at a time. */
	private static final Queue<Object[]> RESULTS = new ConcurrentLinkedQueue<Object[]>();

	private Host() {
	}

	/**
	 * Runs every started service and waits until no job, loader, result or main-looper task is left.
	 */
	public static void settle() {
		ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
		long deadline = System.currentTimeMillis() + TIMEOUT_MILLIS;
		int quietRounds = 0;
		while (quietRounds < 3) {
			boolean busy = false;
			Intent intent;
			while ((intent = application.getNextStartedService()) != null) {
				runService(intent);
				busy = true;
			}
			shadowOf(Looper.getMainLooper()).idle();
			if (backgroundBusy() || handOverResult()) {
				busy = true;
			}
			quietRounds = busy ? 0 : quietRounds + 1;
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("the app did not settle");
			}
			sleep(busy ? 10 : 5);
		}
	}

	/** Called by HostResultReceiver: the result reaches its handler when the host hands it on. */
	static void post(Handler handler, Runnable receive) {
		RESULTS.add(new Object[] {handler, receive});
	}

	/**
	 * Hands on the next result once no job or loader is at work, so that each result's loader has
	 * delivered before the next result arrives, whatever the threads' speed.
	 */
	private static boolean handOverResult() {
		Object[] result = RESULTS.poll();
		if (result != null) {
			((Handler) result[0]).post((Runnable) result[1]);
		}
		return result != null;
	}

	private static void runService(Intent intent) {
		try {
			Class<?> serviceClass = Class.forName(intent.getComponent().getClassName());
			IntentService service = (IntentService) Robolectric.buildService(serviceClass.asSubclass(IntentService.class), intent)
					.create().get();
			Method onHandleIntent = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
			onHandleIntent.setAccessible(true);
			onHandleIntent.invoke(service, intent);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** A job thread (each job runs in its own pool, shut down once the job ends) or a loader at work. */
	private static boolean backgroundBusy() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.isAlive() && thread.getName().startsWith("pool-")) {
				return true;
			}
		}
		try {
			Class<?> task = Class.forName("android.support.v4.content.ModernAsyncTask");
			Field field = task.getDeclaredField("THREAD_POOL_EXECUTOR");
			field.setAccessible(true);
			ThreadPoolExecutor loaders = (ThreadPoolExecutor) field.get(null);
			return loaders.getActiveCount() > 0 || !loaders.getQueue().isEmpty();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
