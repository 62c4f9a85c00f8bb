/*
 * Holds an ordered list of GifFrame objects together with display settings and a playback cursor.
 * Access to the list and every nextFrame step lock on the shared lock object, so a playback thread
 * can advance while others read. nextFrame either wraps forward or bounces between the two ends in
 * ping-pong mode, updating currentIndex and direction as it goes.
 */
package cn.garmevio.gif;

import android.widget.ImageView;

import java.util.ArrayList;

public class GifFrameData {
	protected ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_INSIDE;

	protected int delay = 50;
	protected int currentIndex = 0;

	/**
	 * Base size against which frames and overlays are scaled when drawn.
	 */
	protected int frameWidth = 165;
	protected int frameHeight = 220;

	protected int previewHeight = 150;

	protected boolean cyclic = false;

	protected ArrayList<GifFrame> frames = new ArrayList<GifFrame>(); // 存放图片
	protected Object lock = new Object();
	protected boolean started = false;
	protected boolean pingPong = false;
	/**
	 * Either 1 or -1; only nextFrame changes it, and only in ping-pong mode.
	 */
	protected int direction = 1;
	protected int quality = 85;
	protected int offset = 0;

	public int getOffset() {
		return this.offset;
	}

	public boolean isPingPong(){
		return this.pingPong;
	}

	public void setCyclic(boolean isCyclic){
		this.cyclic = isCyclic;
	}

	public int getDirection(){
		return this.direction;
	}

	public int getFrameCount(){
		synchronized (this.lock) {
			return this.frames.size();
		}
	}

	public GifFrame getFrame(int index){
		synchronized (this.lock) {
			// An index past the end gives null; a negative index makes ArrayList throw.
			if (index >= this.frames.size()) {
				return null;
			}
			return this.frames.get(index);
		}
	}

	public int getFrameWidth() {
		return frameWidth;
	}

	public int getFrameHeight() {
		return frameHeight;
	}

	/**
	 * Read without taking the lock, so it can lag a concurrent nextFrame.
	 */
	public int getCurrentIndex(){
		return this.currentIndex;
	}

	public GifFrame nextFrame(){
		synchronized (this.lock) {
			int size = this.frames.size();
			if (size == 0) {
				return null;
			}

			// Wraps round, e.g. with 3 frames: 0, 1, 2, 0.
			if (!this.pingPong) { // normal
				this.currentIndex = (this.currentIndex + 1) % size;
			} else {
				// Bounces at both ends, e.g. with 3 frames: 0, 1, 2, 1, 0, 1. With a single frame
				// both checks match, direction ends at 1 and the index stays 0.
				if (this.currentIndex == (size - 1)) {
					this.direction = -1;
				}
				if (this.currentIndex == 0) {
					this.direction = 1;
				}
				this.currentIndex = (this.currentIndex + this.direction) % size;
			}
			return this.frames.get(this.currentIndex);
		}
	}

}
