package com.evrovan.dictation.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import com.evrovan.speech.SpokenAudio;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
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

  @Test
  public void launch() throws Exception {
    // the app's servers, on this machine (README: stand-in servers)
    com.evrovan.standin.StandInServers.start();
    app = RuntimeEnvironment.getApplication();
    // a device has an Android id (Robolectric leaves it unset)
    android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5f2e8a41c07b9d36");
    // frames come as app time passes: an endlessly repeating view animation (the record screen
    // has one) would otherwise draw frame after frame without letting the looper idle
    ShadowChoreographer.setPaused(true);
    playFiles();
    // the user has allowed what the app asks for (Robolectric shows no permission dialog)
    shadowOf(app).grantPermissions(app.getPackageManager()
        .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    // -Dapp.speech: words spoken to the microphone (espeak-ng), between stretches of quiet
    String speech = System.getProperty("app.speech", "");
    if (!speech.isBlank()) {
      SpokenAudio.playToMicrophone(SpokenAudio.join(SpokenAudio.quiet(1000), SpokenAudio.speak(speech),
          SpokenAudio.quiet(2500)));
    }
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
   * that AudioEncoder writes at 16 kbit/s, 2 bytes a millisecond.
   */
  private static void playFiles() {
    ShadowMediaPlayer.setMediaInfoProvider(source -> {
      try {
        Field path = DataSource.class.getDeclaredField("dataSource");
        path.setAccessible(true);
        return new ShadowMediaPlayer.MediaInfo((int) (new File((String) path.get(source)).length() / 2), 0);
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
      }
    });
  }

  /** Mouse and keys from the window go to the top activity until it closes or the app ends. */
  private void window() throws Exception {
    // -Dapp.window.seconds: close by itself after that long (0: stay until the window closes)
    long seconds = Long.getLong("app.window.seconds", 0);
    long deadline = seconds > 0 ? System.nanoTime() + seconds * 1_000_000_000L : Long.MAX_VALUE;
    ScreenWindow window = new ScreenWindow(app.getPackageName());
    window.show(snapshot());
    long last = System.nanoTime();
    long busyUntil = 0; // repaint often for a while after input (animations, flings)
    long nextPaint = 0;
    long downTime = 0;
    while (window.isOpen() && !stack.isEmpty() && System.nanoTime() < deadline) {
      ScreenWindow.Input in = window.next(Duration.ofMillis(16));
      // let the app's clock run as fast as the wall clock, so animations and flings play
      long now = in != null ? in.when() : System.nanoTime();
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(Math.max(0, now - last)));
      last = now;
      if (in != null) {
        busyUntil = now + 1_500_000_000L;
        Activity top = top();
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

  /** Starts the app's activities that were asked for, and drops finished ones. */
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

  /** Lets app time pass with the wall clock (the app's threads and servers answer in real time). */
  private void pass(long millis) throws Exception {
    for (long t = 0; t < millis && !stack.isEmpty(); t += 100) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      Thread.sleep(100);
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

  /** Runs what is due on the main looper, and lets a few animation frames pass. */
  private static void settle() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
  }

  private static void key(Activity activity, int keyCode) {
    long t = SystemClock.uptimeMillis();
    activity.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, keyCode, 0));
    activity.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_UP, keyCode, 0));
  }

  private static void type(Activity activity, char c) {
    if (c == '\b') {
      key(activity, KeyEvent.KEYCODE_DEL);
    } else if (c == '\n' || c == '\r') {
      key(activity, KeyEvent.KEYCODE_ENTER);
    } else {
      KeyEvent[] events =
          KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(new char[] {c});
      if (events != null) {
        for (KeyEvent e : events) {
          activity.dispatchKeyEvent(e);
        }
      }
    }
  }

  /** The top activity's window content, drawn in software into a Bitmap. */
  private Bitmap snapshot() {
    View root = top().getWindow().getDecorView();
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    return bitmap;
  }

  private File render(File png) throws IOException {
    Bitmap bitmap = snapshot();
    try (FileOutputStream out = new FileOutputStream(png)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return png.getAbsoluteFile();
  }
}
