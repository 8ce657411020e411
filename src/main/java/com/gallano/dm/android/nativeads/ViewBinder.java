/*
 * Resolves the views of an already inflated ad layout into a NativeViewHolder. The Builder
 * records, for each ad element, the view id the caller supplies, keyed by an internal slot
 * constant. build passes that map to the private constructor, which looks up each id once in the
 * given group and checks the view's type. A missing view or a wrong type throws
 * IllegalArgumentException, so no binder is made. Slots never set on the builder stay null in the
 * holder.
 */
package com.gallano.dm.android.nativeads;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

public final class ViewBinder {

	/**
	 * These are internal map keys, not resource ids; they only need to be distinct, so the gaps
	 * between values do not matter.
	 */
	private static final int TITLE_ID = 1;
	private static final int DESCRIPTION_ID = 2;
	private static final int DOWNLOAD_NUM_ID = 4;
	private static final int RATING_NUM_ID = 6;
	private static final int SIZE_ID= 8;
	private static final int ACTION_BUTTON_ID= 9;
	private static final int MAIN_IMAGE_ID= 10;
	private static final int ICON_IMAGE_ID= 11;
	private static final int BRIEF_ID= 12;

	private ViewGroup displayViewGroup;
	
	/**
	 * Only the slots set on the builder are filled; the rest stay null.
	 */
	public final NativeViewHolder nativeViewHolder;
	
    public static class NativeViewHolder{
    	public ViewGroup contentView;
        public TextView tv_title;
        public TextView tv_description;
        public TextView tv_downloads;
        public TextView tv_ratings;
        public TextView tv_size;
        public TextView tv_action_buton;
        public ImageView iv_main;
        public ImageView iv_icon;
        public TextView tv_brief;
    }
	
	private ViewBinder(Builder builder) {
		displayViewGroup=builder.viewGroup;
		nativeViewHolder=new NativeViewHolder();
        // HashMap iteration order is unspecified, so when several ids are bad, which exception is
        // thrown first can vary.
        Iterator<Entry<Integer, Integer>> iterator= builder.displayIds.entrySet().iterator();
        Entry<Integer, Integer> entry;
        while (iterator.hasNext()) {
			entry=iterator.next();
			// findViewById searches the group and its descendants for the caller's resource id.
			View view=builder.viewGroup.findViewById(entry.getValue());
			// One id that does not resolve aborts the whole build.
			if(view==null){
				throw new IllegalArgumentException("Not find view of displayIDs");
			}else{
				switch (entry.getKey()) {
				case TITLE_ID:
					if(view instanceof TextView){
						nativeViewHolder.tv_title=(TextView) view;
					}else{
						throw new IllegalArgumentException("Finded view is not instanceof TextView of titleId");
					}
					break;
				case DESCRIPTION_ID:
					if(view instanceof TextView){
						nativeViewHolder.tv_description=(TextView) view;
					}else{
						throw new IllegalArgumentException("Finded view is not instanceof TextView of descriptionId");
					}
					break;
				case DOWNLOAD_NUM_ID:
					if(view instanceof TextView){
						nativeViewHolder.tv_downloads=(TextView) view;
					}else{
						throw new IllegalArgumentException("Finded view is not instanceof TextView of downloadNumId");	
					}
					break;
				case RATING_NUM_ID:
					if(view instanceof TextView){
						nativeViewHolder.tv_ratings=(TextView) view;
						nativeViewHolder.tv_ratings=(TextView) builder.viewGroup.findViewById(entry.getValue());
					}else{
						throw new IllegalArgumentException("Finded view is not instanceof TextView of ratingNumId");	
					}
					break;
				case SIZE_ID:
					if(view instanceof TextView){
						nativeViewHolder.tv_size=(TextView) view;
					}else{
						throw new IllegalArgumentException("Finded view is not instanceof TextView of sizeNumId");	
					}
					break;
				case ACTION_BUTTON_ID:
					// Any TextView is accepted, and since Button extends TextView, a Button
					// passes.
					if(view instanceof TextView){
						nativeViewHolder.tv_action_buton=(TextView) view;
					}else{
						throw new IllegalArgumentException("Finded view is not instanceof Button of callToActionId");	
					}
					break;
				case MAIN_IMAGE_ID:
					if(view instanceof ImageView){
						nativeViewHolder.iv_main=(ImageView) view;
					}else{
						throw new IllegalArgumentException("Finded view is not instanceof ImageView of mainImageId");	
					}
					break;
				case ICON_IMAGE_ID:
					if(view instanceof ImageView){
						nativeViewHolder.iv_icon=(ImageView) view;
					}else{
						throw new IllegalArgumentException("Finded view is not instanceof ImageView of iconImageId");	
					}
					break;
				case BRIEF_ID:
					if(view instanceof TextView){
						nativeViewHolder.tv_brief=(TextView) view;
					}else{
						throw new IllegalArgumentException("Finded view is not instanceof ImageView of iconImageId");	
					}
					break;
				// Only the builder's slot constants are ever put in the map.
				default:
					break;
				}
			}
		}
	}
	
	public ViewGroup getDisplayViewGroup(){
		return displayViewGroup;
	}
	
	 /**
     * Builder used to allow declarative construction of a ViewBinder object
     * which may then be used to bind a native widget which has already been inflated.
     */
    public static final class Builder {
        private ViewGroup viewGroup;
        /**
         * Maps slot key to view id; calling a setter twice keeps only the last id, so titleId(a)
         * then titleId(b) binds b.
         */
        private HashMap<Integer,Integer> displayIds;
        
        public Builder(ViewGroup viewGroup){
        	// The group is required up front because build resolves every id against it.
        	if(viewGroup==null){
        		throw new IllegalArgumentException("NativeViewGroup may not be null.");
        	}
        	this.viewGroup=viewGroup;
        	displayIds=new HashMap<Integer, Integer>();
        }
        
        public final Builder titleId(int titleId) {
        	displayIds.put(TITLE_ID, titleId);
        	return this;
        }

        public final Builder descriptionId( int descriptionId) {
        	displayIds.put(DESCRIPTION_ID, descriptionId);
        	return this;
        }

        public final Builder downloadNumId(int downloadedNumId) {
        	displayIds.put(DOWNLOAD_NUM_ID, downloadedNumId);
        	return this;
        }
        
        public final Builder ratingNumId( int ratingNumId) {
        	displayIds.put(RATING_NUM_ID, ratingNumId);
        	return this;
        }
        
        public final Builder sizeId( int sizeId) {
        	displayIds.put(SIZE_ID, sizeId);
        	return this;
        }

        public final Builder actionButtonId( int actionButtonId) {
        	displayIds.put(ACTION_BUTTON_ID, actionButtonId);
        	return this;
        }

        public final Builder mainImageId( int mainImageId) {
        	displayIds.put(MAIN_IMAGE_ID, mainImageId);
        	return this;
        }
        
        public final Builder iconImageId( int iconImageId) {
        	displayIds.put(ICON_IMAGE_ID, iconImageId);
        	return this;
        }
        
        public final Builder briefId( int briefId) {
        	displayIds.put(BRIEF_ID, briefId);
        	return this;
        }
        
        /**
         * Each call does a fresh lookup and creates a new holder.
         */
        public final ViewBinder build() {
            return new ViewBinder(this);
        }
    }
    
}
