/*
 * Stand-in for the Nokia UI API's com.nokia.mid.ui.DirectGraphics, which no registry serves.
 * fillPolygon fills the polygon with an ARGB colour, keeping its alpha: the covered pixels are
 * drawn as an ARGB image over the frame.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectGraphics {

	private Graphics graphics;

	DirectGraphics(Graphics graphics) {
		this.graphics = graphics;
	}

	public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints,
			int argbColor) {
		int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE;
		int right = Integer.MIN_VALUE, bottom = Integer.MIN_VALUE;
		for (int i = 0; i < nPoints; i++) {
			left = Math.min(left, xPoints[xOffset + i]);
			right = Math.max(right, xPoints[xOffset + i]);
			top = Math.min(top, yPoints[yOffset + i]);
			bottom = Math.max(bottom, yPoints[yOffset + i]);
		}
		int w = right - left, h = bottom - top;
		if (nPoints < 3 || w <= 0 || h <= 0) {
			return;
		}
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				if (inside(xPoints, xOffset, yPoints, yOffset, nPoints, left + x, top + y)) {
					pixels[y * w + x] = argbColor;
				}
			}
		}
		graphics.drawImage(Image.createRGBImage(pixels, w, h, true), left, top,
				Graphics.TOP | Graphics.LEFT);
	}

	/** Even-odd test of the pixel whose top left corner is (px, py), taken at its centre. */
	private static boolean inside(int[] xs, int xOffset, int[] ys, int yOffset, int n, int px, int py) {
		boolean in = false;
		double cx = px + 0.5, cy = py + 0.5;
		for (int i = 0, j = n - 1; i < n; j = i++) {
			int xi = xs[xOffset + i], yi = ys[yOffset + i];
			int xj = xs[xOffset + j], yj = ys[yOffset + j];
			if ((yi > cy) != (yj > cy) && cx < xi + (cy - yi) * (xj - xi) / (yj - yi)) {
				in = !in;
			}
		}
		return in;
	}
}
