/*
 * Exercises account-page pieces outside the pages that hold them. It covers the camera-then-crop
 * flow of SelectCamaraOrPicBrowserDialog and GoldCoinEntity's two-tab pager in a bare
 * BasePH20Activity host. It also builds single rows of UserMessageAdapter, EnjoyUserAdapter and
 * MyFriendsListAdapter from hand-made data. Robolectric records started activities without running
 * them, so the test feeds results back by calling the dialog's onActivityResult itself.
 */
package com.iflytek.ui.viewentity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.querydymlist.AccountInfo;
import com.iflytek.http.protocol.querydymlist.WeiboFriends;
import com.iflytek.http.protocol.queryusermsg.QueryUserPushMsgResult;
import com.iflytek.ui.AnimationActivity;
import com.iflytek.ui.BasePH20Activity;
import com.iflytek.ui.login.AccountHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Picture taken and cropped, the gold-coin pages, and the message, liker and friend rows. */
@RunWith(RobolectricTestRunner.class)
public class AccountExtrasTest {

	/**
	 * BasePH20Activity builds its page from what initViewEntity returns, so this bare host shows
	 * GoldCoinEntity alone.
	 */
	public static class GoldCoinHost extends BasePH20Activity {
		@Override
		protected BaseViewEntity initViewEntity() {
			return new GoldCoinEntity(this, getApplication(), this, "120");
		}
	}

	@BeforeClass
	public static void startServer() throws Exception {
		AccountHost.server();
	}

	@Test
	public void pictureIsTakenThenCropped() throws Exception {
		AccountHost.bindPlayer();
		Activity activity = Robolectric.buildActivity(AnimationActivity.class).setup().get();
		// A one-element array lets the anonymous listener hand the bitmap back to the test.
		final Bitmap[] picked = new Bitmap[1];
		SelectCamaraOrPicBrowserDialog dialog = new SelectCamaraOrPicBrowserDialog(activity, null, 200, 200);
		dialog.setListener(new SelectCamaraOrPicBrowserDialog.OnSelectListener() {
			@Override
			public void onSelectPicSuccess(Bitmap bitmap) {
				picked[0] = bitmap;
			}
		});
		dialog.show();
		// The camera option starts an image-capture intent for a result; Robolectric records it
		// and no camera runs.
		ShadowDialog.getLatestDialog().findViewById(R.id.select_camara).performClick();
		ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		assertEquals(SelectCamaraOrPicBrowserDialog.TAKE_BIG_PICTURE, capture.requestCode);
		// EXTRA_OUTPUT is where the dialog expects the photo, so the test writes a 300 by 300 PNG
		// there itself before reporting success.
		Uri photo = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		FileOutputStream out = new FileOutputStream(new File(photo.getPath()));
		Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		// A TAKE_BIG_PICTURE result with RESULT_OK and no data makes the dialog start the crop on
		// the same photo uri.
		dialog.onActivityResult(SelectCamaraOrPicBrowserDialog.TAKE_BIG_PICTURE, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(photo, crop.intent.getData());
		// An empty Intent as the crop result is enough for the dialog to hand a bitmap to the
		// listener.
		dialog.onActivityResult(SelectCamaraOrPicBrowserDialog.CROP_BIG_PICTURE, Activity.RESULT_OK, new Intent());
		assertNotNull(picked[0]);
	}

	@Test
	public void goldCoinPagesAndListRows() throws Exception {
		GoldCoinHost host = Robolectric.buildActivity(GoldCoinHost.class).setup().get();
		ViewPager pager = (ViewPager) host.findViewById(R.id.seekring_pager);
		// Two tabs; a click on the second must set the pager to index 1.
		assertEquals(2, pager.getAdapter().getCount());
		host.findViewById(R.id.seek_ring_tab2).performClick();
		assertEquals(1, pager.getCurrentItem());

		// A detached FrameLayout only serves as the parent that getView inflates against; the rows
		// are never attached.
		FrameLayout parent = new FrameLayout(host);
		QueryUserPushMsgResult.BaiduUserPushMessageWrapper msg = new QueryUserPushMsgResult.BaiduUserPushMessageWrapper();
		msg.mMessage = new QueryUserPushMsgResult.PushMessage();
		msg.mMessage.mDescription = "小明喜欢了你的铃声";
		msg.mSendAuthor = new QueryUserPushMsgResult.SendAuthor();
		msg.mSendAuthor.mUserName = "小明";
		msg.mCreatedTime = "2026-12-14";
		View row = new UserMessageAdapter(Collections.singletonList(msg), host, 0, null).getView(0, null, parent);
		assertEquals("小明喜欢了你的铃声", ((TextView) row.findViewById(R.id.content)).getText().toString());
		// mCreatedTime is shown unchanged as the row's date.
		assertEquals("2026-12-14", ((TextView) row.findViewById(R.id.date_time)).getText().toString());

		AccountInfo liker = new AccountInfo();
		liker.mNickName = "阿花";
		liker.mEnjoyCount = 12;
		row = new EnjoyUserAdapter(host, Arrays.asList(liker), true, null).getView(0, null, parent);
		assertEquals("阿花", ((TextView) row.findViewById(R.id.name_like_me)).getText().toString());
		// The int mEnjoyCount 12 is shown as the text "12".
		assertEquals("12", ((TextView) row.findViewById(R.id.user_item_enjoy_count)).getText().toString());

		WeiboFriends friends = new WeiboFriends();
		WeiboFriends.WeiboFriend friend = new WeiboFriends.WeiboFriend();
		friend.mNickName = "老王";
		// A status of 1 must give the joined label checked below.
		friend.mStatus = 1;
		friends.mFriends.add(friend);
		row = new MyFriendsListAdapter(host, friends, null).getView(0, null, parent);
		assertEquals("老王", ((TextView) row.findViewById(R.id.myfriend_name)).getText().toString());
		assertEquals("已加入", ((TextView) row.findViewById(R.id.myfriend_status_tv)).getText().toString());
	}
}
