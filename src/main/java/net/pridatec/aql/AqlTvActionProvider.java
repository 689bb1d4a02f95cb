/*
 * Supplies an action-bar view, inflated from the aql_tv_action layout, whose button opens
 * VideoPlayerActivity. The support library calls onCreateActionView to get the view, and a click
 * starts the activity through the context given to the constructor.
 */
package net.pridatec.aql;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ActionProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import net.pridatec.aql.activity.VideoPlayerActivity;

public class AqlTvActionProvider extends ActionProvider {

    private Context mContext = null;

    public AqlTvActionProvider(Context context) {
        super(context);

        mContext = context;
    }

    @Override
    public View onCreateActionView() {
        // Inflate the action view to be shown on the action bar.
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        // Inflating with no parent means the layout_* attributes on the layout's root are ignored,
        // so the action bar's own layout parameters apply.
        View view = layoutInflater.inflate(R.layout.aql_tv_action, null);
        ImageButton imageView = (ImageButton) view.findViewById(R.id.aqltv_button);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, VideoPlayerActivity.class);
                mContext.startActivity(intent);
            }
        });

        return view;
    }
}
