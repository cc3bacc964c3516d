// Stand-in for Apache Cordova's CordovaInterface (small replacement of the modified copy the app uses).
package org.apache.cordova;

import android.app.Activity;

public interface CordovaInterface {
	Activity getActivity();
}
