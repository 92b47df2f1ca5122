package com.evrovan.dictation.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;
import android.widget.Toast;
import com.evrovan.speech.SpokenAudio;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The runner class that {@link LaunchApp} runs (not named *Test, so Surefire does not pick it
 * up). It starts the manifest's MAIN/LAUNCHER activity as the launcher would, keeps a back stack
 * of the app's own activities as they start and finish, and shows the top one: as PNG files,
 * and in a window with -Dapp.window=true. Native graphics, so that View.draw paints real pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppHost {
  private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
  private Application app;
  private int shot;
  private long synced; // System.nanoTime() up to which app time has passed
  private Toast toast; // the last toast written to the log
  private final Set<Notification> notified = new HashSet<>();

  @Test
  public void launch() throws Exception {
    // the app's servers, on this machine (README: stand-in servers)
    com.evrovan.standin.StandInServers.start();
    // -Dapp.update: the update server offers this version, the build's resource APK as its file
    String update = System.getProperty("app.update", "");
    if (!update.isBlank()) {
      com.evrovan.standin.UpdateServer.publish(update,
          new File(System.getProperty("app.update.apk")));
    }
    app = RuntimeEnvironment.getApplication();
    // a device has an Android id (Robolectric leaves it unset)
    android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5f2e8a41c07b9d36");
    // a phone hands a new connectivity receiver the sticky broadcast of the network it is on (the
    // upload, pingback and the daily update check start from it)
    app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    // frames come as app time passes: an endlessly repeating view animation (the record screen
    // has one) would otherwise draw frame after frame without letting the looper idle
    ShadowChoreographer.setPaused(true);
    playFiles();
    // the user has allowed what the app asks for (Robolectric shows no permission dialog)
    shadowOf(app).grantPermissions(app.getPackageManager()
        .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    // the microphone gives quiet in real time, as a phone's does; -Dapp.speech: words spoken to it
    // first (espeak-ng), between stretches of quiet
    String speech = System.getProperty("app.speech", "");
    SpokenAudio.playToMicrophone(speech.isBlank() ? new short[0] : SpokenAudio.join(
        SpokenAudio.quiet(1000), SpokenAudio.speak(speech), SpokenAudio.quiet(2500)));
    // -Dapp.activity: start this activity instead of the manifest's MAIN/LAUNCHER one
    String activity = System.getProperty("app.activity", "");
    Intent launcher;
    if (activity.isBlank()) {
      launcher = new Intent(Intent.ACTION_MAIN)
          .addCategory(Intent.CATEGORY_LAUNCHER)
          .setPackage(app.getPackageName());
      List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
      if (found.isEmpty()) {
        throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
      }
      ActivityInfo info = found.get(0).activityInfo;
      launcher.setClassName(app, info.name);
    } else {
      launcher = new Intent().setClassName(app,
          activity.startsWith(".") ? app.getPackageName() + activity : activity);
    }
    putExtras(launcher, System.getProperty("app.extras", ""));
    launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    start(launcher);
    synced = System.nanoTime();
    // -Dapp.wait: milliseconds of app time to let pass (timers, splash screens) before the first PNG
    pass(Long.getLong("app.wait", 4000));

    File dir = new File(System.getProperty("app.screens", "target/screens"));
    dir.mkdirs();
    shot = 0;
    showAndClick(dir, System.getProperty("app.clicks", ""));
    // -Dapp.then: one more activity started after those clicks (e.g. the playback screen of the
    // record just made), with -Dapp.then.extras, -Dapp.then.wait and -Dapp.then.clicks
    String then = System.getProperty("app.then", "");
    if (!then.isBlank()) {
      Intent next = new Intent().setClassName(app, then.startsWith(".") ? app.getPackageName() + then : then);
      putExtras(next, System.getProperty("app.then.extras", ""));
      start(next);
      pass(Long.getLong("app.then.wait", 4000));
      showAndClick(dir, System.getProperty("app.then.clicks", ""));
    }

    if (Boolean.getBoolean("app.window")) {
      window();
      if (stack.isEmpty()) {
        System.out.println("[app] the app finished its last activity");
      } else {
        System.out.println("[app] last frame: " + render(new File(dir, "screen-last.png")));
      }
    }
    while (!stack.isEmpty()) {
      stack.pop().pause().stop().destroy();
    }
  }

  /** Writes the screen, then clicks the views with these id names (comma separated), a PNG after each. */
  private void showAndClick(File dir, String clicks) throws Exception {
    if (stack.isEmpty()) {
      return;
    }
    System.out.println("[app] screen: " + render(new File(dir, "screen-" + shot++ + ".png")));
    for (String idName : clicks.split(",")) {
      if (idName.isBlank()) {
        continue;
      }
      int id = app.getResources().getIdentifier(idName.trim(), "id", app.getPackageName());
      View v = id == 0 ? null : top().findViewById(id);
      if (v == null) {
        throw new IllegalArgumentException("no view with id " + idName + " in " + top());
      }
      v.performClick();
      pass(3000);
      if (stack.isEmpty()) {
        System.out.println("[app] after click on " + idName + ": the app finished its last activity");
        break;
      }
      System.out.println("[app] after click on " + idName + ": "
          + render(new File(dir, "screen-" + shot++ + ".png")));
    }
  }

  /**
   * Robolectric's MediaPlayer needs each file's length to play it: the app's audio is the MP3
   * that AudioEncoder writes at 16 kbit/s, 2 bytes a millisecond. A missing file fails, as on a
   * phone, where MediaPlayer.setDataSource opens the file.
   */
  private static void playFiles() {
    ShadowMediaPlayer.setMediaInfoProvider(source -> {
      try {
        Field path = DataSource.class.getDeclaredField("dataSource");
        path.setAccessible(true);
        File file = new File((String) path.get(source));
        if (!file.isFile()) {
          throw new UncheckedIOException(new FileNotFoundException(file.getPath()));
        }
        return new ShadowMediaPlayer.MediaInfo((int) (file.length() / 2), 0);
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
      }
    });
  }

  /** Mouse and keys from the window go to the top activity (or its popup) until the app ends. */
  private void window() throws Exception {
    // -Dapp.window.seconds: close by itself after that long (0: stay until the window closes)
    long seconds = Long.getLong("app.window.seconds", 0);
    long deadline = seconds > 0 ? System.nanoTime() + seconds * 1_000_000_000L : Long.MAX_VALUE;
    ScreenWindow window = new ScreenWindow(app.getPackageName());
    window.show(snapshot());
    long busyUntil = 0; // repaint often for a while after input (animations, flings)
    long nextPaint = 0;
    long downTime = 0;
    while (window.isOpen() && !stack.isEmpty() && System.nanoTime() < deadline) {
      ScreenWindow.Input in = window.next(Duration.ofMillis(16));
      // let the app's clock run as fast as the wall clock, so animations and flings play
      long now = in != null ? in.when() : System.nanoTime();
      followActivities();
      if (in != null && !stack.isEmpty()) {
        busyUntil = now + 1_500_000_000L;
        List<View> windows = windows();
        View top = windows.get(windows.size() - 1); // the popup shown last, else the activity's
        if (in.kind() == ScreenWindow.Input.BACK) {
          key(top, KeyEvent.KEYCODE_BACK);
        } else if (in.kind() == ScreenWindow.Input.CHAR) {
          type(top, (char) in.x());
        } else {
          long t = SystemClock.uptimeMillis();
          if (in.kind() == ScreenWindow.Input.DOWN) {
            downTime = t;
          }
          MotionEvent e = MotionEvent.obtain(downTime, t, in.kind(), in.x(), in.y(), 0);
          Rect at = frame(top, windows.get(0));
          e.offsetLocation(-at.left, -at.top);
          top.dispatchTouchEvent(e);
          e.recycle();
        }
        followActivities();
      }
      // ~60 frames a second while busy, else twice a second (timers, progress)
      if (!stack.isEmpty() && now >= nextPaint) {
        window.show(snapshot());
        nextPaint = now + (now < busyUntil ? 16_000_000L : 500_000_000L);
      }
    }
    window.close();
  }

  /** Extras given as key=value pairs, comma separated: 12 is an int, 12L a long, true a boolean. */
  private static void putExtras(Intent intent, String extras) {
    for (String pair : extras.split(",")) {
      int eq = pair.indexOf('=');
      if (eq <= 0) {
        continue;
      }
      String key = pair.substring(0, eq).trim();
      String value = pair.substring(eq + 1).trim();
      if (value.matches("-?\\d+")) {
        intent.putExtra(key, Integer.parseInt(value));
      } else if (value.matches("-?\\d+L")) {
        intent.putExtra(key, Long.parseLong(value.substring(0, value.length() - 1)));
      } else if (value.equals("true") || value.equals("false")) {
        intent.putExtra(key, Boolean.parseBoolean(value));
      } else {
        intent.putExtra(key, value);
      }
    }
  }

  private Activity top() {
    return stack.peek().get();
  }

  private void start(Intent intent) throws ClassNotFoundException {
    Class<? extends Activity> cls =
        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    System.out.println("[app] starting " + cls.getName());
    ActivityController<? extends Activity> previous = stack.peek();
    if (previous != null) {
      previous.pause();
    }
    stack.push(Robolectric.buildActivity(cls, intent).setup());
    if (previous != null) {
      previous.stop();
    }
  }

  /** Starts the app's activities that were asked for, and drops finished ones wherever they are. */
  private void followActivities() throws ClassNotFoundException {
    settle();
    Intent next;
    while ((next = shadowOf(app).getNextStartedActivity()) != null) {
      ResolveInfo ri = app.getPackageManager().resolveActivity(next, 0);
      if (ri != null && app.getPackageName().equals(ri.activityInfo.packageName)) {
        start(new Intent(next).setClassName(app, ri.activityInfo.name));
      } else {
        System.out.println("[app] not an activity of the app, ignored: " + next);
      }
      settle();
    }
    logToast();
    Iterator<ActivityController<? extends Activity>> below = stack.iterator();
    while (below.hasNext()) {
      ActivityController<? extends Activity> c = below.next();
      if (c != stack.peek() && c.get().isFinishing()) {
        System.out.println("[app] finished " + c.get().getClass().getName());
        below.remove();
        c.destroy();
      }
    }
    while (!stack.isEmpty() && top().isFinishing()) {
      Activity finished = top();
      System.out.println("[app] finished " + finished.getClass().getName());
      stack.pop().pause().stop().destroy();
      if (!stack.isEmpty()) {
        returnResult(finished, top());
        stack.peek().restart().resume();
      }
      settle();
    }
  }

  /** Writes a toast the app shows to the log: toasts are no part of the activity's window. */
  private void logToast() {
    Toast shown = ShadowToast.getLatestToast();
    if (shown != null && shown != toast) {
      toast = shown;
      View message = shown.getView() == null ? null : shown.getView().findViewById(
          app.getResources().getIdentifier("message", "id", app.getPackageName()));
      System.out.println("[app] toast: " + (message instanceof TextView
          ? ((TextView) message).getText() : ShadowToast.getTextOfLatestToast()));
    }
    // notifications too: the status bar is not drawn
    for (Notification posted : shadowOf((NotificationManager) app.getSystemService(
        Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
      if (notified.add(posted)) {
        System.out.println("[app] notification: " + posted.extras.get(Notification.EXTRA_TITLE)
            + " / " + posted.extras.get(Notification.EXTRA_TEXT));
      }
    }
  }

  /** Lets app time pass with the wall clock (the app's threads and servers answer in real time). */
  private void pass(long millis) throws Exception {
    long end = System.nanoTime() + millis * 1_000_000;
    for (long left = millis; left > 0 && !stack.isEmpty();
        left = (end - System.nanoTime()) / 1_000_000) {
      Thread.sleep(Math.min(100, left));
      followActivities();
    }
  }

  /** Hands a finished activity's result to the one below, when that one started it for a result. */
  private static void returnResult(Activity finished, Activity caller) {
    try {
      shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
          shadowOf(finished).getResultIntent());
    } catch (RuntimeException notStartedForResult) {
      // started with startActivity: no result to hand on
    }
  }

  /** Lets app time catch up with the wall clock, running what falls due on the main looper. */
  private void settle() {
    long now = System.nanoTime();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(Math.max(0, now - synced)));
    synced = now;
  }

  private static void key(View window, int keyCode) {
    long t = SystemClock.uptimeMillis();
    window.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, keyCode, 0));
    window.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_UP, keyCode, 0));
  }

  private static void type(View window, char c) {
    if (c == '\b') {
      key(window, KeyEvent.KEYCODE_DEL);
    } else if (c == '\n' || c == '\r') {
      key(window, KeyEvent.KEYCODE_ENTER);
    } else {
      KeyEvent[] events =
          KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(new char[] {c});
      if (events != null) {
        for (KeyEvent e : events) {
          window.dispatchKeyEvent(e);
        }
      }
    }
  }

  /** The top activity's window content and the popups over it, drawn in software into a Bitmap. */
  private Bitmap snapshot() {
    View root = top().getWindow().getDecorView();
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    for (View window : windows()) {
      keepDrawingTime(window);
      Rect at = frame(window, root);
      canvas.save();
      canvas.translate(at.left, at.top);
      window.draw(canvas);
      canvas.restore();
    }
    return bitmap;
  }

  /** The top activity's window, then the popups shown over it (PopupWindow), as they came. */
  private List<View> windows() {
    List<View> windows = new ArrayList<>();
    windows.add(top().getWindow().getDecorView());
    WindowManagerGlobal global = WindowManagerGlobal.getInstance();
    for (String name : global.getViewRootNames()) {
      View root = global.getRootView(name);
      Context owner = root.getContext();
      while (owner instanceof ContextWrapper && owner != top()) {
        owner = ((ContextWrapper) owner).getBaseContext();
      }
      if (owner == top() && root != windows.get(0) && root.isShown()) {
        windows.add(root);
      }
    }
    return windows;
  }

  /**
   * Views animate by their window's drawing time, which Robolectric's ViewRootImpl leaves at 0
   * for a popup (its fade-in would stay transparent): the app's time, as a phone's draw sets it.
   */
  private static void keepDrawingTime(View window) {
    try {
      Field info = View.class.getDeclaredField("mAttachInfo");
      info.setAccessible(true);
      Object attachInfo = info.get(window);
      Field time = attachInfo.getClass().getDeclaredField("mDrawingTime");
      time.setAccessible(true);
      time.setLong(attachInfo, SystemClock.uptimeMillis());
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Where a window stands on the screen, placed by its gravity and offsets. */
  private static Rect frame(View window, View screen) {
    WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
    Rect frame = new Rect();
    Gravity.apply(params.gravity, window.getWidth(), window.getHeight(),
        new Rect(0, 0, screen.getWidth(), screen.getHeight()), params.x, params.y, frame);
    return frame;
  }

  private File render(File png) throws IOException {
    Bitmap bitmap = snapshot();
    try (FileOutputStream out = new FileOutputStream(png)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return png.getAbsoluteFile();
  }
}
