/*
 * Runs the app off-device. main starts the stub backend, hands the command-line words to a single
 * JUnit run of Screen.launch, then stops the server and exits 0 or 1 according to the result.
 * launch starts one activity and applies each step in turn, while a stack of activity controllers
 * follows the screens opened by next and closed by back. It then draws the decor view into a
 * bitmap, saves it as a PNG and prints the visible view tree. Every step ends with settle, so
 * worker threads' answers are posted before the next step reads the screen.
 */
package com.lanbezo.attractionseekermobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Scanner;

import stubs.backend.BackendServer;

/**
 * The start command: brings up the stub backend on this machine, starts one activity of the app under
 * Robolectric, optionally runs steps a user would take, then prints the screen's view tree and writes
 * a PNG of it. Steps (after the activity and the PNG path):
 * click=ID (a view by id name), item=LISTID:N (a list row), text=ID:VALUE (type into a field),
 * menu=ID (an action bar item), marker=MAPID:N (a map marker's info window),
 * next (open the screen the last step started), back (close it and return), wait (let the server answer),
 * page=WEBVIEWID[:FORM] (the page a WebView was given is fetched, or its url-encoded form posted, from the
 * server and reported finished: Robolectric's WebView loads nothing).
 * -Dbackend.port=N serves the backend on another port and points the app's dataurl at it.
 *
 * <pre>java -cp TEST_CLASSPATH com.lanbezo.attractionseekermobile.Launch [activity] [png] [step ...]</pre>
 */
