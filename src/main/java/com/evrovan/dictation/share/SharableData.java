/*
 * Carries the content of one share: a title and content, an image path and URL, or plain text. A
 * type value tells which of these apply: 0 for title and content, 1 with an image, 2 for text
 * only. It moves between components as a Parcelable whose data starts with a fixed marker long.
 * The creator rebuilds the object through the constructor that matches the stored type.
 */
package com.evrovan.dictation.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

public class SharableData implements Parcelable {

    private String title;
    private String content;
    private String imagePath;
    private String imageUrl;
    private String text;
    /**
     * Defaults to 1, so an object from the no-argument constructor reports the image type until
     * setType is called.
     */
    private int type = 1;

    public SharableData() {

    }

    /**
     * 标题和内容，类型为 0
     */
    public SharableData(String title, String content) {
        this.title = title;
        this.content = content;
        this.type = 0;
    }

    /**
     * 标题、内容和图片，类型为 1
     */
    public SharableData(String title, String content, String imagePath, String imageUrl) {
        this.title = title;
        this.content = content;
        this.imagePath = imagePath;
        this.imageUrl = imageUrl;
        this.type = 1;
    }

    /**
     * 纯文字，类型为 2
     */
    public SharableData(String text) {
        this.text = text;
        this.type = 2;
    }

    /**
     * set share content type
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * get share content type
     */
    public int getType() {
        return type;
    }


    /**
     * get share content title
     */
    public String getTitle() {
        return title;
    }

    /**
     * get share content text
     */
    public String getContent() {
        return content;
    }

    /**
     * @return share content's image url
     */
    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * get share content's image path
     */
    public String getImagePath() {
        return imagePath;
    }

    /**
     * get share text
     */
    public String getText() {
        return text;
    }

    // the names the older share items read

    public String getSummary() {
        return content;
    }

    /**
     * The link address, held as the image url.
     */
    public String getTargetUrl() {
        return imageUrl;
    }

    public int getShareType() {
        return type;
    }

    /**
     * The image file (the text for type 2), or null without one.
     */
    public Bitmap getLocalImage() {
        // For type 2 the text field is read as a file path, and every other type uses imagePath. A
        // null or empty path skips decoding, and a file that BitmapFactory cannot decode also
        // gives null.
        String path = type == 2 ? text : imagePath;
        return path == null || path.isEmpty() ? null : BitmapFactory.decodeFile(path);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match createFromParcel: the marker, four strings, the type, then
        // text. The marker lets the reader reject data that was not written here.
        dest.writeLong(3382875329950493072L);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(imagePath);
        dest.writeString(imageUrl);
        dest.writeInt(type);
        dest.writeString(text);
    }

    public static final Parcelable.Creator<SharableData> CREATOR = new Parcelable.Creator() {

        @Override
        public SharableData createFromParcel(Parcel source) {
            // A wrong marker returns null before any field is read.
            if (source.readLong() != 3382875329950493072L)
                return null;

            SharableData data = null;

            String title = source.readString();
            String content = source.readString();
            String imagePath = source.readString();
            String imageUrl = source.readString();
            int type = source.readInt();
            String text = source.readString();
            // Only the fields the chosen constructor takes survive. A type 2 parcel keeps just
            // text, and a parcel of type 0 or any type other than 1 or 2 drops imagePath, imageUrl
            // and text.
            if (type == 2) {
                data = new SharableData(text);
            } else if (type == 1) {
                data = new SharableData(title, content, imagePath, imageUrl);
            } else {
                data = new SharableData(title, content);
            }

            // Restores the written type. For example, type 5 goes through the two-argument
            // constructor, which sets 0, and setType puts 5 back.
            data.setType(type);
            return data;
        }

        @Override
        public SharableData[] newArray(int size) {
            return new SharableData[size];
        }
    };
}
