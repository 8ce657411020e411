/*
 * Backs a list of gamble matches that has sticky headers and fast-scroll sections, showing teams,
 * bet count, league and a time or status badge for each row. The constructor and addAll copy the
 * matches, then build sectionIndices and after it sections, and only then notify the list.
 * Grouping comes from calcTime, which ranks suggested, over or closed, instant, today, tomorrow
 * and future matches. getHeaderId, getHeaderView and the SectionIndexer methods all go back to
 * calcTime or those two arrays. A group counts only at its first row, so a key that shows up again
 * further down starts no new section.
 */
package com.gallano.gamble.guess;

import air.fyzb3.R;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;
import com.gallano.gamble.GambleMatch;
import com.gallano.util.GlobalConfig;
import com.gallano.util.LogOut;
import com.gallano.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GuessAdapter extends BaseAdapter implements StickyListHeadersAdapter,
        SectionIndexer {
    /**
     * Taken once, when the adapter is built, and used for inflating rows and reading string
     * resources.
     */
    private Context context = GlobalConfig.instance().getApplicationContext();
    private List<GambleMatch> gambleMatches;
    
    /**
     * Ascending positions where each distinct calcTime key first appears; this array maps sections
     * to positions.
     */
    private int[] sectionIndices;
    /**
     * Runs parallel to sectionIndices and holds the header string resource id for each section;
     * getSections returns it.
     */
    private Integer[] sections;
    
    
    public GuessAdapter(Collection<GambleMatch> gambleMatches) {	
        // A null collection leaves gambleMatches null, so getCount returns 0 and
        // initSectionIndices builds empty arrays.
        if (gambleMatches != null) {
            this.gambleMatches = new ArrayList<GambleMatch>(gambleMatches);
        }
        
        // sections is derived from sectionIndices, so this order must hold; notifying afterwards
        // lets any attached list see consistent arrays.
        sectionIndices = initSectionIndices();
        sections = initSections( sectionIndices );
        
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        return gambleMatches == null ? 0 : gambleMatches.size();
    }

    @Override
    public GambleMatch getItem( int pos ) {
        return gambleMatches == null ? null : gambleMatches.get(pos);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override 
    public View getView(int position, View convertView, ViewGroup parent) {
        // View-holder pattern: a recycled row reuses its cached holder instead of repeating
        // findViewById.
        ItemHolder holder = null;
        
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_guess_list_item, parent, false);
            holder = new ItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        
        GambleMatch match = getItem(position);
        if(null != match) {
        	if(StringUtils.isNotEmpty(match.getThreadid())) {
        		holder.fyzb_guess_analyze.setVisibility(View.VISIBLE);
        	} else {
        		holder.fyzb_guess_analyze.setVisibility(View.GONE);
        	}
        	
        	// The branch order matches calcTime: suggested beats status, status beats instant, and
        	// anything left is scheduled. Each branch therefore sets the row badges to agree with
        	// its header.
        	if( match.isSuggest() ) {
        		holder.fyzb_guess_time_day.setVisibility(View.VISIBLE);    
        		holder.fyzb_guess_time_hour.setVisibility(View.VISIBLE);
        		holder.fyzb_guess_time_live.setVisibility(View.GONE);
        		holder.fyzb_guess_time_finish.setVisibility(View.GONE);
        		holder.fyzb_guess_game_bet_label.setText(context.getResources().getString(R.string.gamble_bet));
        		holder.fyzb_guess_game_bet.setVisibility(View.VISIBLE);
        		holder.fyzb_guess_game_league.setVisibility(View.VISIBLE);
        	} else if ( "over".equals( match.getStatus()) ) {
        		holder.fyzb_guess_time_day.setVisibility(View.GONE);
        		holder.fyzb_guess_time_hour.setVisibility(View.GONE);
        		holder.fyzb_guess_time_live.setVisibility(View.GONE);
        		holder.fyzb_guess_time_finish.setVisibility(View.VISIBLE);
        		holder.fyzb_guess_game_bet_label.setText(context.getResources().getString(R.string.gamble_check_result));
        		holder.fyzb_guess_game_bet.setVisibility(View.GONE);
        		holder.fyzb_guess_game_league.setVisibility(View.VISIBLE);
        	} else if ( "close".equals( match.getStatus()) ) {
        		holder.fyzb_guess_time_day.setVisibility(View.GONE);
        		holder.fyzb_guess_time_hour.setVisibility(View.GONE);
        		holder.fyzb_guess_time_live.setVisibility(View.GONE);
        		holder.fyzb_guess_time_finish.setVisibility(View.VISIBLE);
        		holder.fyzb_guess_game_bet_label.setText(context.getResources().getString(R.string.gamble_close_result));
        		holder.fyzb_guess_game_bet.setVisibility(View.GONE);
        		holder.fyzb_guess_game_league.setVisibility(View.GONE);
        		holder.fyzb_guess_time_layout.setClickable(false);
        		holder.fyzb_guess_game_league.setVisibility(View.VISIBLE);
        	} else if( "instant".equals( match.getGambleType() ) ) {
        		holder.fyzb_guess_time_day.setVisibility(View.GONE);   
        		holder.fyzb_guess_time_hour.setVisibility(View.GONE);
        		holder.fyzb_guess_time_live.setVisibility(View.VISIBLE);
        		holder.fyzb_guess_time_finish.setVisibility(View.GONE);
        		holder.fyzb_guess_game_bet_label.setText(context.getResources().getString(R.string.gamble_bet));
        		holder.fyzb_guess_game_bet.setVisibility(View.VISIBLE);
        		holder.fyzb_guess_game_league.setVisibility(View.VISIBLE);
        	} else {
        		holder.fyzb_guess_time_day.setVisibility(View.VISIBLE);     
        		holder.fyzb_guess_time_hour.setVisibility(View.VISIBLE);   
        		holder.fyzb_guess_time_live.setVisibility(View.GONE);
        		holder.fyzb_guess_time_finish.setVisibility(View.GONE);
        		holder.fyzb_guess_game_bet_label.setText(context.getResources().getString(R.string.gamble_bet));
        		holder.fyzb_guess_game_bet.setVisibility(View.VISIBLE);
        		holder.fyzb_guess_game_league.setVisibility(View.VISIBLE);
        	}

            String title = match.getMatchInfo().getHostTeam() + " : " + match.getMatchInfo().getGuestTeam();
            holder.fyzb_guess_game_title.setText(title);
            // getBetCount is an int and is shown as plain decimal text.
            String bet = Integer.toString(match.getBetCount());
            holder.fyzb_guess_game_bet.setText(bet);
            
            // The stop time drives both the hour text and the day text, and the day text can read
            // as today or tomorrow.
            long stopTime = match.getMatchInfo().getStopTime();
            holder.fyzb_guess_time_hour.setText(getMatchTime(stopTime));
            holder.fyzb_guess_time_day.setText(getMatchDay(stopTime));
            holder.fyzb_guess_game_league.setText(match.getMatchInfo().getLeague());
        }    
        return convertView;
    }
    

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderHolder holder = null;
        
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_guess_list_header, parent, false);
            holder = new HeaderHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (HeaderHolder) convertView.getTag();
        }
        
        // The header key is itself a string resource id, so getString turns it straight into the
        // header label.
        int key = calcTime(position);
        int text = key;
        holder.fyzb_guess_time_day.setText(convertView.getResources().getString(text));

        return convertView;
    }

    /**
     * StickyListHeaders groups rows that sit next to each other and share an id; because over and
     * close both map to the same id, they share a header.
     */
    @Override
    public long getHeaderId(int position) {
        return calcTime(position);
    }
    
    
    /**
     * Each value calcTime can return has a case here, so every entry becomes its section's header
     * string id; only an unmatched id would log and leave a null entry.
     */
    private Integer[] initSections( int[] sections ) {
        Integer[] result = new Integer[ sections.length ];
        
        for (int i = 0; i < result.length; i++) {
        	 int id = calcTime(sections[i]);
        	 switch( id ) {
        	 case R.string.gamble_guess_today:
        		 result[i] = R.string.gamble_guess_today;
        		 break;
    		 case R.string.gamble_guess_tomorrow:
    			 result[i] = R.string.gamble_guess_tomorrow;
    			 break;
    		 case R.string.gamble_guess_future:
    			 result[i] = R.string.gamble_guess_future;
    			 break;
    		 case R.string.gamble_guess_now:
    			 result[i] = R.string.gamble_guess_now;
    			 break;
    		 case R.string.gamble_guess_over:
    			 result[i] = R.string.gamble_guess_over;
    			 break;
    		 case R.string.gamble_guess_suggest:
    			 result[i] = R.string.gamble_guess_suggest;
    			 break; 
    		 default:
    			 LogOut.trace("不忍直视  unknown section indice");
        	 }
		}
        return result;
    }

   
    /**
     * Records the first position of each new calcTime key. For example, keys today, today,
     * tomorrow, today give {0, 2}, because the last today is already in the map.
     */
    private int[] initSectionIndices() {
		 Map<Integer, Integer> dic = new HashMap<Integer, Integer>();
		 ArrayList<Integer> indices = new ArrayList<Integer>();
		 int count = gambleMatches == null ? 0 : gambleMatches.size();
		 for (int i = 0; i < count; i++) {
			 int today  = calcTime(i);		
			 if (!dic.containsKey(today)) {
				 dic.put(today, i);
				 indices.add(i);
			 }
		}
	
		int[] result = new int[indices.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = indices.get(i);
		}
		return result;
	}

	@Override
	public Object[] getSections() {
		return sections;
	}

	
	/**
	 * Clamps section into 0..length-1 before the lookup, so for sectionIndices {0, 3, 7} a request
	 * for section 5 returns 7.
	 */
	@Override
	public int getPositionForSection(int section) {
		if(section >= sectionIndices.length ){
			section = sectionIndices.length - 1;
		}else if(section < 0){
			section = 0;
		}
		
		return sectionIndices[ section ];
	}

	
	/**
	 * Returns the section whose start is the last one at or below position. For {0, 3, 7},
	 * position 5 stops at i = 2 and returns 1, and position 7 matches nothing and returns 2.
	 */
	@Override
	public int getSectionForPosition(int position) {
		for (int i = 0; i < sectionIndices.length; i++) {
			if( position < sectionIndices[i] )
				return i - 1;
		}
		return sectionIndices.length - 1;
	}
	
	/**
	 * 计算时间
	 */
	private int calcTime(int pos) {
		// getGambleType and getStatus must be non-null here, because equals is called on them
		// directly.
		Long stopTime = gambleMatches.get(pos).getMatchInfo().getStopTime();
		boolean instant = gambleMatches.get(pos).getGambleType().equals("instant");
		boolean isOver = gambleMatches.get(pos).getStatus().equals("over");
		boolean isSuggest = gambleMatches.get(pos).isSuggest();
		boolean isClose = gambleMatches.get(pos).getStatus().equals("close");
		// Turns epoch milliseconds into a day count in a fixed UTC+8 zone, no matter what the
		// device zone is. For example, 57,600,000 ms is 16 hours, plus 8 makes 24, so it falls on
		// day 1.
		Long stopDay = (stopTime/1000/3600 + 8) /24; //stopDay代表截止时距离1970年的天数，因为北京时间要+8个小时，所以强制转化
		Long stopLocalTime = System.currentTimeMillis();
		Long stopLocalDay = (stopLocalTime/1000/3600 + 8) /24; //stopLocalDay代表当前时距离1970年的天数，因为北京时间要+8个小时，所以强制转化

		// Priority order: suggested first, then over or closed (both map to the over header), then
		// instant, then today, tomorrow or a later day.
		if( isSuggest ) {
			return R.string.gamble_guess_suggest;
	    } else if ( isOver ) { 
			return R.string.gamble_guess_over;
		} else if ( isClose ) { 
			return R.string.gamble_guess_over;	
		} else if ( instant ) { 
			return R.string.gamble_guess_now;
		} else if(stopDay.equals( stopLocalDay)){
			return R.string.gamble_guess_today;
		} else if(stopDay.equals(stopLocalDay+1L)){
			return R.string.gamble_guess_tomorrow;
		}else{			
			return R.string.gamble_guess_future;
		}
	}
	
	/**
	 * Replaces the whole list; a null argument throws. sectionIndices and sections are rebuilt
	 * here, and the change is notified.
	 */
	public void addAll(Collection<GambleMatch> gambleMatches) {
		this.gambleMatches = new ArrayList<GambleMatch>(gambleMatches);
		// Rebuilt in the same order as in the constructor, so that the header arrays match the new
		// list before notifying.
		sectionIndices = initSectionIndices();
		sections = initSections( sectionIndices );
		notifyDataSetChanged();
	}
	
	/**
	 * 得到时间
	 */
	public String getMatchTime(long time) {		
		// Locale.CHINA affects only formatting, and the Calendar keeps the device's default time
		// zone.
		Calendar cal = Calendar.getInstance(Locale.CHINA);
		cal.setTimeInMillis(time);
		return DateFormat.format("kk:mm", cal).toString();
	}

	/**
	 * 得到日期
	 */
	public String getMatchDay(long time) {		
		Calendar cal = Calendar.getInstance(Locale.CHINA);
		cal.setTimeInMillis(time);
		// Uses a month-day pattern by default, which is swapped for the today or tomorrow string
		// when the UTC+8 day count matches.
		String stopDay = DateFormat.format("M'月'd'日'", cal).toString();
		Long stopDay2 = (time/1000/3600 + 8) /24;
		Long stopLocalTime2 = System.currentTimeMillis();
		Long stopLocalDay2 = (stopLocalTime2/1000/3600 + 8) /24; 	
		// The two checks cannot both be true, so at most one replacement happens.
		if(stopDay2.equals(stopLocalDay2)) stopDay = context.getResources().getString(R.string.history_section_today);
		if(stopDay2.equals(stopLocalDay2+1L)) stopDay = context.getResources().getString(R.string.history_section_tomorrow);
		
		return stopDay;
	}

	
	
    /**
     * Caches the single header TextView for a recycled header view.
     */
    public class HeaderHolder {

        public TextView fyzb_guess_time_day;
        
        public HeaderHolder(View view) {
        	fyzb_guess_time_day = (TextView) view.findViewById(R.id.fyzb_guess_time_day);
        }
    }
    
    /**
     * Caches the row's views; the outer adapter reaches fyzb_guess_time_layout even though it is
     * private, because this is an inner class.
     */
    public class ItemHolder {
        public TextView fyzb_guess_time_hour;
        public TextView fyzb_guess_time_day;
        public TextView fyzb_guess_time_live;
        public ImageView fyzb_guess_time_finish;      
        public TextView fyzb_guess_game_title;
        public TextView fyzb_guess_game_bet_label;
        public TextView fyzb_guess_game_league;
        public TextView fyzb_guess_game_bet;
        public TextView fyzb_guess_analyze;
        private RelativeLayout fyzb_guess_time_layout;
        public ItemHolder(View view) {
        	fyzb_guess_time_hour = (TextView) view.findViewById(R.id.fyzb_guess_time_hour);
        	fyzb_guess_time_day = (TextView) view.findViewById(R.id.fyzb_guess_time_day);
        	fyzb_guess_time_live = (TextView) view.findViewById(R.id.fyzb_guess_time_live);
        	fyzb_guess_time_finish = (ImageView) view.findViewById(R.id.fyzb_guess_time_finish);
        	fyzb_guess_game_title = (TextView) view.findViewById(R.id.fyzb_guess_game_title);
        	fyzb_guess_game_bet_label = (TextView) view.findViewById(R.id.fyzb_guess_game_bet_label);
        	fyzb_guess_game_league = (TextView) view.findViewById(R.id.fyzb_guess_game_league);
        	fyzb_guess_game_bet = (TextView) view.findViewById(R.id.fyzb_guess_game_bet);
        	fyzb_guess_analyze = (TextView) view.findViewById(R.id.fyzb_guess_analyze);	
        	fyzb_guess_time_layout = (RelativeLayout) view.findViewById(R.id.fyzb_guess_time_layout);	
        }
    }
}
