/*
 * Checks RequestSigner under Robolectric. sign adds an IV header and a signature header, computed
 * from the request's signature data plus the configured API secret, and it refuses to sign when no
 * secret is set. The secret lives in static Configuration, so without clearSecret one test's
 * setting would carry into the next.
 */
package fr.daldafen.services.utils.signer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestSignerTest {

	@After
	public void clearSecret() {
		Configuration.setApiSecret(null);
	}

	@Test
	public void signAddsIvAndSignatureOfTheRequest() {
		Configuration.setApiSecret("s3cret");
		HttpGet get = new HttpGet("http://host/ws/items?b=2&a=1");
		get.addHeader(RequestSigner.DATE_HEADER, "1000");

		RequestSigner.sign(get);

		assertTrue(get.getFirstHeader(RequestSigner.IV_HEADER).getValue().matches("[0-9A-F]{32}"));
		String data = RequestSigner.extractSignatureData(get);
		// Query params and request fields are merged in one order that ignores case, so a comes
		// before Api-Key and Api-Key before b. Fields the request lacks, such as Body, appear with
		// empty values.
		assertTrue(data, data.startsWith("a=1&Api-Key=&b=2&Body=&Content-Type=&Date=1000&Method=GET&Path=/ws/items"));
		assertEquals(Hasher.encryptPassword(data + "s3cret"),
				get.getFirstHeader(RequestSigner.SIGNATURE_HEADER).getValue());
		// the hash is one-way, fixed-length hex, and changes with the secret
		assertTrue(Hasher.encryptPassword(data + "s3cret").matches("[0-9A-F]{64}"));
		assertTrue(!Hasher.encryptPassword(data + "other").equals(Hasher.encryptPassword(data + "s3cret")));

		// a body read from a stream that has nothing ready yet, as a network stream, is read whole
		HttpPost post = new HttpPost("http://host/ws/items");
		// available() reports 0 and the length is -1 (unknown), so the body must be read to the
		// end of the stream, not just as far as available() says.
		post.setEntity(new InputStreamEntity(new FilterInputStream(new ByteArrayInputStream("{\"a\":1}".getBytes())) {
			@Override
			public int available() {
				return 0;
			}
		}, -1));
		assertTrue(RequestSigner.extractSignatureData(post).contains("Body={\"a\":1}"));
	}

	@Test
	public void signWithoutSecretFailsAsConfigurationSays() {
		try {
			RequestSigner.sign(new HttpGet("http://host/ws/items"));
			fail();
		} catch (IllegalStateException e) {
			assertTrue(e.getMessage().startsWith("No api secret is provided"));
		}
	}
}
