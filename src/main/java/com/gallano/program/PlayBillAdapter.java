/*
 * Backs a list of programs that is assumed to be in ascending start time, showing each row as time
 * plus title colored by whether it is past, current or future. Rows are grouped under day labels
 * ("today", "tomorrow" or the program's own day string) that serve both as sticky headers and as
 * fast-scroll sections. The section start positions and labels are computed in the constructor and
 * in updateData. Row states and header text, however, are recomputed against the clock on every
 * call, so labels can drift from the stored sections as time passes.
 */
package com.gallano.program;

import air.fyzb3.R;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayBillAdapter extends BaseAdapter implements
        StickyListHeadersAdapter, SectionIndexer {
    /**
     * Milliseconds in one day.
     */
    private static final long ONE_DATE = 86400000L;

    private LayoutInflater inflater;
    private Resources res;
    private List<ChannelProgram> programList;

    private String[] sections;
    private int[] sectionIndices;

    private enum ProgramState {
        CURRENT, FETURE, PAST,
    }

    public PlayBillAdapter(Context context, List<ChannelProgram> programList) {
        res = context.getResources();
        inflater = LayoutInflater.from(context);
        this.programList = programList;
        sectionIndices = initSectionIndices();
        sections = initSections(this.sectionIndices);
    }

    /**
     * setHours(24) rolls the date to the next local midnight, and the interval is measured back
     * from there. At 15:00, a program at 20:00 today gives 4h, which is labeled today. One at
     * 10:00 tomorrow gives -10h, which is labeled tomorrow. Anything further away falls back to
     * getDay().
     */
    private String calcHeadSection(int position) {
        long programDate = programList.get(position).getDate().getTime();
        Date today = new Date(System.currentTimeMillis());
        today.setHours(24);
        today.setMinutes(0);
        today.setSeconds(0);

        long timeInterval = today.getTime() - programDate;

        if (0 <= timeInterval && timeInterval < ONE_DATE) {
            return res.getString(R.string.history_section_today);
        } else if (-ONE_DATE < timeInterval && timeInterval < 0) {
            return res.getString(R.string.history_section_tomorrow);
        } else {
            return programList.get(position).getDay();
        }
    }

    /**
     * Records the first position of each distinct label. Labels [T,T,M,M,X] give [0,2,4]. A label
     * that reappears later does not start a new section, so grouping depends on the list being
     * sorted.
     */
    private int[] initSectionIndices() {
        Map<String, Integer> headMap = new HashMap<String, Integer>();
        ArrayList<Integer> headIndexTemp = new ArrayList<Integer>();
        for (int i = 0; i < programList.size(); i++) {
            String heastStr = calcHeadSection(i);
            if (headMap.containsKey(heastStr)) {
                continue;
            } else {
                headMap.put(heastStr, i);
                headIndexTemp.add(i);
            }
        }

        int[] sectionIndices = new int[headIndexTemp.size()];
        for (int i = 0; i < sectionIndices.length; i++) {
            sectionIndices[i] = headIndexTemp.get(i); 
        }

        return sectionIndices;
    }

    /**
     * A null list is ignored, and so is the same list object passed again. Contents changed in
     * place inside the current list therefore do not recompute the sections.
     */
    public void updateData(List<ChannelProgram> programList) {
        if (programList != null) {
            if (this.programList != programList) {
                this.programList = programList;
                this.sectionIndices = initSectionIndices();
                this.sections = initSections(this.sectionIndices);
                this.notifyDataSetChanged();
            }
        }
    }

    private String[] initSections(int[] indices) {
        String[] sections = new String[indices.length];
        for (int i = 0; i < sections.length; i++) {
            sections[i] = calcHeadSection(indices[i]);
        }
        return sections;
    }

    /**
     * Returns the last index whose start is before now, stopping at the first one that is not.
     * Starts at 10:00, 12:00 and 14:00 with now 13:00 give 1. It returns 0 when the list is empty
     * or nothing has started yet.
     */
    public int getCurrentProgramPosition() {
        Date currentTime = new Date(System.currentTimeMillis());
        int programPosition = 0;
        for (int i = 0; i < programList.size(); i++) {
            if (currentTime.after(programList.get(i).getDate())) {
                programPosition = i;
            } else {
                break;
            }
        }
        return programPosition;
    }

    /**
     * A program is CURRENT when it has started and the next one has not, and the last started
     * program is always CURRENT. indexOf uses equals, so with duplicate entries the first match
     * decides.
     */
    private ProgramState getProgramState(ChannelProgram program) {
        Date currentTime = new Date(System.currentTimeMillis());
        if (program == null || currentTime.before(program.getDate())) {
            return ProgramState.FETURE;
        } else {
            int index = programList.indexOf(program);
            if (index + 1 < programList.size()
                    && currentTime.after(programList.get(index + 1).getDate())) {
                return ProgramState.PAST;
            } else {
                return ProgramState.CURRENT;
            }
        }
    }

    private static class ViewHolder {
        private ImageView flagImageView = null;
        private TextView programInfo = null;

        public ViewHolder(View itemView) {
            flagImageView = (ImageView) itemView.findViewById(R.id.player_flag);
            programInfo = (TextView) itemView.findViewById(R.id.player_program);
        }
    }

    // ListAdapter

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_item_program_list,
                    parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ChannelProgram item = programList.get(position);
        holder.flagImageView.setVisibility(View.VISIBLE);
        holder.programInfo.setText((item.getTime24Hour()) + "   "
                + item.getProgram());

        switch (getProgramState(item)) {
        case CURRENT:
            holder.programInfo.setTextColor(res
                    .getColor(R.color.fyzb_text_hightlight_blue));
            break;
        case PAST:
            holder.programInfo.setTextColor(res
                    .getColor(R.color.fyzb_text_past));
            break;
        default:
            holder.programInfo.setTextColor(res
                    .getColor(android.R.color.white));
        }

        // The flag icon is shown only on the current row, even though it was made visible above.
        if (ProgramState.CURRENT == getProgramState(item)) {
            holder.flagImageView.setVisibility(View.VISIBLE);
        } else {
            holder.flagImageView.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return programList.size();
    }

    @Override
    public ChannelProgram getItem(int position) {
        if (position >= 0 && position < programList.size()) {
            return programList.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // SectionIndexer

    @Override
    public int getPositionForSection(int section) {
        // Out-of-range section numbers are clamped to the first or last section.
        if (section >= sectionIndices.length) {
            section = sectionIndices.length - 1;
        } else if (section < 0) {
            section = 0;
        }
        return sectionIndices[section];
    }

    @Override
    public int getSectionForPosition(int position) {
        // Finds the first section starting after the position and returns the one before it. With
        // [0,2,4], position 3 gives 1 and position 5 gives 2.
        for (int i = 0; i < sectionIndices.length; i++) {
            if (position < sectionIndices[i]) {
                return i - 1;
            }
        }
        return sectionIndices.length - 1;
    }

    @Override
    public String[] getSections() {
        return sections;
    }

    // StickyListHeadersAdapter

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        TextView headView;
        if (convertView == null) {
            headView = (TextView) inflater.inflate(
                    R.layout.view_item_head_program_list, parent, false);
            convertView = headView;
        } else {
            headView = (TextView) convertView;
        }
        headView.setText(calcHeadSection(position));
        if (ProgramState.FETURE == getProgramState(programList.get(position))) {
            headView.setTextColor(res.getColor(android.R.color.white));
        } else {
            headView.setTextColor(res.getColor(R.color.fyzb_text_past));
        }
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        String heastStr = calcHeadSection(position);
        for (int i = 0; i < sections.length; i++) {
            if (sections[i].equals(heastStr)) {
                return i;
            }
        }
        return 0;
    }
}
