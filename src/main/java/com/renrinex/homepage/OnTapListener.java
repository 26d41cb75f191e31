package com.renrinex.homepage;

/**
 * Callback that receives the position of a tapped item.
 */
public interface OnTapListener {
	public void onTapView(int position);
}
