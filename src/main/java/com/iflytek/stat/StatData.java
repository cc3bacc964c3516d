/*
 * Carries no fields. A fixed serialVersionUID keeps serialized instances readable while the class
 * stays this shape.
 */
package com.iflytek.stat;

import java.io.Serializable;

/** The statistics a colour-ring business step hands on with its outcome. */
public class StatData implements Serializable {

	private static final long serialVersionUID = 1L;
}
