/*
 * Runs a chat-style story screen. LoadGame restores a saved chat list and Story state from
 * SharedPreferences, or starts the prologue file "P". Each button press reads one line from Story
 * at an index, appends it through BuildDialog, and then calls DialogIntent, which asks Story for
 * the next branch type and relabels the four buttons. An empty label makes a button do nothing. At
 * the end of a chapter a socket is opened on a pool thread, and the next-chapter press sends the
 * chat log as JSON, writes it to a private file, loads the next chapter and swaps the music and
 * title art.
 */
package com.example.jared.uitest;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GameActivity extends Activity {

    MediaPlayer mMediaPlayer;

    private static final String TAG = "TAG";
    private static final int PORT = 50000;
    /**
     * Read once when the class loads; a system property named uitest.host replaces the built-in
     * default address.
     */
    private static final String HOST = System.getProperty("uitest.host", "203.0.113.10");
    private Button send;
    private Button sendA;
    private Button sendB;
    private Button sendZ;
    /**
     * Both stream fields are assigned by connectService on a pool thread and used by receiveMsg
     * and sendService; printWriter stays null until a connection succeeds.
     */
    private BufferedReader in;
    private PrintWriter printWriter = null;
    /**
     * Closed by connectService when a newer connection is opened, so only the most recent
     * connection is kept.
     */
    private Socket lastSocket = null;//上一章结束时的连接
    private Story mystory;

    private List<Msg> msgList;//聊天记录消息体
    /**
     * One shared instance kept as the last item of msgList; every writer removes it before
     * appending and re-adds it after, so at most one copy sits at the end.
     */
    private Msg blankmsg;
    private ListView msgListView;//聊天记录视图
    private MsgAdapter adapter;
    private ExecutorService mExecutorService = null;//自动管理线程的接口
    /**
     * Holds the last line read from the socket, is reset to null by connect, and is set to
     * "noconnection" when connecting fails.
     */
    private String receiveMsg;

    private RelativeLayout RL; // 转场

    /**
     * Last visible position = first visible + child count - 1, e.g. first 5 with 3 children gives
     * 7, and getChildAt(7 - 5) returns the third child. With no children the sum is first - 1,
     * which fails the check, so the adapter builds a view for that position instead.
     */
    public View getLastView(ListView listView) {
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int lastVisiblePosition = firstVisiblePosition + listView.getChildCount() - 1;
        if (lastVisiblePosition >= firstVisiblePosition) {
            return listView.getChildAt(lastVisiblePosition - firstVisiblePosition);
        } else {
            return listView.getAdapter().getView(lastVisiblePosition, null, listView);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        msgList.remove(blankmsg);
        msgList.add(blankmsg);
        adapter.notifyDataSetChanged();
        msgListView.smoothScrollToPositionFromTop(msgList.size(), 800, 300);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //音效
        mMediaPlayer = new MediaPlayer();

        setContentView(R.layout.activity_game);

        send = findViewById(R.id.send);
        sendA = findViewById(R.id.sendA);
        sendB = findViewById(R.id.sendB);
        sendZ = findViewById(R.id.sendZ);
        titlepage = findViewById(R.id.iv);
        titlechapter = findViewById(R.id.tc);
        contentchapter = findViewById(R.id.cc);

        titlechapter0 = findViewById(R.id.tc0);
        contentchapter0 = findViewById(R.id.cc0);

        RL = findViewById(R.id.RL);

        // A fresh Story that LoadGame may replace with the deserialized saved one.
        mystory = new Story();

        msgList = new ArrayList<Msg>();//聊天记录集合初始化

        blankmsg = new Msg("", "", 3, "EMPTY");

        // Runs connect, send and disconnect tasks off the UI thread; a connectService task blocks
        // inside receiveMsg while the connection lasts, and a cached pool still lets send tasks
        // start on other threads meanwhile.
        mExecutorService = Executors.newCachedThreadPool();

        //读取已有缓存文件
        try {
            // Must follow the findViewById calls and the executor setup: LoadGame ends in
            // DialogIntent, which sets button labels and may call connect.
            LoadGame();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Created only after LoadGame, because LoadGame can replace msgList with a new
        // deserialized list; an adapter bound earlier would keep showing the old empty list.
        adapter = new MsgAdapter(GameActivity.this, R.layout.msg_item, msgList);
        msgListView = findViewById(R.id.msg_list_view);
        msgListView.setAdapter(adapter);

        Titlepageset();

        AssetFileDescriptor afd = null;
        try {
            if(mystory.Filename.equals("E")) afd = getAssets().openFd("201909.mp3");
            else if(mystory.Filename.equals("C1A")) afd = getAssets().openFd("out of control midi.mp3");
            else if(mystory.Filename.equals("C2A")) afd = getAssets().openFd("new and old.mp3");
            else if(mystory.Filename.equals("C3A")) afd = getAssets().openFd("unaccepted love（theme var.1）.mp3");
            else if(mystory.Filename.equals("C4A")) afd = getAssets().openFd("new and old.mp3");
            else if(mystory.Filename.equals("C5A")) afd = getAssets().openFd("201910.mp3");
            else if(mystory.Filename.equals("P")) afd = getAssets().openFd("new and old.mp3");
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // Asset files sit inside the package file, so the player needs the descriptor's start
            // offset and length; the descriptor is closed once the data source is set.
            mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            mMediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mMediaPlayer.start();
        mMediaPlayer.setLooping(true);

        // Keyframes 1, 1, 0 keep the title overlay opaque for about the first half of the 3000 ms
        // and then fade it out.
        ObjectAnimator animator = ObjectAnimator.ofFloat(RL, "alpha", 1f, 1f, 0f);
        animator.setDuration(3000);
        animator.start();

        // Advances a linear stretch of the story. DialogIntent clears this button's label whenever
        // options are shown, and the empty-label check then ignores presses.
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //如果没有剧情分支，则按这个推进剧情
                //如果有剧情分支，则由下面选项的监听方法推进剧情
                if (send.getText().equals("")) {
                    return;//如果有剧情分支，则不能按下方大按钮推进剧情
                }

                String its_content = mystory.GetContent(mystory.nextindex);//从剧情库里装载消息内容，当前消息内容
                String its_subject = mystory.GetSubject(mystory.nextindex);//从剧情库里装载消息发送者，当前消息发送者
                String its_Filename = mystory.Filename;

                // currentindex is updated before DialogIntent, which asks Story for what follows.
                mystory.currentindex = mystory.nextindex;

                BuildDialog(its_content, its_subject, its_Filename);

                DialogIntent();
            }
        });

        sendA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //如果没有剧情分支，则不能按这个推进剧情
                if (sendA.getText().equals("")) {
                    return;
                }

                String its_content, its_subject, its_Filename;
                // branchType 3 selects the one-time branch indices. Otherwise this is the repeatable
                // menu, and clearing the flag marks this option as taken.
                if(branchType == 3) {
                    //一般剧情推进
                    its_content = mystory.GetContent(mystory.Aindex);//从剧情库里装载消息内容，当前消息内容
                    its_subject = mystory.GetSubject(mystory.Aindex);//从剧情库里装载消息发送者，当前消息发送者
                    its_Filename = mystory.Filename;

                    mystory.currentindex = mystory.Aindex;
                }
                else {
                    //可循环剧情触发
                    its_content = mystory.GetContent(mystory.Xindex);//从剧情库里装载消息内容，当前消息内容
                    its_subject = mystory.GetSubject(mystory.Xindex);//从剧情库里装载消息发送者，当前消息发送者
                    its_Filename = mystory.Filename;

                    mystory.currentindex = mystory.Xindex;
                    mystory.XYZ[0] = false;
                }

                // Trace: DialogIntent showed a fresh X/Y/Z menu (branchType 4, all flags true);
                // tapping B leaves flags [true, false, true]. If LoadNextIndex then returns 2
                // while any flag is true, the menu is shown again. Once all three are cleared, a 2
                // shows the continue button.
                BuildDialog(its_content, its_subject, its_Filename);

                DialogIntent();
            }
        });

        sendB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //如果没有剧情分支，则不能按这个推进剧情
                if (sendB.getText().equals("")) {
                    return;
                }

                String its_content, its_subject, its_Filename;
                if(branchType == 3) {
                    //一般剧情推进
                    its_content = mystory.GetContent(mystory.Bindex);//从剧情库里装载消息内容，当前消息内容
                    its_subject = mystory.GetSubject(mystory.Bindex);//从剧情库里装载消息发送者，当前消息发送者
                    its_Filename = mystory.Filename;
                    mystory.currentindex = mystory.Bindex;
                }
                else {
                    //可循环剧情触发
                    its_content = mystory.GetContent(mystory.Yindex);//从剧情库里装载消息内容，当前消息内容
                    its_subject = mystory.GetSubject(mystory.Yindex);//从剧情库里装载消息发送者，当前消息发送者
                    its_Filename = mystory.Filename;

                    mystory.currentindex = mystory.Yindex;
                    mystory.XYZ[1] = false;
                }

                BuildDialog(its_content, its_subject, its_Filename);

                DialogIntent();
            }
        });

        sendZ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label set by DialogIntent chooses this button's role: next chapter, back to
                // the main menu, or the third story option.
                if (sendZ.getText().equals("开启下一章")) {
                    //保存本章节，切换下一章，初始化本章节
                    SaveStory();
                    send(msgListView);
                    msgList.clear();//保存本章节的聊天记录，清空聊天记录
                    Chapterchange();

                    Titlepageset();

                    // Returns the player to its idle state so a new data source can be set for the
                    // next chapter's track.
                    mMediaPlayer.reset();
                    AssetFileDescriptor afd = null;
                    try {
                        if(mystory.Filename.equals("E")) afd = getAssets().openFd("new and old.mp3");
                        else if(mystory.Filename.equals("C1A")) afd = getAssets().openFd("out of control midi.mp3");
                        else if(mystory.Filename.equals("C2A")) afd = getAssets().openFd("new and old.mp3");
                        else if(mystory.Filename.equals("C3A")) afd = getAssets().openFd("unaccepted love（theme var.1）.mp3");
                        else if(mystory.Filename.equals("C4A")) afd = getAssets().openFd("new and old.mp3");
                        else if(mystory.Filename.equals("C5A")) afd = getAssets().openFd("new and old.mp3");
                        else if(mystory.Filename.equals("P")) afd = getAssets().openFd("new and old.mp3");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        afd.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    try {
                        mMediaPlayer.prepare();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mMediaPlayer.start();
                    mMediaPlayer.setLooping(true);

                    ObjectAnimator animator = ObjectAnimator.ofFloat(RL, "alpha", 1f, 1f, 0f);
                    animator.setDuration(3000);
                    animator.start();

                    // Needed because initMsgsFirstTime fills msgList without notifying the
                    // adapter.
                    adapter.notifyDataSetChanged();
                }
                else if (sendZ.getText().equals("返回主菜单")) {
                    // Closing the screen leads to onStop, which still saves the game and sends the
                    // disconnect line.
                    GameActivity.this.finish();
                    return;
                }
                else {
                    //如果没有剧情分支，则不能按这个推进剧情
                    if (sendZ.getText().equals("")) {
                        return;
                    }

                    String its_content, its_subject, its_Filename;
                    if(branchType == 3) {
                        //一般剧情推进
                        its_content = mystory.GetContent(mystory.Cindex);//从剧情库里装载消息内容，当前消息内容
                        its_subject = mystory.GetSubject(mystory.Cindex);//从剧情库里装载消息发送者，当前消息发送者
                        its_Filename = mystory.Filename;

                        mystory.currentindex = mystory.Cindex;
                    }
                    else {
                        //可循环剧情触发
                        its_content = mystory.GetContent(mystory.Zindex);//从剧情库里装载消息内容，当前消息内容
                        its_subject = mystory.GetSubject(mystory.Zindex);//从剧情库里装载消息发送者，当前消息发送者
                        its_Filename = mystory.Filename;

                        mystory.currentindex = mystory.Zindex;
                        mystory.XYZ[2] = false;
                    }

                    BuildDialog(its_content, its_subject, its_Filename);
                    DialogIntent();
                }

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // SaveGame runs first and removes the blank message; disconnect only queues the line "0",
        // which is written if a connection was ever made.
        SaveGame();
        disconnect(msgListView);
    }

    @Override
    protected void onDestroy() {
        // Stops the looping music along with the screen.
        mMediaPlayer.release();
        super.onDestroy();
    }

    /**
     * Writes the whole chat list as JSON to a private file named Filename + "_s", replacing any
     * earlier file of that name; the success log appears only when the stream was opened.
     */
    private void SaveStory() {
        Gson gson = new Gson();
        String your_msg_list = gson.toJson(msgList);

        FileOutputStream out = null; //用以把聊天记录写入文件
        try {
            out = openFileOutput(mystory.Filename + "_s", MODE_PRIVATE);
            out.write(your_msg_list.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    Log.d("GameActivity", "保存成功");
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return;
    }

    private void SaveGame() {
        SharedPreferences.Editor editor = getSharedPreferences("Contents", MODE_PRIVATE).edit();
        Gson gson = new Gson();

        // Keeps the placeholder out of the saved JSON; LoadGame and onResume add it back.
        msgList.remove(blankmsg);//结束游戏时，聊天记录删除临时空消息
        editor.putString("MsgList", gson.toJson(msgList));//存聊天记录

        editor.putString("Mystory", gson.toJson(mystory));//存剧情库

        editor.putBoolean("NotFirstGame", true);//不再是第一次进游戏界面
        // apply commits the edits to memory at once and writes them to disk in the background.
        editor.apply();

        return;
    }

    /**
     * Returns early only when NotFirstGame is set and both MsgList and Mystory are stored; in
     * every other case it starts the prologue file "P" through initMsgsFirstTime.
     */
    private void LoadGame() throws IOException {
        SharedPreferences pref = getSharedPreferences("Contents", MODE_PRIVATE);

        if (pref.getBoolean("NotFirstGame", false)) {//不是第一次进游戏界面，则把全局缓存读取进来
            String cache_your_msg_list = pref.getString("MsgList", null);//聊天记录缓存
            if (cache_your_msg_list != null) {
                //加载聊天记录
                Gson gson = new Gson();
                msgList = gson.fromJson(cache_your_msg_list, new TypeToken<List<Msg>>() {
                }.getType());
                // SaveGame stored the list without the placeholder, so it is appended again here.
                msgList.add(blankmsg);

                //加载剧情库
                String cache_mystory_content = pref.getString("Mystory", null);//剧情库缓存
                if (cache_mystory_content != null) {
                    mystory = gson.fromJson(cache_mystory_content, new TypeToken<Story>() {
                    }.getType());
                    DialogIntent();//根据是否有剧情分支  生成相应按钮文字
                    return;
                }
            }
        }
        //第一次进游戏，或缓存不完整，则读取第一章
        initMsgsFirstTime("P");
    }

    /**
     * Translates the type returned by Story.LoadNextIndex into button labels and stores it in
     * branchType, which the click handlers read. -1 changes nothing; 0 ends the chapter; 3 offers
     * one-time options A, B and optionally C; 4 starts a repeatable X/Y/Z menu; 2 repeats that
     * menu while any XYZ flag is still set. Any other value shows only the continue button and is
     * stored as 2.
     */
    private void DialogIntent() {
        //按照一个个剧情索引，得到一个个  “内容'发送者”  并插入聊天记录
        branchType = mystory.LoadNextIndex();
        if (branchType == -1) return;
        else if (branchType == 0)//如果这是本章节的结束语
        {
            // Chapter end: only sendZ keeps a label, and the file C5A is treated as the last
            // chapter.
            send.setText("");
            sendA.setText("");
            sendB.setText("");
            if(mystory.Filename.equals("C5A")) sendZ.setText("返回主菜单");//最后一章
            else sendZ.setText("开启下一章");

            // Opened here so the socket is likely ready by the time the next-chapter press calls
            // send.
            connect(msgListView);
            return;
        } else if (branchType == 3) {

            //再选一条最终路线
            send.setText("");
            sendA.setText(mystory.GetContent(mystory.Aindex));
            sendB.setText(mystory.GetContent(mystory.Bindex));
            // A Cindex of -1 means there is no third option; the empty label makes sendZ's handler
            // return without acting.
            if (mystory.Cindex != -1) sendZ.setText(mystory.GetContent(mystory.Cindex));
            else sendZ.setText("");
            return;

        } else if (branchType == 4) {
            send.setText("");
            sendA.setText(mystory.GetContent(mystory.Xindex));
            sendB.setText(mystory.GetContent(mystory.Yindex));
            sendZ.setText(mystory.GetContent(mystory.Zindex));
            //按完一次后再选
            mystory.XYZ[0] = true;
            // All three flags start set, and each option's handler clears its own flag when
            // pressed.
            mystory.XYZ[1] = true;
            mystory.XYZ[2] = true;
            return;
        } else if (branchType == 2 && (mystory.XYZ[0] || mystory.XYZ[1] || mystory.XYZ[2])) {
            //按完一次后再选
            send.setText("");
            sendA.setText(mystory.GetContent(mystory.Xindex));
            sendB.setText(mystory.GetContent(mystory.Yindex));
            sendZ.setText(mystory.GetContent(mystory.Zindex));
            // Forced to 4 so the A/B/Z handlers read the X/Y/Z indices instead of A/B/C.
            branchType = 4;
            return;
        } else {
            //一般剧情的选择
            send.setText("点击此处以继续");
            sendA.setText("");
            sendB.setText("");
            sendZ.setText("");
            // Stored as 2 so the option handlers take their X/Y/Z branch if their labels are ever
            // non-empty.
            branchType = 2;
            return;
        }
    }

    /**
     * Appends one line as a Msg, keeps the placeholder last, refreshes and scrolls the list, then
     * fades the view from getLastView in from alpha 0 to 1 over 300 ms.
     */
    private void BuildDialog(String its_content, String its_subject, String its_Filename) {
        //按照一个“内容'发送者”来  更改聊天记录
        msgList.remove(blankmsg);
        // The Msg type number is picked from the subject: "John" gives 1, "NONE" gives 2, any
        // other subject gives 0.
        if(its_subject.equals("John")) {
            //如果刚好是用户发送消息
            Msg msg = new Msg(its_content, its_subject, 1, its_Filename);//这里向数据模型里增加一个数据项
            msgList.add(msg);//把数据项加入msgList集合
        }
        else if(its_subject.equals("NONE")) {
            Msg msg = new Msg(its_content, its_subject, 2, its_Filename);//这里向数据模型里增加一个数据项
            msgList.add(msg);//把数据项加入msgList集合
        }
        else {
            Msg msg = new Msg(its_content, its_subject, 0, its_Filename);//这里向数据模型里增加一个数据项
            msgList.add(msg);//把数据项加入msgList集合
        }
        msgList.add(blankmsg);
        adapter.notifyDataSetChanged();//当有新消息时，刷新ListView中的显示
        msgListView.smoothScrollToPositionFromTop(msgList.size(), 800, 300);

        ObjectAnimator animator = ObjectAnimator.ofFloat(getLastView(msgListView), "alpha", 0f, 1f);
        animator.setDuration(300);
        animator.start();

        return;
    }

    private void initMsgsFirstTime(String DialogName) {
        mystory.ReadInfo(getApplicationContext(), DialogName);//读取每一句台词剧情信息
        // Each chapter starts at index 0, whatever index the previous chapter reached.
        mystory.nextindex = 0;

        String its_content = mystory.GetContent(mystory.nextindex);//从剧情库里装载消息内容，当前消息内容
        String its_subject = mystory.GetSubject(mystory.nextindex);//从剧情库里装载消息发送者，当前消息发送者
        String its_Filename = mystory.Filename;

        mystory.currentindex = mystory.nextindex;

        if(its_subject.equals("John")) {
            //如果刚好是用户发送消息
            Msg msg = new Msg(its_content, its_subject, 1, its_Filename);//这里向数据模型里增加一个数据项
            msgList.add(msg);//把数据项加入msgList集合
        }
        else if(its_subject.equals("NONE")) {
            Msg msg = new Msg(its_content, its_subject, 2, its_Filename);//这里向数据模型里增加一个数据项
            msgList.add(msg);//把数据项加入msgList集合
        }
        else {
            Msg msg = new Msg(its_content, its_subject, 0, its_Filename);//这里向数据模型里增加一个数据项
            msgList.add(msg);//把数据项加入msgList集合
        }
        msgList.add(blankmsg);

        DialogIntent();

        return;
    }

    //根据按钮判断执行各项服务
    public void connect(View view) {
        // Cleared so a later read shows whether this attempt produced a line or "noconnection".
        receiveMsg = null;
        mExecutorService.execute(new connectService());
    }

    /**
     * Removes the placeholder and builds the JSON on the calling thread, so the queued task sends
     * a fixed string that the later msgList.clear() cannot change.
     */
    public void send(View view) {
        msgList.remove(blankmsg);
        Gson gson = new Gson();
        String your_msg_list = gson.toJson(msgList);
        mExecutorService.execute(new sendService(your_msg_list));
    }

    /**
     * Sends the single line "0" over the current connection, if any.
     */
    public void disconnect(View view) {
        mExecutorService.execute(new sendService("0"));
    }

    private void receiveMsg() {
        try {
            // Reads lines until the server closes the stream (readLine returns null) or an
            // IOException occurs. Because of setSoTimeout(10000), ten seconds without data also
            // ends the loop, through SocketTimeoutException, while the socket itself stays open.
            while (true) {
                if ((receiveMsg = in.readLine()) != null) {
                    Log.d(TAG, "receiveMsg:" + receiveMsg);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                } else {
                    //服务端已关闭连接
                    break;
                }
            }
        } catch (IOException er) {
            Log.e(TAG, "receiveMsg: ");
            er.printStackTrace();
        }
    }

    /**
     * Opens a new connection, closes the previous one, sets up UTF-8 streams and then blocks in
     * receiveMsg on this pool thread; any failure is logged and recorded as "noconnection".
     */
    protected class connectService implements Runnable {
        @Override
        public void run() {
            try {
                Socket socket = new Socket(HOST, PORT);
                if (lastSocket != null) lastSocket.close();
                lastSocket = socket;
                // Limits each blocking read to 10000 ms.
                socket.setSoTimeout(10000);
                // The true flag makes println flush at once, so each sendService line reaches the
                // socket right away.
                printWriter = new PrintWriter(new BufferedWriter(
                        new OutputStreamWriter(socket.getOutputStream(), "UTF-8")), true);

                in = new BufferedReader(new InputStreamReader(
                        socket.getInputStream(), "UTF-8"));//用于字符串

                receiveMsg();
            } catch (Exception e) {
                Log.e(TAG, "connectService:" + e.getMessage());
                receiveMsg = "noconnection";
            }
        }
    }

    /**
     * Writes one string as a line on whatever connection printWriter currently holds.
     */
    private class sendService implements Runnable {
        private String msg;

        sendService(String msg) {
            this.msg = msg;
        }

        @Override
        public void run() {
            // Before any successful connection printWriter is null and the message is dropped.
            if (printWriter != null)
                printWriter.println(msg);

        }
    }

    /**
     * -1 until the first DialogIntent; the option handlers use the A/B/C indices only when this is
     * 3, and the X/Y/Z indices otherwise.
     */
    int branchType = -1;//当前剧情分支类型
    private TextView titlechapter;//章节标题
    private TextView contentchapter;//章节标题
    private TextView titlechapter0;//章节标题的影子
    private TextView contentchapter0;//章节标题的影子
    private ImageView titlepage;//章节配图

    /**
     * Sets the title image, heading and subtitle from Filename; an unlisted name such as E leaves
     * the previous image and texts in place.
     */
    void Titlepageset() {
        if(mystory.Filename.equals("P")) {
            titlepage.setImageResource(R.drawable.zhensuo);
            titlechapter.setText("序幕");
            contentchapter.setText("");
        }
        else if(mystory.Filename.equals("C1A")) {
            titlepage.setImageResource(R.drawable.zangli);
            titlechapter.setText("第一章");
            contentchapter.setText("失控");
        }
        else if(mystory.Filename.equals("C2A")) {
            titlepage.setImageResource(R.drawable.gudong);
            titlechapter.setText("第二章");
            contentchapter.setText("新与旧");
        }
        else if(mystory.Filename.equals("C3A")) {
            titlepage.setImageResource(R.drawable.jiuba);
            titlechapter.setText("第三章");
            contentchapter.setText("不被认可的爱");
        }
        else if(mystory.Filename.equals("C4A")) {
            titlepage.setImageResource(R.drawable.gongyu);
            titlechapter.setText("第四章");
            contentchapter.setText("各自的烦恼");
        }
        else if(mystory.Filename.equals("C5A")) {
            titlepage.setImageResource(R.drawable.yanjiusuo);
            titlechapter.setText("第五章");
            contentchapter.setText("渺小人类的思考");
        }

        // The shadow views copy the current texts, whether they were just set or left over.
        titlechapter0.setText(titlechapter.getText());
        contentchapter0.setText(contentchapter.getText());
    }

    /**
     * Moves to the next chapter file in the order P, C1A, C2A, C3A, C4A, C5A and back to P; any
     * other Filename loads nothing.
     */
    void Chapterchange() {
        if(mystory.Filename.equals("P")) {
            initMsgsFirstTime("C1A");
        }
        else if(mystory.Filename.equals("C1A")) {
            initMsgsFirstTime("C2A");
        }
        else if(mystory.Filename.equals("C2A")) {
            initMsgsFirstTime("C3A");
        }
        else if(mystory.Filename.equals("C3A")) {
            initMsgsFirstTime("C4A");
        }
        else if(mystory.Filename.equals("C4A")) {
            initMsgsFirstTime("C5A");
        }
        else if(mystory.Filename.equals("C5A")) {
            initMsgsFirstTime("P");
        }
    }
}
