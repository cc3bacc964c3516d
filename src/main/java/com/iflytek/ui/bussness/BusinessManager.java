/*
 * A stateless factory. Because each handler or submitter keeps its own listener and context,
 * handing out fresh ones keeps separate callers from sharing callbacks.
 */
package com.iflytek.ui.bussness;

/** Hands out the workers of the colour-ring business; each call gets a fresh one. */
public class BusinessManager {

	/**
	 * Created eagerly when the class loads, so no locking is needed.
	 */
	private static final BusinessManager sInstance = new BusinessManager();

	public static BusinessManager getInstance() {
		return sInstance;
	}

	public OpenRingHandler getOpenRingHandler() {
		return new OpenRingHandler();
	}

	public ColorRingTaskSubmitter getColorRingTaskSubmitter() {
		return new ColorRingTaskSubmitter();
	}
}
