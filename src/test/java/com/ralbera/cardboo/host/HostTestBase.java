/*
 * Base for tests that drive the app on Robolectric. Each test starts with the app's mutable
 * statics reset and with an activity registry that feeds HostShadows.OwnerReceiver. Each test ends
 * with static timers cancelled and the two worker pools drained. Helpers start the app from its
 * launcher entry, follow each started intent into a new activity, fill in the log-in screen,
 * register accounts on the in-JVM backend, and wait on background work while pumping the main
 * looper. appStatics, found by scanning the compiled class directory, serves both the reset before
 * a test and the clean-up after it.
 */
package com.ralbera.cardboo.host;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application.ActivityLifecycleCallbacks;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.activity.MainWindowActivity;
import com.ralbera.middleware.threads.KhhNetThreadPool;
import com.ralbera.middleware.threads.KhhThreadPool;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app on its Android host: Robolectric with the tab set-up of HostShadows. The app is started as
 * Android starts it, from the manifest's launcher intent resolved through the PackageManager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { HostShadows.RealTabHost.class, HostShadows.RealTabSpec.class, HostShadows.ParentActivity.class,
		HostShadows.RealActivityGroup.class, HostShadows.RealTabActivity.class,
		HostShadows.OwnerReceiver.class })
public abstract class HostTestBase {

