package com.evrovan.framework.article;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 一条听写记录(a row of the record table). The flag is 2 once transcribed and the status 2 once
 * saved; the translation holds a preview of the transcribed text. Numbers start at -1 and strings
 * at null, which the DAO leaves unwritten.
 */
public class DictationItem {
    private long id = -1;
    private int type = -1;
    private String location;
    private double progress = -1;
    private String title;
    private int status = -1;
    private int flag = -1;
    private String comments;
    private String translation;
    private long sampleCount = -1;
    private long modTime = -1;
    private int wordCount = -1;
    private int syncState = -1;
    private long folderId = -1;

    public DictationItem() {
    }

    /**
     * A new record as the record page starts it: id (its creation time), type, location, status
     * and folder.
     */
    public DictationItem(long id, int type, String location, int status, long folderId) {
        this.id = id;
        this.type = type;
        this.location = location;
        this.status = status;
        this.folderId = folderId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public double getProgress() {
        return progress;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getTranslation() {
        return translation;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }

    public long getSampleCount() {
        return sampleCount;
    }

    public void setSampleCount(long sampleCount) {
        this.sampleCount = sampleCount;
    }

    public long getModTime() {
        return modTime;
    }

    public void setModTime(long modTime) {
        this.modTime = modTime;
    }

    public int getWordCount() {
        return wordCount;
    }

    public void setWordCount(int wordCount) {
        this.wordCount = wordCount;
    }

    public void setSyncState(int syncState) {
        this.syncState = syncState;
    }

    public long getFolderId() {
        return folderId;
    }

    public void setFolderId(long folderId) {
        this.folderId = folderId;
    }

    /**
     * The title; an untitled record shows its creation time when withTime is set.
     */
    public String getDisplayText(boolean withTime) {
        if (!TextUtils.isEmpty(title) || !withTime) {
            return title;
        }
        return new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault()).format(new Date(id));
    }
}
