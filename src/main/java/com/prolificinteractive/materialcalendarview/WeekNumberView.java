/*
 * A text view that shows a week number, placed left and vertically centred, keeping that number
 * and a year fixed at construction for later lookup.
 */
package com.prolificinteractive.materialcalendarview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

@SuppressLint("ViewConstructor")
@Experimental
class WeekNumberView extends TextView {

	private int numberOfWeek;

	private int year;

	public WeekNumberView(Context context, int numberOfWeek, int year) {
		super(context);
		setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		// A z of 1 draws this view above sibling views left at the default z of 0.
		setZ(1);
		this.year = year;
		setNumberOfWeek(numberOfWeek);
	}

	/**
	 * Updates the stored number and the shown text together, so the getter always matches the
	 * display.
	 */
	public void setNumberOfWeek(int week) {
		this.numberOfWeek = week;
		setText(String.valueOf(week));
	}

	public int getNumberOfWeek() {
		return numberOfWeek;
	}

	public int getYear() {
		return year;
	}
}