	// The order matters: the flag holder is replaced before any activity launches, statics are
	// cleared before the app runs, and the registry is emptied before the new callbacks start
	// adding to it.
	@Before
	public void setUpHost() throws IllegalAccessException {
		// LocalActivityManager stops at the SDK-sandbox check of performLaunchActivity otherwise
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl();
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		// Replaces the static flag holder, so every later read of the flag sees the fake with the
		// sandbox path turned off.
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		forgetAppState();
		// Cleared first, so activities kept from the test before are never taken as receiver
		// owners.
		HostShadows.ACTIVITIES.clear();
		// The registry follows only creation and destruction; the other callbacks are required by
		// the interface and do nothing.
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle state) {
				HostShadows.ACTIVITIES.add(activity);
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				HostShadows.ACTIVITIES.remove(activity);
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle state) {
			}
		});
	}

	/**
	 * The test's work ends with it: the app's timers kept in static fields are cancelled, and its
	 * worker pools finish what they run, the main looper taking what they post. Otherwise a worker
	 * still running, such as an exchange's countdown that ends by closing the exchange dialog, acts
	 * on the next test's screens once forgetAppState has handed them its singletons.
	 */
	@After
	public void endAppWork() throws Exception {
		// Only Timer values are acted on here; every other static is left for forgetAppState at
		// the next test's start.
		for (Field field : appStatics()) {
			Object value = field.get(null);
			if (value instanceof Timer) {
				((Timer) value).cancel();
			}
		}
		// Each pool's singleton field is read directly instead of through getInstance, so a pool
		// that this test never created is skipped rather than made.
		for (Class<?> pool : new Class<?>[] { KhhNetThreadPool.class, KhhThreadPool.class }) {
			Object instance = ReflectionHelpers.getStaticField(pool, "mInstance");
			if (instance != null) {
				ExecutorService executor = ReflectionHelpers.getField(instance, "mExecutor");
				// shutdown lets already queued tasks run to their end. waitFor keeps idling the
				// main looper meanwhile, so what the workers post is handled while they finish,
				// within 20 s.
				executor.shutdown();
				waitFor(executor::isTerminated);
			}
		}
	}

	/**
	 * Each test is a new install: the app's singletons and static flags kept from the test before
	 * (Robolectric keeps loaded classes between tests) are cleared, objects to null and flags to false.
	 */
	private static void forgetAppState() throws IllegalAccessException {
		// For example, a static boolean left true becomes false and a singleton becomes null,
		// while ints, longs, Strings and arrays keep the values from the test before.
		for (Field field : appStatics()) {
			if (field.getType() == boolean.class) {
				field.setBoolean(null, false);
			} else if (!field.getType().isPrimitive() && field.getType() != String.class
					&& !field.getType().isArray()) {
				field.set(null, null);
			}
		}
	}

	/** The static fields of the app's classes (R left out) that are neither final nor synthetic. */
	private static List<Field> appStatics() {
		ClassLoader loader = HostTestBase.class.getClassLoader();
		// Four getParentFile steps lead from R.class through cardboo, ralbera and com to the
		// class-path root that holds the top package.
		File root = new File(loader.getResource("com/ralbera/cardboo/R.class").getPath()).getParentFile()
				.getParentFile().getParentFile().getParentFile();
		List<File> files = new ArrayList<File>();
		// Every package below com/ralbera is scanned, not only cardboo, so the classes used from
		// sibling packages are reset too.
		collect(new File(root, "com/ralbera"), files);
		List<Field> fields = new ArrayList<Field>();
		for (File file : files) {
			// For example, root/com/ralbera/cardboo/Foo$Bar.class becomes
			// com.ralbera.cardboo.Foo$Bar, the binary name that Class.forName takes.
			String name = root.toURI().relativize(file.toURI()).getPath().replace('/', '.').replaceAll("\\.class$", "");
			try {
				// Passing false loads the class without running its static initialiser at this
				// point.
				for (Field field : Class.forName(name, false, loader).getDeclaredFields()) {
					int mod = field.getModifiers();
					// Final fields cannot be reset, and synthetic ones hold no app state, so both
					// are left out.
					if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !field.isSynthetic()) {
						field.setAccessible(true);
						fields.add(field);
					}
				}
			} catch (ReflectiveOperationException | LinkageError e) {
				// A class that fails to load stops the test and names the class, rather than
				// leaving its statics unreset.
				throw new IllegalStateException(name, e);
			}
		}
		return fields;
	}

	private static void collect(File dir, List<File> out) {
		File[] list = dir.listFiles();
		// listFiles gives null for a missing or unreadable directory; that directory then adds
		// nothing.
		if (list == null) {
			return;
		}
		for (File f : list) {
			if (f.isDirectory()) {
				collect(f, out);
			} else if (f.getName().endsWith(".class") && !f.getName().startsWith("R$") && !f.getName().equals("R.class")) {
				out.add(f);
			}
		}
	}

	/** Starts the app from its launcher intent and returns the activity that shows. */
	protected Activity launch() throws ClassNotFoundException {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Setting the package limits the query to this app's own activities.
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
		if (found.isEmpty()) {
			throw new IllegalStateException("no launcher activity in the manifest");
		}
		// With several launcher entries, the first one resolved is used.
		String name = found.get(0).activityInfo.name;
		intent.setClassName(found.get(0).activityInfo.packageName, name);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Starts the backend replacement in this JVM, once. */
	protected static void startBackend() {
		BackendServer.start();
	}

	private static long sLastMobile = 0;

	/**
	 * A mobile that no account holds yet, on any machine: the prefix and the clock's milliseconds,
	 * eight digits, each at least one past the last given.
	 */
	public static synchronized String newMobile(String prefix) {
		// Taking the larger of last + 1 and the clock keeps the numbers rising even for two calls
		// in the same millisecond; synchronized makes that hold across threads.
		sLastMobile = Math.max(sLastMobile + 1, System.currentTimeMillis());
		// Only the last eight digits are kept, zero-padded: a clock value of 1234567890123 with
		// prefix 137 gives 13767890123.
		return prefix + String.format("%08d", sLastMobile % 100000000L);
	}

	/** Registers an account on the backend replacement and returns its id; fails when it is refused. */
	public static String register(String mobile, String password, String name, String companyName) {
		startBackend();
		String id = BackendServer.registerUser(mobile, password, name, companyName);
		// A null id is how the backend reports a refused registration.
		if (id == null) {
			throw new AssertionError("the backend refused to register " + mobile);
		}
		return id;
	}

	/** Opens the activity that the given one started last, as Android would, and returns it. */
	protected static Activity next(Activity from) throws ClassNotFoundException {
		// getNextStartedActivity consumes the intent, so each started activity is followed once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
		}
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * Lets the app's worker threads run and the main looper take what they post, until done holds
	 * (at most 20 s).
	 */
	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		// For example, a condition that turns true after three rounds takes about 60 ms, and one
		// that never does fails after 20 s.
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// The workers run on real threads, but the main looper only runs when the test drives
			// it, so it is idled on every round.
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	/** Lets the main looper run until the app's network workers have nothing running or queued. */
	protected static void waitForWorkers() throws InterruptedException {
		ThreadPoolExecutor pool = ReflectionHelpers.getField(KhhNetThreadPool.getInstance(), "mExecutor");
		// Both an idle pool and an idle looper are required, since either one may still hold work
		// when the other has emptied.
		waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
				&& shadowOf(Looper.getMainLooper()).isIdle());
	}

	/**
	 * Runs the app from its start (a first run) through the log-in screen with this account, takes
	 * the first-use offer to download the received cards when it comes, and returns the main window
	 * with its tabs started.
	 */
	protected MainWindowActivity openMainWindow(String mobile, String password) throws Exception {
		startBackend();
		final Activity logining = logIn(mobile, password);
		// The log-in either goes straight on to the next screen or first shows the download offer;
		// waiting on either covers both.
		waitFor(() -> shadowOf(logining).peekNextStartedActivity() != null || offerShowing());
		if (offerShowing()) {
			// Accepting the offer starts the download, and the next screen only comes after it,
			// hence the second wait.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitFor(() -> shadowOf(logining).peekNextStartedActivity() != null);
		}
		Activity main = next(logining);
		if (!(main instanceof MainWindowActivity)) {
			throw new AssertionError("log-in ended on " + screen(main));
		}
		// Runs what the main window posted while starting its tabs.
		ShadowLooper.idleMainLooper();
		return (MainWindowActivity) main;
	}

	/** A first run through the guide and the log-in screen; returns the log-in in progress. */
	protected Activity logIn(String mobile, String password) throws Exception {
		Activity guide = launch();
		// A first run opens the guide, whose button leads to the log-in screen.
		guide.findViewById(R.id.module_guide_image_view_button).performClick();
		Activity login = next(guide);
		// The first two edit boxes take the mobile and the password; with fewer than two, get
		// throws.
		List<EditText> edits = editTexts(login.findViewById(R.id.login_activity_edit_linearLayout));
		edits.get(0).setText(mobile);
		edits.get(1).setText(password);
		login.findViewById(R.id.login_activity_login_button).performClick();
		// Returns the activity the log-in button started, while its work is still running.
		return next(login);
	}

	private static boolean offerShowing() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The latest alert dialog may be an old, dismissed one, hence the isShowing check.
		return dialog != null && dialog.isShowing();
	}

	/** The edit boxes under a view, in layout order. */
	protected static List<EditText> editTexts(View root) {
		List<EditText> found = new ArrayList<EditText>();
		// Depth-first recursion gives the boxes in the order the layout lists them; a view that is
		// neither an edit box nor a group yields an empty list.
		if (root instanceof EditText) {
			found.add((EditText) root);
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(editTexts(((ViewGroup) root).getChildAt(i)));
			}
		}
		return found;
	}

	/** What the screen shows: the activity, then the texts of its visible views, one a line. */
	protected static String screen(Activity activity) {
		StringBuilder out = new StringBuilder(activity.getClass().getSimpleName()).append('\n');
		dump(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void dump(View view, StringBuilder out) {
		// A hidden view is skipped along with its whole subtree, since isShown is false whenever
		// an ancestor is not visible.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		// Pages are numbered from one, so current item 0 of 3 prints [page 1 of 3].
		if (view instanceof ViewPager && ((ViewPager) view).getAdapter() != null) {
			ViewPager pager = (ViewPager) view;
			out.append("[page ").append(pager.getCurrentItem() + 1).append(" of ")
					.append(pager.getAdapter().getCount()).append("]\n");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				dump(group.getChildAt(i), out);
			}
		}
	}
}
