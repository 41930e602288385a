/*
 * Stand-in for the Nokia UI API's FullCanvas, which no registry serves. It holds only what
 * GameCanvas and LoadingScreen use: an abstract Canvas that draws over the whole screen.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Nokia's FullCanvas throws IllegalStateException from addCommand and setCommandListener; this one
 * accepts them like any Canvas.
 */
public abstract class FullCanvas extends Canvas {

	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
