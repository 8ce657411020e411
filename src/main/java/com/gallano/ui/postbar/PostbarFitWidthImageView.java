/*
 * A relative layout that wraps a fit-width image with a cut-off marker overlay. Callers toggle the
 * marker's visibility, and getImageView exposes the image so it can be loaded.
 */
package com.gallano.ui.postbar;

import air.fyzb3.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gallano.ui.FitWidthImageView;

public class PostbarFitWidthImageView extends RelativeLayout {
	public PostbarFitWidthImageView(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the root attaches the inflated layout directly. The returned view is
		// this layout itself, so the lookups below search its new children.
		View view = inflater.inflate(R.layout.postbar_fitwidth_imageview, this);
		
		image = (FitWidthImageView) view.findViewById(R.id.postbar_fit_width_image);
		cutOff = (ImageView) view.findViewById(R.id.postbar_fit_width_cutoff);
	}

	private FitWidthImageView image;
	private ImageView cutOff;
	public ImageView getImageView() {
		return image;
	}
	
	public void hideCutOff() {
		cutOff.setVisibility(View.GONE);
	}
	
	public void showCutOff() {
		cutOff.setVisibility(View.VISIBLE);
	}
}
