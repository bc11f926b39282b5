package fr.daldafen.hektor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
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

	/** A screen the host keeps: its controller, who asked for its result and with which code, its state. */
	private static class Screen {
		final ActivityController<? extends Activity> controller;
		final Screen caller;
		final int requestCode;
		boolean resumed = true;

		Screen(ActivityController<? extends Activity> controller, Screen caller, int requestCode) {
			this.controller = controller;
			this.caller = caller;
			this.requestCode = requestCode;
		}

		Activity activity() {
			return controller.get();
		}
	}

	/** The screens of the current test's application, bottom first. */
	private static final List<Screen> SCREENS = new ArrayList<Screen>();

	private static Object screensOf;

	private static Screen top() {
		if (screensOf != RuntimeEnvironment.getApplication()) {
			SCREENS.clear();
			screensOf = RuntimeEnvironment.getApplication();
		}
		return SCREENS.isEmpty() ? null : SCREENS.get(SCREENS.size() - 1);
	}

	/**
	 * Plays the host's part for screens: opens the screens the app starts, one after the other,
	 * destroys the finished ones, and brings back (with the result it asked for) the screen below;
	 * returns the screen on top, or the given one when the host keeps none.
	 */
	public static Activity follow(Activity current) {
		settle();
		boolean changed = true;
		while (changed) {
			changed = closeFinished();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				Screen caller = top();
				int requestCode = -1;
				if (caller != null) {
					IntentForResult forResult = shadowOf(caller.activity()).peekNextStartedActivityForResult();
					if (forResult != null && forResult.intent == next) {
						requestCode = shadowOf(caller.activity()).getNextStartedActivityForResult().requestCode;
					}
				}
				open(next, caller, requestCode);
				changed = true;
			}
		}
		Screen top = top();
		return top == null ? current : top.activity();
	}

	/** Opens the screen an intent names, over the current one, up to resumed and settled. */
	public static Activity open(Intent intent) {
		return open(intent, top(), -1);
	}

	private static Activity open(Intent intent, Screen caller, int requestCode) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Screen below = top();
			if (below != null && below.resumed) {
				below.controller.pause();
				below.resumed = false;
			}
			// As on Android, a screen that finishes in onCreate goes straight to onDestroy.
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
			if (controller.get().isFinishing()) {
				controller.destroy();
				if (below != null) {
					below.controller.resume();
					below.resumed = true;
				}
				settle();
				return controller.get();
			}
			Screen screen = new Screen(controller.start().postCreate(null).resume().visible(), caller, requestCode);
			SCREENS.add(screen);
			if (below != null) {
				below.controller.stop();
			}
			settle();
			return screen.activity();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Destroys the screens that have finished; the screen left on top comes back (restart, its
	 * result, resume). Returns whether any screen was closed.
	 */
	private static boolean closeFinished() {
		top();
		List<Screen> closed = new ArrayList<Screen>();
		for (Screen screen : new ArrayList<Screen>(SCREENS)) {
			if (screen.activity().isFinishing()) {
				if (screen.resumed) {
					screen.controller.pause().stop();
				}
				screen.controller.destroy();
				SCREENS.remove(screen);
				closed.add(screen);
			}
		}
		Screen top = top();
		if (!closed.isEmpty() && top != null && !top.resumed) {
			top.controller.restart();
			for (Screen screen : closed) {
				if (screen.caller == top && screen.requestCode >= 0) {
					shadowOf(top.activity()).callOnActivityResult(screen.requestCode,
							shadowOf(screen.activity()).getResultCode(), shadowOf(screen.activity()).getResultIntent());
				}
			}
			top.controller.resume();
			top.resumed = true;
			settle();
		}
		return !closed.isEmpty();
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
			// One job at a time, each started once the previous one has ended, so that requests
			// reach the server in the order the app made them (a save of several fields then the
			// reload of the list).
			Intent intent = backgroundBusy() ? null : application.getNextStartedService();
			if (intent != null) {
				runService(intent);
				busy = true;
			}
			// Time goes by on the main thread as on a device, so short delayed tasks (the dialogs'
			// queue) run too.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// A task run while idling may have started a service (a screen reloading its list), and a
			// job or loader ending just now may have left its result to the main thread.
			if (backgroundBusy() || application.peekNextStartedService() != null || handOverResult()
					|| !shadowOf(Looper.getMainLooper()).isIdle()) {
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
	 * Hands on the next result once no job or loader is at work and no started service waits to run,
	 * so that each result's loader has delivered before the next result arrives, and every request's
	 * start reaches the screen before the results of the requests started with it, as on a device,
	 * whatever the threads' speed.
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
			return busy((ThreadPoolExecutor) field.get(null)) || busy((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Loaders run on the support library's task pool, images (UrlImageViewHelper) on AsyncTask's. */
	private static boolean busy(ThreadPoolExecutor tasks) {
		return tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty();
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
