/*
 * Binds one NewsUpdate to a list row that has title, description, time and icon views. prepare
 * looks the views up once in the row passed to the constructor; setNewsData then fills them,
 * skipping any view the layout lacks.
 */
package net.pridatec.yiscmobile.message;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.pridatec.publisherlib.R;

import tools.TimeTools;

public class DefaultNewsTag implements NewsTag {
    private TextView topText;
    private TextView description;
    private TextView time;
    private ImageView image;

    private View view;

    private TimeTools timeTools = new TimeTools();

    public DefaultNewsTag(View convertView) {
        view = convertView;
    }

    @Override
    public void prepare() {
        topText = (TextView) view.findViewById(R.id.toptext);
        description = (TextView) view.findViewById(R.id.description);
        time = (TextView) view.findViewById(R.id.time);
        image = (ImageView) view.findViewById(R.id.icon);
    }

    @Override
    public void setNewsData(NewsUpdate newsUpdate) {
        // The fields stay null until prepare runs, so calling setNewsData first leaves the row
        // unchanged.
        if (topText != null) {
            topText.setText(newsUpdate.title);
        }

        if (description != null) {
            description.setText(newsUpdate.content);
        }

        if (time != null) {
            time.setText(timeTools.getDisplayTime(newsUpdate.time));
        }

        if (image != null) {
            if (newsUpdate.image != null) {
                image.setImageBitmap(newsUpdate.image);
            } else {
                // Without a decoded bitmap the app logo is shown, which also replaces any image
                // the view held before.
                image.setImageResource(R.drawable.main_logo);
            }
        }
    }
}
