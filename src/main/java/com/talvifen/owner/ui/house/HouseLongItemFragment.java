package com.talvifen.owner.ui.house;

/** The long-rent tab of my published listings: the short-rent tab's list for recordType 0. */
public class HouseLongItemFragment extends HouseShortItemFragment {
	@Override
	protected int recordType() {
		return 0;
	}
}
