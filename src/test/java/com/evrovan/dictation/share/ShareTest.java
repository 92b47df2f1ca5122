/*
 * Exercises sharing from the playback screen and from the share sheet under Robolectric, with the
 * local servers started before each test. Records are stored directly through saveRecord or
 * through recordAndSave, opened on PlayPage, and shared by tapping the action-bar icon and then a
 * popup button. Each share ends either in a started screen, read through getNextStartedActivity,
 * or in a toast, read through toastText or nextToast. Background work is waited out by loops that
 * advance the main looper between real sleeps. The sheet tests build ShareActivity from the intent
 * ShareLauncher starts and press a channel cell found by its label.
 */
package com.evrovan.dictation.share;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.evrovan.dictation.AppTestCase;
import com.evrovan.dictation.R;
import com.evrovan.dictation.record.pages.PlayPage;
import com.evrovan.framework.accountdb.AccountDb;
import com.evrovan.framework.article.DictationItem;
import com.evrovan.framework.cache.CacheDao;
import com.evrovan.framework.cache.DictationDaoProvider;
import com.evrovan.framework.cache.store.CachePaths;
import com.evrovan.framework.cache.store.RecordUtils;
import com.evrovan.framework.cache.store.TransStore;
import com.evrovan.framework.crypto.FileUtils;
import com.evrovan.framework.sys.SystemHolder;
import com.evrovan.standin.StandInServers;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The share menu as the playback screen sets it up (its listener and record), its popup's four
 * kinds, and the share sheet's channels.
 */
public class ShareTest extends AppTestCase {
    /**
     * Set in startServers before each test. The helpers use it to read started screens and the
     * latest popup from the application's shadow.
     */
    private Application app;

