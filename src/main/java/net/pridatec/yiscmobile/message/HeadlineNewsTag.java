/*
 * Binds a NewsUpdate to a headline row with an image, a title and a display time, but no
 * description. As in DefaultNewsTag, prepare must run before setNewsData, and views missing from
 * the layout are skipped.
 */
package net.pridatec.yiscmobile.message;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.pridatec.publisherlib.R;

import tools.TimeTools;

public class HeadlineNewsTag implements NewsTag {
    private TextView headlineTitle;
    private TextView time;
    private ImageView headlineImage;

    private View view;

    private TimeTools timeTools = new TimeTools();

    public HeadlineNewsTag(View convertView) {
        view = convertView;
    }

    @Override
    public void prepare() {
        headlineImage = (ImageView) view.findViewById(R.id.headline_image);
        headlineTitle = (TextView) view.findViewById(R.id.headline_title);
        time = (TextView) view.findViewById(R.id.time);
    }

    @Override
    public void setNewsData(NewsUpdate newsUpdate) {
        if (headlineImage != null) {
            if (newsUpdate.image != null) {
                headlineImage.setImageBitmap(newsUpdate.image);
            } else {
                // A null bitmap falls back to the app logo, so the view never keeps an earlier
                // item's picture.
                headlineImage.setImageResource(R.drawable.main_logo);
            }
        }

        if (headlineTitle != null) {
            headlineTitle.setText(newsUpdate.title);
        }

        if (time !=  null) {
            // The time text comes from TimeTools.getDisplayTime applied to the raw long value.
            time.setText(timeTools.getDisplayTime(newsUpdate.time));
        }
    }
}
