package com.renrinex.croplense.searchutils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <One row of the search screen's suggestion list: a header (the query text), a sub-header and
 * the resource ids of its left and right icons. It travels to the searchable activity under
 * CustomSearchableConstants.CLICKED_RESULT_ITEM.>
 * 
 */
public class ResultItem implements Parcelable {

	private String header;
	private String subHeader;
	private Integer leftIcon;
	private Integer rightIcon;

	public ResultItem(String header, String subHeader, Integer leftIcon, Integer rightIcon) {
		this.header = header;
		this.subHeader = subHeader;
		this.leftIcon = leftIcon;
		this.rightIcon = rightIcon;
	}

	protected ResultItem(Parcel in) {
		header = in.readString();
		subHeader = in.readString();
		leftIcon = in.readInt();
		rightIcon = in.readInt();
	}

	public String getHeader() {
		return header;
	}

	public String getSubHeader() {
		return subHeader;
	}

	public Integer getLeftIcon() {
		return leftIcon;
	}

	public Integer getRightIcon() {
		return rightIcon;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * A missing icon is written as UNSET_RESOURCES, so the receiver always gets Integers back.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(header);
		dest.writeString(subHeader);
		dest.writeInt(leftIcon == null ? CustomSearchableConstants.UNSET_RESOURCES : leftIcon);
		dest.writeInt(rightIcon == null ? CustomSearchableConstants.UNSET_RESOURCES : rightIcon);
	}

	public static final Parcelable.Creator<ResultItem> CREATOR = new Parcelable.Creator<ResultItem>() {
		@Override
		public ResultItem createFromParcel(Parcel in) {
			return new ResultItem(in);
		}

		@Override
		public ResultItem[] newArray(int size) {
			return new ResultItem[size];
		}
	};
}
