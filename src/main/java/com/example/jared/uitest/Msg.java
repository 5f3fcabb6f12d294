/*
 * Holds one chat row: its text, sender, display type and chapter file name, all set once by the
 * constructor.
 */
package com.example.jared.uitest;

/**
 * 一条聊天记录
 */
public class Msg {
    // type: 0 其他人（左侧，带名字），1 John（右侧），2 旁白 NONE（居中），3 占位空行
    String content;
    String subject;
    int type;
    String filename;

    public Msg(String content, String subject, int type, String filename) {
        this.content = content;
        this.subject = subject;
        this.type = type;
        this.filename = filename;
    }
}
