/*
 * Shows an array of Displayable items in a list or spinner. Each row is a TextView inflated from
 * the displayable_view layout. Each constructor sets one fixed style for the whole adapter: bold
 * text, a given text color, or plain black text.
 */
package de.welnelin.niklas.locator.loc.controller.ui.util.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.model.enums.interfaces.Displayable;

public final class DisplayableAdapter extends ArrayAdapter<Displayable> {

	// Attribute
	
	private final boolean textViewBold;
	private final int textColor;
	
	// Konstruktoren
	
	public DisplayableAdapter(Context context, Displayable[] displayables) {
		// ArrayAdapter fills each TextView from the item's toString(). It also needs the layout's
		// root to be a TextView, and the casts below depend on that.
		super(context, R.layout.displayable_view, displayables);
		
		textViewBold = false;
		textColor = Color.BLACK;
	}
	
	public DisplayableAdapter(Context context, Displayable[] displayables, boolean pTextViewBold) {
		super(context, R.layout.displayable_view, displayables);
		
		textViewBold = pTextViewBold;
		textColor = Color.BLACK;
	}
	
	public DisplayableAdapter(Context context, Displayable[] displayables, int pTextColor) {
		super(context, R.layout.displayable_view, displayables);
		
		textViewBold = false;
		textColor = pTextColor;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView = (TextView) super.getView(position, convertView, parent);
		setTextViewBoldIfNecessary(textView);
		textView.setTextColor(textColor);
		return textView;
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// Drop-down rows are built by the same getView as the closed view. Only the bold style is
		// applied to them; no text color is set here.
		TextView textView = (TextView) super.getView(position, convertView, parent);
		setTextViewBoldIfNecessary(textView);
		return textView;
	}
	
	// Manipulierer
	
	private void setTextViewBoldIfNecessary(View view) {
		if ( textViewBold ) {
			TextView textView = (TextView) view;
			textView.setTypeface(null, Typeface.BOLD);
		}
	}
	
}
