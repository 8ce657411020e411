package air.fyzb3;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.widget.TabHost;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.app.anenativeapp.ANENativeExtension;
import com.app.anenativeapp.FyzbApplication;
import com.app.anenativeapp.FyzbMainActivity;

import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubserver.StubServer;

/**
 * Plays the AIR runtime for the native extension: it runs the AIR application's class (the AIR
 * app's manifest names com.app.anenativeapp.FyzbApplication), gives the extension's context the
 * activity AIR runs in, and calls the context's functions by name with FREObjects.
 */
final class AirHost {
	final Activity activity;
	final FREContext context;
	private final Map<String, FREFunction> functions;

	AirHost() {
		StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		FyzbApplication airApp = new FyzbApplication();
		ReflectionHelpers.callInstanceMethod(Application.class, airApp, "attach", ClassParameter.from(Context.class, app));
		airApp.onCreate();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		context = new ANENativeExtension().createContext("");
		context.setActivity(activity);
		functions = context.getFunctions();
	}

	FREObject call(String function, FREObject... args) {
		return functions.get(function).call(context, args);
	}

	/** ANENativeFunction1's command with its text argument and the favourites as parallel arrays. */
	FREObject command(String cmd, String text, String... favourites) {
		FREObject[] cids = new FREObject[favourites.length / 2];
		FREObject[] names = new FREObject[cids.length];
		for (int i = 0; i < cids.length; i++) {
			cids[i] = FREObject.newObject(favourites[2 * i]);
			names[i] = FREObject.newObject(favourites[2 * i + 1]);
		}
		return call("ANENativeFunction1", FREObject.newObject(cmd), FREObject.newObject(text), FREObject.newObject(""),
				FREArray.newArray(cids), FREArray.newArray(names));
	}

	/** Sends init and opens the screen it starts. */
	FyzbMainActivity init(String... favourites) {
		command("init", "fyzb3", favourites);
		return Robolectric.buildActivity(FyzbMainActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
	}

	/**
	 * The screen the main screen's tab shows (Robolectric's TabHost keeps the tab's intent: the
	 * screen is started here as the tab host would).
	 */
	static <T extends Activity> T tab(FyzbMainActivity main, String tag, Class<T> type) {
		TabHost.TabSpec spec = shadowOf(main.getTabHost()).getSpecByTag(tag);
		main.getTabHost().setCurrentTabByTag(tag);
		return Robolectric.buildActivity(type, shadowOf(spec).getContentAsIntent()).setup().get();
	}

	/** The last status event dispatched to ActionScript, as "code level". */
	String lastEvent() {
		String[] e = context.getStatusEvents().get(context.getStatusEvents().size() - 1);
		return e[0] + " " + e[1];
	}

	/** Runs the main looper until done gives true (the screens load on timers and threads); 10 s at most. */
	static void until(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call())
				return;
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}
}