    @Before
    public void startServers() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StandInServers.start();
    }

    /** The app's toasts show their text in their own view. */
    private static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
    }

    /** The text of the next toast the app shows, once its background work has run. */
    private static String nextToast(int shownBefore) throws Exception {
        // shownBefore is the number of toasts the test has already shown, so the call waits for a
        // new one. The link-share checks pass 0, 1 and 2 in turn.
        waitFor("a toast", () -> ShadowToast.shownToastCount() > shownBefore);
        return toastText();
    }

    /** Taps the share icon of the page's action bar, then the popup's button. */
    private void share(Activity page, int button) {
        // The popup opens from the share icon, and its buttons are looked up in the latest popup
        // window. Each button press therefore needs its own call to share.
        page.findViewById(R.id.share_icon).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(button).performClick();
        idleMain();
    }

    /**
     * Joins the text the given number of times. The five-character phrase repeated 200 times gives
     * 1000 characters.
     */
    private static String repeat(String text, int times) {
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < times; i++) {
            all.append(text);
        }
        return all.toString();
    }

    /** Lets the app's background work and delayed posts run until it starts a screen. */
    private Intent waitForStartedActivity() throws Exception {
        // Each of up to 200 rounds advances the main looper by 100 ms so delayed posts fire, then
        // sleeps 50 ms of real time for background threads. That allows up to 20 seconds of looper
        // time and 10 seconds of sleep before failing.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no screen started");
    }

    private static void install(String packageName) {
        // Only the package name is set, and that is enough for the QQ channel to treat the app as
        // installed, as channelShareReportsToTheSheet shows.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void textShareOpensTheSheetUpToTheLengthLimit() throws Exception {
        // 1000 characters are accepted by the text share. The second record adds one character,
        // making 1001, and is refused with a toast and no started screen.
        String text = repeat("今天开会。", 200);
        share(open(saveRecord(1, text, 2, 2)), R.id.share_item_text_btn);
        Intent sheet = shadowOf(app).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), sheet.getComponent().getClassName());
        assertEquals("分享文字", sheet.getStringExtra("title"));
        SharableData data = sheet.getParcelableExtra("SHARABLE_DATA");
        // Type 0 marks a text share, and its content is the whole transcript unchanged.
        assertEquals(0, data.getType());
        assertEquals(text, data.getContent());

        share(open(saveRecord(2, text + "多", 2, 2)), R.id.share_item_text_btn);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("字数超过限制，请用其他方式分享", toastText());

        // An empty transcript leaves the record with no transcript file and is refused as empty
        // content.
        share(open(saveRecord(3, "", 2, 2)), R.id.share_item_text_btn);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("分享内容不能为空", toastText());
    }

    @Test
    public void imageShareWritesThePngAndOpensTheSheet() throws Exception {
        share(open(saveRecord(1, "今天开会。", 2, 2)), R.id.share_item_image_btn);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ShareImageActivity.class.getName(), intent.getComponent().getClassName());
        // The storage permissions are granted before the image screen is built from the started
        // intent.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

        // The image screen is built from the intent the share button started, so it receives the
        // record's text.
        final Activity screen = Robolectric.buildActivity(ShareImageActivity.class, intent).setup().get();
        assertEquals("今天开会。", ((TextView) screen.findViewById(R.id.share_text_content)).getText().toString());
        // drawn, as the user sees it before tapping
        waitFor("the layout", () -> screen.findViewById(R.id.share_shortcut).getWidth() > 0);
        ViewGroup menus = (ViewGroup) screen.findViewById(R.id.toolbar_menu);
        // The last child of toolbar_menu is the item that renders and shares the image.
        menus.getChildAt(menus.getChildCount() - 1).performClick();

        Intent sheet = waitForStartedActivity();
        assertEquals(ShareActivity.class.getName(), sheet.getComponent().getClassName());
        assertEquals("分享图片", sheet.getStringExtra("title"));
        SharableData data = sheet.getParcelableExtra("SHARABLE_DATA");
        // Type 2 marks an image share, and getText holds the path of the written file.
        assertEquals(2, data.getType());
        File image = new File(data.getText());
        assertEquals("share_dictation_image.png", image.getName());
        // The first four bytes are compared with the PNG signature 0x89 'P' 'N' 'G'.
        byte[] head = new byte[4];
        System.arraycopy(Files.readAllBytes(image.toPath()), 0, head, 0, 4);
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, head);
    }

    @Test
    public void imageThatCannotBeRenderedIsNotShared() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The intent is built by hand, with the text under "text_share".
        Intent intent = new Intent(app, ShareImageActivity.class).putExtra("text_share", "今天开会。");
        // created, not yet laid out: the text view has no size to draw
        Activity screen = Robolectric.buildActivity(ShareImageActivity.class, intent).create().get();
        ViewGroup menus = (ViewGroup) screen.findViewById(R.id.toolbar_menu);
        // Tapping the item before layout gives a toast and no sheet. nextToast(0) waits for the
        // first toast of this test.
        menus.getChildAt(menus.getChildCount() - 1).performClick();
        assertEquals("文本超出分享限制", nextToast(0));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** A record "周一例会" as sync leaves it, with its transcript (if any); its id. */
    private static long saveRecord(final long id, String transcript, final int status, final int flag) throws Exception {
        // An empty transcript skips TransStore entirely, so the record gets no transcript lines.
        if (!transcript.isEmpty()) {
            String dir = SystemHolder.getInstance().getComponent(AccountDb.class).getCurrentDataDir();
            // Writes one transcript line spanning 0 to 2000 with the whole text, stored under the
            // current account's data directory.
            new TransStore(dir).writeText(id, RecordUtils.formatLine(0, 2000, transcript, -1, 1, false));
        }
        final CacheDao dao = SystemHolder.getInstance().getComponent(DictationDaoProvider.class).getDao();
        // The DAO insert runs through offMain. The lambda returns null because offMain hands back
        // the lambda's result, and none is needed here.
        offMain(() -> {
            DictationItem item = new DictationItem();
            item.setId(id);
            item.setType(0);
            item.setTitle("周一例会");
            // status and flag drive the link-share checks: status 1 is refused as unsaved and flag
            // 1 as not yet transcribed, while a status and flag of 2 pass both.
            item.setStatus(status);
            item.setFlag(flag);
            dao.insertItem(item);
            return null;
        });
        return id;
    }

    /** The playback screen on the record, once it has loaded it. */
    private PlayPage open(long id) throws Exception {
        // its frames run as time passes (as for the record screen in recordAndSave)
        ShadowChoreographer.setPaused(true);
        // PlayPage.createIntent builds the launch intent for the record id. Because the page fills
        // its title only after loading the record, the helper waits until that view has text.
        final PlayPage page = Robolectric.buildActivity(PlayPage.class, PlayPage.createIntent(app, id)).setup().get();
        waitFor("the record", () -> ((TextView) page.findViewById(R.id.record_page_title)).length() > 0);
        return page;
    }

    @Test
    public void linkShareOpensTheSheetWithTheServersLink() throws Exception {
        signIn();
        // The link share needs a signed-in account and a record that passes the saved and
        // transcribed checks; recordAndSave provides record 1001.
        recordAndSave(1001, 0, "good morning");
        share(open(1001), R.id.share_item_link_btn);
        // The link comes from the server, so the sheet starts only after background work, and
        // waitForStartedActivity polls for it.
        Intent sheet = waitForStartedActivity();
        assertEquals(ShareActivity.class.getName(), sheet.getComponent().getClassName());
        SharableData data = sheet.getParcelableExtra("SHARABLE_DATA");
        assertEquals(1, data.getType());
        assertEquals("写作", data.getTitle());
        assertEquals("分享一段听写", data.getContent());
        // The link is read through getImageUrl and must end in eight hex digits followed by the
        // record id 1001. On failure, the message shows the actual value.
        assertTrue(data.getImageUrl(), data.getImageUrl().matches("https://dictation\\.example/s/[0-9a-f]{8}/1001"));
    }

    @Test
    public void linkShareNeedsASavedTranscribedRecordAndAnAccount() throws Exception {
        // The checks run in order: no account first, then an unsaved record (status 1), then an
        // untranscribed one (flag 1). Each refusal adds one toast, hence the counts 0, 1 and 2.
        share(open(saveRecord(1002, "", 2, 2)), R.id.share_item_link_btn);
        assertEquals("请先登录再分享链接", nextToast(0));

        signIn();
        share(open(saveRecord(1003, "", 1, 2)), R.id.share_item_link_btn);
        assertEquals("请先保存再分享", nextToast(1));
        share(open(saveRecord(1004, "", 2, 1)), R.id.share_item_link_btn);
        assertEquals("请等转写完成再分享", nextToast(2));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void audioShareSendsTheRecordingUnderItsTitle() throws Exception {
        AccountDb account = SystemHolder.getInstance().getComponent(AccountDb.class);
        // The path where the record's speex audio is expected. Nothing is written there before the
        // first share, so that share is refused.
        String speex = CachePaths.speexPath(account.getCurrentDataDir(), 1005);
        PlayPage page = open(saveRecord(1005, "", 2, 2));
        share(page, R.id.share_item_audio_btn);
        assertEquals("请先下载音频", toastText());

        // Writing four bytes at that path lets the second tap on the same page go through.
        new File(speex).getParentFile().mkdirs();
        Files.write(new File(speex).toPath(), new byte[]{1, 2, 3, 4});
        share(page, R.id.share_item_audio_btn);
        // The audio goes out through a chooser wrapping an ACTION_SEND intent. Its EXTRA_STREAM
        // points at a copy in the share directory, named after the record's title with .mp3 and
        // holding the same four bytes.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        File copy = new File(((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(new File(SystemHolder.getInstance().getShareDir(), "周一例会.mp3"), copy);
        assertArrayEquals(new byte[]{1, 2, 3, 4}, FileUtils.readFileBytes(copy.getPath()));
    }

    /** The sheet as ShareLauncher opens it for a link. */
    private Activity linkSheet() {
        // A bare Activity serves as the caller for ShareLauncher. The sheet is then built from the
        // intent that was started. The first text becomes the title (mail subject, QQ title), the
        // second the summary, and the third the link.
        Activity caller = Robolectric.setupActivity(Activity.class);
        ShareLauncher.startSharableData(caller, "今天开会。", "分享一段听写", "https://dictation.example/s/1/2");
        return Robolectric.buildActivity(ShareActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /** The grid cell of the channel with this label. */
    private static View channel(Activity sheet, String label) {
        // Walks each TableRow of share_container and each cell in it, matching the
        // share_item_title text. It returns the cell's share_item_bg as the click target, and an
        // unknown label fails with the label as the message.
        TableLayout grid = (TableLayout) sheet.findViewById(R.id.share_container);
        for (int r = 0; r < grid.getChildCount(); r++) {
            TableRow row = (TableRow) grid.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                TextView title = (TextView) row.getChildAt(c).findViewById(R.id.share_item_title);
                if (title != null && label.equals(title.getText().toString())) {
                    return row.getChildAt(c).findViewById(R.id.share_item_bg);
                }
            }
        }
        throw new AssertionError(label);
    }

    private void setMobileNetwork(NetworkInfo.State state) {
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Builds a mobile NetworkInfo whose detailed state follows the given state. Only a
        // connected network is also made the active one, so the disconnected case leaves no active
        // network.
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(state == NetworkInfo.State.CONNECTED
                ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, state);
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(network).setActiveNetworkInfo(state == NetworkInfo.State.CONNECTED ? mobile : null);
    }

    @Test
    public void channelShareReportsToTheSheet() throws Exception {
        // With no active network, the QQ cell shows the network toast and sends nothing.
        setMobileNetwork(NetworkInfo.State.DISCONNECTED);
        channel(linkSheet(), "QQ").performClick();
        idleMain();
        assertEquals("网络不可用，请检查网络", toastText());
        setMobileNetwork(NetworkInfo.State.CONNECTED);

        channel(linkSheet(), "QQ").performClick();
        idleMain();
        // Connected but without the QQ package installed, the cell reports that QQ is missing.
        assertEquals("未安装QQ", toastText());

        install("com.tencent.mobileqq");
        // The count taken before the tap marks where this share's bundle will land in
        // Tencent.received(). The loop then waits up to 100 rounds of 50 ms, five seconds, for it.
        int before = Tencent.received().size();
        channel(linkSheet(), "QQ").performClick();
        for (int i = 0; i < 100 && Tencent.received().size() == before; i++) {
            Thread.sleep(50);
            idleMain();
        }
        idleMain();
        Bundle sent = Tencent.received().get(before);
        assertEquals("今天开会。", sent.getString("title"));
        assertEquals("分享一段听写", sent.getString("summary"));
        assertEquals("https://dictation.example/s/1/2", sent.getString("targetUrl"));
        assertEquals("分享成功", toastText());
    }

    @Test
    public void mailShareStartsTheMailApp() {
        channel(linkSheet(), "邮件").performClick();
        Intent mail = shadowOf(app).getNextStartedActivity();
        // The mail channel sends ACTION_SENDTO with a bare mailto: data URI. The subject is the
        // first text, and the body joins the second text and the link with a newline.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertEquals("今天开会。", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("分享一段听写\nhttps://dictation.example/s/1/2", mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
