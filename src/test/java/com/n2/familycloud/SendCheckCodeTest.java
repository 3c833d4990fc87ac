package com.n2.familycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.n2.familycloud.inface.UrlInterface;
import com.n2.familycloud.utils.SendCheckCodeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import smsgateway.SmsGateway;

/** The check code goes out through the SMS gateway; a refusal or no gateway is "not sent". */
@RunWith(RobolectricTestRunner.class)
public class SendCheckCodeTest {

	@Test
	public void sentOnlyWhenTheGatewayAccepts() throws Exception {
		SmsGateway.start();
		String answer = SendCheckCodeUtils.sendCheckCode(Phone.app(), UrlInterface.URL_CHECK_CODE, "13700137000", "042917");
		// Any non-empty answer counts as sent, and the answer is printed if the check fails.
		assertTrue(answer, answer.length() > 0);
		assertEquals("042917", SmsGateway.lastCode("13700137000"));

		assertEquals("", SendCheckCodeUtils.sendCheckCode(Phone.app(), UrlInterface.URL_CHECK_CODE, "2370013700", "111111"));
		SmsGateway.stop();
		assertEquals("", SendCheckCodeUtils.sendCheckCode(Phone.app(), UrlInterface.URL_CHECK_CODE, "13700137000", "222222"));
		// The last code on record is still the first one, so the call made while the gateway was
		// stopped never arrived.
		assertEquals("042917", SmsGateway.lastCode("13700137000"));
	}
}
