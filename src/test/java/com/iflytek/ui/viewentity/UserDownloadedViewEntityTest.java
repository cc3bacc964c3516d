/*
 * Builds UserDownloadedViewEntity in a bare BasePH20Activity host over two mp3 files written into
 * the ring folder. The test checks that both files are listed and that playing row 0 hands the
 * first file to the player service. It then checks that deleting row 1 after confirmation removes
 * its file and its row, and that the list lays out the remaining row on the next key event.
 */
package com.iflytek.ui.viewentity;

import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.essentialring.R;
import com.iflytek.player.item.LocalPlayableItem;
import com.iflytek.ui.BasePH20Activity;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.helper.PathManager;
import com.iflytek.ui.login.AccountHost;
import com.iflytek.ui.setring.SetringHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rings downloaded to the phone's ring folder: listed, played, deleted with their file. */
@RunWith(RobolectricTestRunner.class)
public class UserDownloadedViewEntityTest {

	/** The shortest host of the entity (nothing in the app creates it). */
	public static class Host extends BasePH20Activity {
		/**
		 * Kept so the test can call onClickPlay and onClickDelete on the entity directly.
		 */
		UserDownloadedViewEntity entity;

		@Override
		protected BaseViewEntity initViewEntity() {
			entity = new UserDownloadedViewEntity(this, getApplication(), this);
			return entity;
		}
	}

	@BeforeClass
	public static void startServer() throws Exception {
		AccountHost.server();
	}

	@Test
	public void localRingsListPlayAndDelete() throws Exception {
		AccountHost.bindPlayer();
		SetringHost.installProviders();
		String app = RuntimeEnvironment.getApplication().getString(R.string.app_name);
		// Both names put the app's name between a title and a suffix; the title alpha is what the
		// remaining row shows at the end.
		File a = SetringHost.writeFile(new File(PathManager.getInstance().getRingDir(), "alpha_" + app + "_x1.mp3"), 4000);
		File b = SetringHost.writeFile(new File(PathManager.getInstance().getRingDir(), "beta_" + app + "_y1.mp3"), 4000);
		final Host host = Robolectric.buildActivity(Host.class).setup().get();
		final ListView list = (ListView) host.findViewById(R.id.base_pulllist);
		// The rows come in after setup, so the test waits until both files are listed.
		AccountHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

		host.entity.onClickPlay(0);
		// Playing starts through the player service, so the test waits until it has a current item
		// before checking its path.
		AccountHost.waitFor(() -> MyApplication.getPlayerService().getCurrentItem() != null);
		assertEquals(a.getPath(), ((LocalPlayableItem) MyApplication.getPlayerService().getCurrentItem()).getPath());

		// the user moves through the list with the d-pad
		assertTrue(list.requestFocusFromTouch());
		host.entity.onClickDelete(1);
		Dialog ask = ShadowDialog.getLatestDialog();
		// Confirming deletes both the file and the row at once, since neither check that follows
		// waits.
		ask.findViewById(R.id.dlg_ok).performClick();
		assertFalse(b.exists());
		assertEquals(1, list.getAdapter().getCount());
		// a key before the list's next frame lays it out at once, with what it was told
		host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
		assertEquals(1, list.getChildCount());
		assertEquals("alpha", ((TextView) list.getChildAt(0).findViewById(R.id.ringitem_title)).getText().toString());
	}
}
