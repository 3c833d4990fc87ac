/*
 * A single event class carries two kinds of message, told apart by which constructor built it.
 */
package com.n2.familycloud.data;

/**
 * EventBus event. The string form carries a thumbnail/original image name ("" = none); the
 * (id, type) form tells that a command of that type was sent for the item with that id.
 */
public class MessageEvent {

	private String mStr;

	/**
	 * Id and type are set only by the second constructor and have no getters, so subscribers can
	 * read only the string.
	 */
	private int mId;

	private int mType;

	public MessageEvent(String str) {
		mStr = str;
	}

	/**
	 * The string stays "", so subscribers that read only the string ignore this event.
	 */
	public MessageEvent(int id, int type) {
		mId = id;
		mType = type;
		mStr = "";
	}

	public String getStr() {
		return mStr;
	}

}
