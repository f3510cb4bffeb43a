/*
 * Builds a slide that shows an image together with a description text. Each getView call inflates
 * the text layout again and fills in the description. It then passes the new view and its image
 * view to bindEventAndShow.
 */
package com.ixtelin.online.slideimage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtelin.online.R;

/**
 * a slider view showing an image with a text description
 */
public class TextSliderView extends BaseSliderView {
    public TextSliderView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        // With a null parent, the layout root's own layout_ attributes are not applied at
        // inflation.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.render_type_text,null);
        ImageView target = (ImageView)v.findViewById(R.id.daimajia_slider_image);
        TextView description = (TextView)v.findViewById(R.id.description);
        description.setText(getDescription());
        bindEventAndShow(v,target);
        return v;
    }
}
