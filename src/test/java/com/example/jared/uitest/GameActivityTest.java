/*
 * Drives GameActivity under Robolectric through its chat story. The tests press the continue and
 * option buttons, then check the chat list rows, chapter titles, cover image, music state, the
 * save file and the report sent over a socket. Each test starts from a freshly launched activity.
 * Every click is followed by settle, so the main looper has run before anything is checked.
 * playChapter reaches a chapter's end by pressing continue whenever it has text and otherwise
 * taking the three option buttons in turn.
 */
package com.example.jared.uitest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    /**
     * playChapter cycles through these with k++ % 3, so the fourth choice it makes uses sendA
     * again.
     */
    private static final int[] OPTIONS = {R.id.sendA, R.id.sendB, R.id.sendZ};

    ActivityController<GameActivity> controller;
    GameActivity activity;

    @Before
    public void setUp() {
        // The host's part. Robolectric's MediaPlayer plays any data source, an hour long, since each
        // loop of its shadow doubles the events it schedules. Frames run only as the clock moves,
        // since the chat's smooth scroll to past its end never stops.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        ShadowChoreographer.setPaused(true);
        launch();
    }

    @After
    public void tearDown() {
        ShadowMediaPlayer.resetStaticState();
    }

    /**
     * setup() runs create, start and resume; settle then runs the posted layout and scroll work
     * before any assertion.
     */
    void launch() {
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        settle();
    }

    /** Lets a second pass, so that the chat is laid out as on a device. */
    void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    void click(int id) {
        ((Button) activity.findViewById(id)).performClick();
        // Without settle, the rows and button texts produced by the click would not yet be in
        // place for the next check.
        settle();
    }

    int cover() {
        // Reads, through the drawable's shadow, the resource id it was created from, so it can be
        // compared with R.drawable constants.
        return shadowOf(((ImageView) activity.findViewById(R.id.iv)).getDrawable()).getCreatedFromResId();
    }

    ListAdapter rows() {
        return ((ListView) activity.findViewById(R.id.msg_list_view)).getAdapter();
    }

    /** The last story row, before the placeholder row. */
    Msg lastLine() {
        ListAdapter rows = rows();
        // The chat always ends with a type 3 placeholder. This fails if that row is missing, and
        // otherwise the newest story line is second to last.
        assertEquals(3, ((Msg) rows.getItem(rows.getCount() - 1)).type);
        return (Msg) rows.getItem(rows.getCount() - 2);
    }

    /** Plays to the chapter's end, taking the options in turn. */
    void playChapter() {
        int k = 0;
        // The cap of 50 presses ends a chapter that never reaches its end instead of hanging. The
        // end is detected by sendZ reading either closing label.
        for (int n = 0; n < 50 && !text(R.id.sendZ).equals("开启下一章") && !text(R.id.sendZ).equals("返回主菜单"); n++) {
            // An empty continue button means a choice is showing. An empty option, such as the
            // blank third button in a two-way choice, is skipped, but k still advances, so the
            // next pass tries the next button.
            int option = text(R.id.send).isEmpty() ? OPTIONS[k++ % 3] : R.id.send;
            if (!text(option).isEmpty()) click(option);
        }
    }

    @Test
    public void firstLaunchShowsPrologue() {
        // One prologue line plus the placeholder row.
        assertEquals(2, rows().getCount());
        assertEquals("深夜，诊所里只剩一盏灯。", lastLine().content);
        assertEquals("序幕", text(R.id.tc));
        assertEquals("序幕", text(R.id.tc0));
        assertEquals(R.drawable.zhensuo, cover());
        assertTrue(activity.mMediaPlayer.isPlaying());
        assertTrue(activity.mMediaPlayer.isLooping());
        assertEquals("点击此处以继续", text(R.id.send));
    }

    @Test
    public void continueShowsNextLineByRowType() {
        assertEquals(2, lastLine().type);//NONE
        click(R.id.send);
        assertEquals(3, rows().getCount());
        assertEquals("你终于来了。想先做什么？", lastLine().content);
        assertEquals(0, lastLine().type);//医生
    }

    @Test
    public void threeWayChoiceFollowsTheOptionTaken() {
        click(R.id.send);
        assertEquals("", text(R.id.send));
        assertEquals("问问病情。", text(R.id.sendA));
        assertEquals("看看四周。", text(R.id.sendB));
        assertEquals("先坐下来。", text(R.id.sendZ));
        click(R.id.send);//继续按钮此时无效
        // Still two lines and the placeholder: the ignored click added no row.
        assertEquals(3, rows().getCount());

        click(R.id.sendB);
        assertEquals("看看四周。", lastLine().content);
        assertEquals(1, lastLine().type);//John
        assertEquals("", text(R.id.sendA));
        click(R.id.send);
        assertEquals("墙上挂着一张旧照片。", lastLine().content);
        click(R.id.send);
        assertEquals("病情并不乐观。", lastLine().content);
    }

    @Test
    public void menuReturnsUntilEveryOptionIsTaken() {
        click(R.id.send);
        click(R.id.sendA);
        click(R.id.send);
        click(R.id.send);
        assertEquals("还有什么想问的？", lastLine().content);
        assertEquals("你是谁？", text(R.id.sendA));

        click(R.id.sendB);
        assertEquals("这里是哪里？", lastLine().content);
        assertEquals("", text(R.id.send));
        // After B is taken, the menu returns with continue empty and the other options still
        // offered.
        assertEquals("你是谁？", text(R.id.sendA));
        click(R.id.sendZ);
        assertEquals("我还能回去吗？", lastLine().content);
        assertEquals("", text(R.id.send));
        click(R.id.sendA);
        click(R.id.send);
        assertEquals("我只是一个医生。", lastLine().content);

        // Once all three have been taken, the options are cleared and continue leads past the
        // menu.
        assertEquals("", text(R.id.sendA));
        click(R.id.send);
        assertEquals("灯灭了。", lastLine().content);
        assertEquals("开启下一章", text(R.id.sendZ));
    }

    @Test
    public void nextChapterSavesPrologueAndOpensChapterOne() throws Exception {
        playChapter();
        click(R.id.sendZ);

        // P_s is read from the app's files directory; only its holding the chapter's last line is
        // checked.
        String saved = new String(Files.readAllBytes(new File(activity.getFilesDir(), "P_s").toPath()), "UTF-8");
        assertTrue(saved.contains("灯灭了。"));
        assertEquals(2, rows().getCount());
        assertEquals("葬礼上，人群忽然骚动起来。", lastLine().content);
        assertEquals("第一章", text(R.id.tc));
        assertEquals("失控", text(R.id.cc0));
        assertEquals(R.drawable.zangli, cover());
        assertTrue(activity.mMediaPlayer.isPlaying());

        //两个选项时，空白的第三个按钮无效
        click(R.id.send);
        // In a two-way choice sendZ is blank, and clicking it adds no row, as the next assertion
        // shows.
        assertEquals("", text(R.id.sendZ));
        click(R.id.sendZ);
        assertEquals("他失控了！", lastLine().content);
        click(R.id.sendB);
        assertEquals("报警。", lastLine().content);
    }

    @Test
    public void lastChapterReturnsToMenu() {
        // Five end clicks move from the prologue to the fifth chapter, which is then played to its
        // end.
        for (int chapter = 0; chapter < 5; chapter++) {
            playChapter();
            click(R.id.sendZ);
        }
        assertEquals("第五章", text(R.id.tc));
        playChapter();
        assertEquals("返回主菜单", text(R.id.sendZ));
        click(R.id.sendZ);
        assertTrue(activity.isFinishing());
        // The test drives pause, stop and destroy itself before checking that the player reached
        // END.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(activity.mMediaPlayer).getState());//音乐随界面停止
    }

    @Test
    public void relaunchRestoresChatAndStory() {
        click(R.id.send);
        click(R.id.sendB);
        // The relaunch must restore what was saved here: four rows are three lines plus the
        // placeholder.
        controller.pause().stop().destroy();

        launch();
        assertEquals(4, rows().getCount());
        assertEquals("看看四周。", lastLine().content);
        click(R.id.send);
        assertEquals("墙上挂着一张旧照片。", lastLine().content);
    }

    @Test
    public void storyKnowsNoLineOutsideTheChapter() {
        Story story = new Story();
        story.ReadInfo(RuntimeEnvironment.getApplication(), "C1A");
        // Index 5 lies outside what C1A holds, so the range check returns -1 rather than throwing.
        story.currentindex = 5;
        assertEquals(-1, story.LoadNextIndex());
    }

    @Test
    public void chapterEndTalksToTheServer() throws Exception {
        // Listens on loopback port 50000 with a backlog of 1. The 10 second timeouts make accept
        // and reads fail instead of hanging if the app never connects or never writes.
        try (ServerSocket server = new ServerSocket(50000, 1, InetAddress.getLoopbackAddress())) {
            server.setSoTimeout(10000);
            playChapter();
            // Rows minus the placeholder give the number of story lines expected in the report.
            int played = rows().getCount() - 1;
            try (Socket socket = server.accept()) {
                socket.setSoTimeout(10000);
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                Thread.sleep(500);//连接建立后，应用才设置 printWriter
                click(R.id.sendZ);

                // The report is one line of JSON holding a list of Msg, read back with Gson into
                // the same class.
                List<Msg> sent = new Gson().fromJson(in.readLine(), new TypeToken<List<Msg>>() {
                }.getType());
                assertEquals(played, sent.size());
                assertEquals("深夜，诊所里只剩一盏灯。", sent.get(0).content);
                assertEquals("灯灭了。", sent.get(played - 1).content);
                // Placeholder rows are never part of the report.
                for (Msg msg : sent) assertNotEquals(3, msg.type);

                // Stopping the activity sends "0" over the same connection.
                controller.pause().stop();
                assertEquals("0", in.readLine());
            }
        }
    }
}
