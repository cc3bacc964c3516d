/*
 * Tests ConfigInfo.save and ConfigInfo.load on the "config" file in the app's files directory. The
 * app's start-up writes that file without the test waiting on it, so each test waits for the file
 * before touching it.
 */
package com.iflytek.http.protocol.loadconfig;

import android.content.Context;

import com.iflytek.StartHost;
import com.iflytek.http.protocol.querydymlist.AccountInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The saved config: written as XML, read back on the next start, replaced by the default when it is from another install. */
@RunWith(RobolectricTestRunner.class)
public class ConfigInfoTest {

	@BeforeClass
	public static void prepare() throws Exception {
		StartHost.prepare();
	}

	/**
	 * Polls up to 100 times at 20 ms for the file to exist, then sleeps 300 ms more so a write in
	 * progress can finish. It returns without failing if the file never appears.
	 */
	private static void waitForFile(File f) throws InterruptedException {
		for (int i = 0; i < 100 && !f.exists(); i++) {
			Thread.sleep(20);
		}
		Thread.sleep(300);
	}

	@Test
	public void savedConfigIsReloadedWithItsAccount() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		File saved = new File(ctx.getFilesDir(), "config");
		waitForFile(saved);
		ConfigInfo info = ConfigInfo.load(ctx);
		AccountInfo account = new AccountInfo();
		account.mId = "u1";
		account.mAccount = "13800000000";
		account.mAccType = AccountInfo.ACC_TYPE_PHONE;
		account.setUserRingStatus2("1", false);
		info.setAccountInfo(account);
		// Deleting first makes the next wait depend on the new save and not on the old file.
		saved.delete();
		ConfigInfo.save(ctx, info);
		waitForFile(saved);

		ConfigInfo again = ConfigInfo.load(ctx);
		assertFalse(again.isFirstStart());
		assertTrue(again.isLogin());
		assertEquals("13800000000", again.getCaller());
		assertTrue(again.isRingUser2());
		assertEquals(info.getPublicUrl(), again.getPublicUrl());
	}

	@Test
	public void configOfAnotherInstallGivesTheDefaultAndKeepsTheAccount() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		File saved = new File(ctx.getFilesDir(), "config");
		waitForFile(saved);
		// A config whose publicurl and downfrom differ from this install's, with an account u2.
		FileOutputStream out = new FileOutputStream(saved);
		out.write(("<config><publicurl>http://127.0.0.1/other/</publicurl><downfrom>elsewhere</downfrom>"
				+ "<account><id>u2</id><acc>13900000000</acc><acctype>1</acctype></account></config>").getBytes("UTF-8"));
		out.close();

		ConfigInfo info = ConfigInfo.load(ctx);
		// Load treats the file as another install's: first start, default public URL, but it keeps
		// the account.
		assertTrue(info.isFirstStart());
		assertEquals("http://127.0.0.1/", info.getPublicUrl());
		assertEquals("u2", info.getUserId());
	}
}
