/*
 * Holds one analytics event's id, label and a state flag that EventManager sets to 1 when the
 * event starts and 0 when it ends.
 */
package com.talrabex;

public class EventBean {
	private String lable;
	private String eventId;
	private int eventState;

	public EventBean(String eventId, String lable, int state) {
		this.eventId = eventId;
		this.lable = lable;
		this.eventState = state;
	}

	public String getLable() {
		return lable;
	}

	public void setLable(String lable) {
		this.lable = lable;
	}

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public int getEnvetState() {
		return eventState;
	}

	public void setEnvetState(int envetState) {
		this.eventState = envetState;
	}

	@Override
	public String toString() {
		return "EventBean [eventId=" + eventId + ", lable=" + lable
				+ ", envetState=" + eventState + "]";
	}
}
