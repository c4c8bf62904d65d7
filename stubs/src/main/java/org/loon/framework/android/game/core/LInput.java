// Stand-in for the LGame engine: the answer of a question dialog.
package org.loon.framework.android.game.core;

public interface LInput {
	public interface ClickListener {
		public void clicked();

		public void cancled();
	}
}
