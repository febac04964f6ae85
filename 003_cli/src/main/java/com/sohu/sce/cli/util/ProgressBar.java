package com.sohu.sce.cli.util;

/**
 * Draws a text progress bar.
 */
public class ProgressBar {

	/**
	 * A bar of width cells, as "[=====>    ] 50%"; once current reaches total it ends in a line
	 * break.
	 */
	public static String showBarByPoint(long current, long total, int width) {
		// With current 5, total 10 and width 10 the bar shows five '=' then '>'. A total of 0 or
		// less counts as full.
		long done = total > 0 ? Math.min(current, total) * width / total : width;
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < width; i++) {
			sb.append(i < done ? '=' : i == done ? '>' : ' ');
		}
		sb.append("] ").append(total > 0 ? Math.min(current, total) * 100 / total : 100).append('%');
		if (current >= total) {
			sb.append('\n');
		}
		return sb.toString();
	}
}