public final class Launch {
	public static void main(String[] args) throws Exception {
		BackendServer server = BackendServer.start(Integer.getInteger("backend.port", 8765));
		// The arguments travel through a system property because the JUnit run calls launch with
		// none; they are joined with spaces and split again on whitespace, so no single step may
		// contain a space.
		System.setProperty("launch.args", String.join(" ", args).trim());
		if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
			System.setProperty("robolectric.usePreinstrumentedJars", "false");
		}
		Result result = new JUnitCore().run(Request.method(Screen.class, "launch"));
		for (Failure f : result.getFailures()) {
			System.err.println(f.getTrace());
		}
		server.stop();
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/**
	 * w360dp-h640dp at xhdpi, a density factor of 2, gives a 720 by 1280 pixel screen, and native
	 * graphics mode makes drawing fill real pixels for the PNG.
	 */
	@RunWith(AppTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public static class Screen {
		@Test
		@SuppressWarnings("unchecked")
		public void launch() throws Exception {
			String[] args = System.getProperty("launch.args", "").split("\\s+");
			// An empty launch.args splits into one empty word, so the landing activity is the
			// default; args[1] is the PNG path and the steps begin at args[2].
			String name = args.length > 0 && args[0].length() > 0 ? args[0] : LandingActivity.class.getName();
			int port = Integer.getInteger("backend.port", 8765);
			if (port != 8765) {
				MainFunctions.putPref("dataurl", "http://localhost:" + port, RuntimeEnvironment.getApplication());
			}
			// native graphics must first be reached from this thread, or the image loaders' threads abort
			Bitmap warm = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
			// The warm-up encodes a 1 by 1 bitmap to PNG, writes it to a temp file, decodes it
			// back and copies its 4 pixel bytes out, so encoding, decoding and pixel access are
			// first reached here.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			warm.compress(Bitmap.CompressFormat.PNG, 100, bytes);
			File warmFile = File.createTempFile("warm", ".png");
			FileOutputStream warmOut = new FileOutputStream(warmFile);
			warmOut.write(bytes.toByteArray());
			warmOut.close();
			BitmapFactory.decodeFile(warmFile.getPath());
			warm.copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
			warmFile.delete();
			// The launched activity's controller sits at the bottom of the screens stack, and the
			// activity on top is always the current screen.
			screens.push(Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name)).setup());
			Activity activity = screens.peek().get();
			settle();
			for (int i = 2; i < args.length; i++) {
				activity = step(activity, args[i]);
				System.out.println("Step " + args[i] + " -> " + activity.getClass().getSimpleName());
			}
			View root = activity.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// Thirty rounds each advance the main looper by 16 ms, about 480 ms in all, and
			// redraw, so posted work and animations run before the last drawing, which is the one
			// saved.
			for (int i = 0; i < 30; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
				root.draw(canvas);
			}
			File png = new File(args.length > 1 ? args[1] : "target/screenshots/launch.png").getAbsoluteFile();
			png.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(png);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
			System.out.println("Started " + activity.getClass().getName() + " (title \"" + activity.getTitle() + "\")");
			dump(root, "");
			System.out.println("Screen: " + png + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
		}

		private static final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<ActivityController<? extends Activity>>();

		/**
		 * The step is split at the first "=" only, so a value may itself contain "="; a bare word
		 * such as next gets an empty value.
		 */
		private static Activity step(Activity activity, String step) throws Exception {
			String[] kv = step.split("=", 2);
			String value = kv.length > 1 ? kv[1] : "";
			if (kv[0].equals("next")) {
				Intent next = shadowOf(activity).getNextStartedActivity();
				if (next == null) {
					throw new IllegalStateException("no screen was started");
				}
				@SuppressWarnings("unchecked")
				Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
				// The current screen is paused and stopped before the new one is set up, in the
				// order the system uses when one activity covers another.
				screens.peek().pause().stop();
				screens.push(Robolectric.buildActivity(type, next).setup());
				activity = screens.peek().get();
			} else if (kv[0].equals("back")) {
				// Back needs an earlier next: it destroys the top screen, then restarts, starts
				// and resumes the one beneath it, which becomes the current screen.
				screens.pop().pause().stop().destroy();
				activity = screens.peek().restart().start().resume().get();
			} else if (kv[0].equals("page")) {
				// The value is split at the first ":" only, so the posted form may contain colons;
				// with no form, the page is fetched by GET.
				String[] parts = value.split(":", 2);
				WebView web = (WebView) find(activity, parts[0]);
				String url = shadowOf(web).getLastLoadedUrl();
				HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
				if (parts.length > 1) {
					c.setDoOutput(true);
					c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					c.getOutputStream().write(parts[1].getBytes("UTF-8"));
				}
				// The reply is printed with every tag replaced by a space and whitespace runs
				// collapsed, then the WebView's client is told the page finished, so the app
				// reacts as it would after a real load.
				System.out.println("Page " + new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next().replaceAll("<[^>]*>", " ").replaceAll("\\s+", " "));
				shadowOf(web).getWebViewClient().onPageFinished(web, url);
			} else if (kv[0].equals("click")) {
				find(activity, value).performClick();
			} else if (kv[0].equals("item")) {
				String[] parts = value.split(":");
				AdapterView<?> list = (AdapterView<?>) find(activity, parts[0]);
				int position = Integer.parseInt(parts[1]);
				// The row is built afresh by the adapter with no convertView, then clicked through
				// its own listener if it has one, otherwise through the list's item click with the
				// adapter's id.
				View row = list.getAdapter().getView(position, null, list);
				if (row.hasOnClickListeners()) {
					row.performClick();
				} else {
					list.performItemClick(row, position, list.getItemIdAtPosition(position));
				}
			} else if (kv[0].equals("menu")) {
				shadowOf(activity).clickMenuItem(activity.getResources().getIdentifier(value, "id", activity.getPackageName()));
			} else if (kv[0].equals("marker")) {
				String[] parts = value.split(":");
				GoogleMap map = ((MapFragment) activity.getFragmentManager().findFragmentById(
						activity.getResources().getIdentifier(parts[0], "id", activity.getPackageName()))).getMap();
				map.clickInfoWindow(map.getMarkers().get(Integer.parseInt(parts[1])));
			} else if (kv[0].equals("text")) {
				// The value is split at the first ":" only, so the typed text may contain colons.
				String[] parts = value.split(":", 2);
				((EditText) find(activity, parts[0])).setText(parts[1]);
			} else if (!kv[0].equals("wait")) {
				throw new IllegalArgumentException("unknown step " + step);
			}
			settle();
			return activity;
		}

		private static View find(Activity activity, String id) {
			// An unknown id name is reported by name here, rather than failing later on a null
			// view.
			View view = activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
			if (view == null) {
				throw new IllegalArgumentException("no view " + id);
			}
			return view;
		}

		/** Lets the app's worker threads reach the server and post their answers back. */
		static void settle() throws InterruptedException {
			// Forty rounds of a 50 ms sleep and a main-looper idle give worker threads about 2 s
			// to post their answers.
			for (int i = 0; i < 40; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
		}

		private static void dump(View v, String indent) {
			// A view that is not visible is skipped together with all its children.
			if (v.getVisibility() != View.VISIBLE) {
				return;
			}
			StringBuilder line = new StringBuilder(indent).append(v.getClass().getSimpleName());
			if (v.getId() != View.NO_ID) {
				try {
					line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
				} catch (Resources.NotFoundException ignored) {
					line.append(" #").append(v.getId());
				}
			}
			if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
				line.append(" \"").append(((TextView) v).getText()).append('"');
			}
			System.out.println(line);
			if (v instanceof ViewGroup) {
				ViewGroup g = (ViewGroup) v;
				for (int i = 0; i < g.getChildCount(); i++) {
					dump(g.getChildAt(i), indent + "  ");
				}
			}
		}
	}
}
