/*
 * Six player states, from nothing loaded through playing and paused.
 */
package com.iflytek.player;

/**
 * The PlayerService's state: nothing loaded, opening a source (resolving a stream), preparing it,
 * ready, playing, paused.
 */
public enum PlayState {
	UNINIT, OPENING, PREPARE, READY, PLAYING, PAUSED
}
