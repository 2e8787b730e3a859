/*
 * Stores one user recording as a Sugar ORM row. Each row holds upload bookkeeping (post id,
 * status, file name, start and end times, upload flag and path) plus a copy of the six text fields
 * of the VideoItem it was recorded against. The VideoItem constructor copies those fields in, and
 * getVideoItem builds a new VideoItem back out, so a row and an item never share one object.
 * checkAndRecreateTable brings the table in line with this class's fields by creating it if absent
 * and then adding the columns one ALTER at a time.
 */
package com.brisatra.droid.hatkaraoke;

import android.database.sqlite.SQLiteException;

import com.brisatra.droid.hatkaraoke.data.VideoItem;
import com.orm.QueryBuilder;
import com.orm.StringUtil;
import com.orm.SugarRecord;

import java.lang.reflect.Field;

public class UserRecordVideo extends SugarRecord<UserRecordVideo> {
    private String postId;
    private String status;
    private String fileName;
    private long startTime;
    private long endTime;
    private boolean isUploaded;
    private String uploadPath;
    /**
     * The six m-prefixed fields mirror VideoItem: the VideoItem constructor fills them and
     * getVideoItem reads them.
     */
    private String mId;
    private String mTitle;
    private String mDuration;
    private String mViewCount;
    private String mChannelTitle;
    private String mThumbnailsUrl;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public boolean isUploaded() {
        return isUploaded;
    }

    public void setUploaded(boolean isUploaded) {
        this.isUploaded = isUploaded;
    }

    public String getUploadPath() {
        return uploadPath;
    }

    public void setUploadPath(String uploadPath) {
        this.uploadPath = uploadPath;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public UserRecordVideo() {
    }

    /**
     * A null item leaves the six video fields null; in either case the upload fields keep Java
     * defaults (null, 0, false) until set.
     */
    public UserRecordVideo(VideoItem item) {
        if (item != null) {
            this.mId = item.getId();
            this.mTitle = item.getTitle();
            this.mDuration = item.getDuration();
            this.mViewCount = item.getViewCount();
            this.mChannelTitle = item.getChannelTitle();
            this.mThumbnailsUrl = item.getThumbnailsUrl();
        }
    }

    /**
     * Builds a new VideoItem on each call, so changes to the returned item never reach this
     * record.
     */
    public VideoItem getVideoItem() {
        VideoItem item = new VideoItem();

        item.setId(this.mId);
        item.setChannelTitle(this.mChannelTitle);
        item.setDuration(this.mDuration);
        item.setViewCount(this.mViewCount);
        item.setTitle(this.mTitle);
        item.setThumbnailsUrl(this.mThumbnailsUrl);
        return item;
    }

    public void setmId(String id) {
        this.mId = id;
    }

    public String getmId() {
        return this.mId;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getTitle() {
        return this.mTitle;
    }

    public void setThumbnailsUrl(String thumbnailsUrl) {
        this.mThumbnailsUrl = thumbnailsUrl;
    }

    public String getThumbnailsUrl() {
        return this.mThumbnailsUrl;
    }

    public void setChannelTitle(String channelTitle) {
        this.mChannelTitle = channelTitle;
    }

    public String getChannelTitle() {
        return this.mChannelTitle;
    }

    public void setDuration(String duration) {
        this.mDuration = duration;
    }

    public String getDuration() {
        return this.mDuration;
    }

    public void setViewCount(String viewCount) {
        this.mViewCount = viewCount;
    }

    public String getViewCount() {
        return this.mViewCount;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    /**
     * Makes sure the record's table exists and has a column for each current field, keeping the
     * rows already stored. Sugar 1.3 creates tables only with a new database or a VERSION bump.
     */
    public void checkAndRecreateTable(UserRecordVideo record) {
        // Only the record's table name and field list are read; none of its stored values are.
        String table = record.getSqlName();
        // A missing table is created with just the ID column, and the loop adds the rest, so a new
        // table and an old one end up with the same column set.
        executeQuery("CREATE TABLE IF NOT EXISTS " + table + " ( ID INTEGER PRIMARY KEY AUTOINCREMENT )");
        for (Field field : record.getTableFields()) {
            // The same columns as Sugar's own CREATE TABLE: fields with an SQL type, ID aside.
            String column = StringUtil.toSQLName(field.getName());
            String type = QueryBuilder.getColumnType(field.getType());
            // A field whose Java type has no SQL mapping gets no column, and ID is skipped because
            // the CREATE above already made it the primary key.
            if (type != null && !column.equalsIgnoreCase("Id")) {
                try {
                    // SQLite has no ADD COLUMN IF NOT EXISTS, so every column is attempted. An
                    // existing column makes SQLite throw, and the catch below absorbs any
                    // SQLiteException from this statement.
                    executeQuery("ALTER TABLE " + table + " ADD COLUMN " + column + " " + type);
                } catch (SQLiteException e) {
                    // The column is there already.
                }
            }
        }
    }
}
