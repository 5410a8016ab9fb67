/*
 * Prefers 5-6-5 colour configs without alpha, with optional 16-bit depth.
 */
package com.jalvedex.chat;

public final class Rgb565ConfigChooser extends ComponentSizeChooser {

	public Rgb565ConfigChooser(boolean withDepthBuffer) {
		super(4, 4, 4, 0, withDepthBuffer ? 16 : 0, 0);
		redSize = 5;
		greenSize = 6;
		blueSize = 5;
	}

}
