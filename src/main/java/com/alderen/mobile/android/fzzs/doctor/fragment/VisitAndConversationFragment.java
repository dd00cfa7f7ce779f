/*
 * Passes 1 and 0 to FeedbackCheckResultFragment's constructor and adds nothing else, so listing,
 * paging and row taps all come from that class.
 */
package com.alderen.mobile.android.fzzs.doctor.fragment;

/**
 * Open consultations (CType 1, status 1 or 2) of one service type, listed and paged as the
 * results (CType 2) of FeedbackCheckResultFragment are; a row opens the consultation. Tab 0 of
 * ConversationTopicListActivity.
 */
public class VisitAndConversationFragment extends FeedbackCheckResultFragment {

	public VisitAndConversationFragment() {
		super(1, 0);
	}
}
