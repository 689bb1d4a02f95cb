/*
 * Mutable news item; a true hasImage makes IncomingMessageHandler download an image for it.
 */
package net.pridatec.yiscmobile.message;

import android.graphics.Bitmap;

public class NewsUpdate {

    public String title;
    public String content;
    public long time;
    public long id;
    public Bitmap image;
    public boolean hasImage;
}
