/*
 * Runs the inherited decloning task with any exception it throws caught and its stack trace
 * printed, and labels console messages "Cloner: ".
 */
package nlk.code.cloning;

import nlk.cmap.CMapWnd;

public class Cloner extends Decloner {

	public Cloner(CMapWnd parent, String algoName, String algoMsg, boolean cancelable, int initial, int limit) {
		super(parent, algoName, algoMsg, cancelable, initial, limit);
	}

	public void doTask() {
		try {
			super.doTask();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void msg(String s) {
		System.out.println("Cloner: " + s);
	}

}
