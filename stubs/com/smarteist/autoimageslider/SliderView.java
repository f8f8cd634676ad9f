// Stand-in for com.smarteist.autoimageslider.SliderView (auto image slider 1.1.1); the real
// library is not served here. Describes one slide: image URL, scale type, caption and click
// listener. SliderLayout builds the slide's page from it.
package com.smarteist.autoimageslider;

import android.content.Context;
import android.widget.ImageView;

public class SliderView {

    public interface OnSliderClickListener {
        void onSliderClick(SliderView sliderView);
    }

    private final Context context;
    private String imageUrl;
    private ImageView.ScaleType imageScaleType = ImageView.ScaleType.CENTER_CROP;
    private String description;
    private OnSliderClickListener onSliderClickListener;

    public SliderView(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageScaleType(ImageView.ScaleType imageScaleType) {
        this.imageScaleType = imageScaleType;
    }

    public ImageView.ScaleType getImageScaleType() {
        return imageScaleType;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setOnSliderClickListener(OnSliderClickListener onSliderClickListener) {
        this.onSliderClickListener = onSliderClickListener;
    }

    public OnSliderClickListener getOnSliderClickListener() {
        return onSliderClickListener;
    }
}
