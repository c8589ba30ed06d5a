/*
 * One loopback server is started before all the tests and stopped after them; each test puts its
 * content into the shared map before requesting it. Each test also gets a fresh temporary cache
 * folder, set through HttpUtil.setCachePath, so ETags stored by one test are never seen by
 * another. Both mains are run with System.out captured, and their printed lines are matched.
 */
package com.quaritix.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quaritix.common.bean.HttpBean;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * GET, POST, the ETag store and both mains against a loopback server whose ETag is made from
 * what it serves; paths under /raw get no ETag, and paths it has no content for get 404.
 */
public class HttpUtilTest {
	
	/**
	 * Maps a request path to the body served for it; the handler reads it on server threads.
	 */
	private static final Map<String, String> contents = new ConcurrentHashMap<String, String>();
	/**
	 * The body of the latest request, written by a server thread and read by the test thread.
	 */
	private static volatile String posted;
	private static HttpServer server;
	
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private String cachePath;
	
	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system choose a free port; url() reads it back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Read on every request, so a GET or an empty POST leaves an empty string.
			posted = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String path = exchange.getRequestURI().getPath();
			String content = contents.get(path);
			if (content == null) {
				// A length of -1 sends the 404 with no body.
				exchange.sendResponseHeaders(404, -1);
			} else {
				if (!path.startsWith("/raw")) {
					// The same content always gets the same ETag, so "one" and "two" get different
					// ETags.
					exchange.getResponseHeaders().add("ETag", etagOf(content));
				}
				byte[] body = content.getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
	}
	
	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}
	
	@Before
	public void setCachePath() {
		cachePath = tmp.getRoot().getPath();
		// Runs before every test, so stored ETags don't leak between tests.
		HttpUtil.setCachePath(cachePath);
	}
	
	private static String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}
	
	private static String etagOf(String content) {
		return "\"" + content.hashCode() + "\"";
	}
	
	/**
	 * Restores System.out in finally, even when main throws.
	 */
	private static String printed(Runnable main) {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			main.run();
		} finally {
			System.setOut(old);
		}
		return out.toString();
	}
	
	@Test
	public void getGetStoresTheEtagAndTellsWhenItChanges() throws Exception {
		String url = url("/img.jpg");
		contents.put("/img.jpg", "one");
		// The first fetch has no stored ETag, so it is new; the key is the URL's hashCode and the
		// ETag gets stored.
		HttpBean first = HttpUtil.getGet(url, 2000, true);
		assertEquals(200, first.getCode());
		assertEquals(url, first.getUrl());
		assertEquals(String.valueOf(url.hashCode()), first.getKey());
		assertTrue(first.isNew());
		assertEquals(etagOf("one"), first.getCurrentETag());
		assertTrue(Arrays.stream(first.getHeaderFields()).anyMatch(h -> h.getName().equalsIgnoreCase("ETag")));
		assertEquals("one", EntityUtils.toString(first.getBody()));
		assertEquals(etagOf("one"), HttpUtil.getETag(first.getKey()));
		
		// The content is unchanged, so the ETag matches the stored one and the result isn't new.
		assertFalse(HttpUtil.getGet(url, 2000, false).isNew());
		contents.put("/img.jpg", "two");
		// New content gives a new ETag, which is reported as new and replaces the stored one.
		HttpBean changed = HttpUtil.getGet(url, 2000, false);
		assertTrue(changed.isNew());
		assertEquals(etagOf("two"), HttpUtil.getETag(changed.getKey()));
	}
	
	@Test
	public void getPostSendsAUtf8FormAndTracksTheEtag() throws Exception {
		String url = url("/post");
		contents.put("/post", "posted");
		// 中 is E4 B8 AD in UTF-8 and is sent percent-encoded; with false, no body is returned.
		HttpBean bean = HttpUtil.getPost(url, Arrays.asList(new BasicNameValuePair("name", "中")), 2000, false);
		assertEquals("name=%E4%B8%AD", posted);
		assertTrue(bean.isNew());
		assertNull(bean.getBody());
		// A null form sends an empty body, and the unchanged ETag is not new.
		assertFalse(HttpUtil.getPost(url, null, 2000, false).isNew());
		assertEquals("", posted);
	}
	
	@Test
	public void etagStoreKeepsOneFilePerKey() {
		// An empty ETag is refused and nothing is stored.
		assertFalse(UniversalImageLoaderUtil.updateEtag(cachePath, "k", ""));
		assertNull(HttpUtil.getETag("k"));
		assertTrue(UniversalImageLoaderUtil.updateEtag(cachePath, "k", "\"v\""));
		assertEquals("\"v\"", HttpUtil.getETag("k"));
		
		// Deleting a key that was never stored gives false.
		assertFalse(HttpUtil.delEtag("none"));
		assertTrue(HttpUtil.delEtag("k"));
		assertNull(HttpUtil.getETag("k"));
	}
	
	@Test
	public void noEtagIsAlwaysNewAndStoresNothing() throws Exception {
		contents.put("/raw/a", "a");
		HttpBean bean = HttpUtil.getGet(url("/raw/a"), 2000, false);
		assertTrue(bean.isNew());
		assertNull(bean.getCurrentETag());
		assertTrue(HttpUtil.getGet(url("/raw/a"), 2000, false).isNew());
		assertNull(HttpUtil.getETag(bean.getKey()));
	}
	
	@Test
	public void keysComeFromMd5OrHashCodeUnlessGiven() throws Exception {
		String url = url("/key.jpg");
		contents.put("/key.jpg", "k");
		// %032x keeps leading zeros, so this is always the full 32-character hex MD5.
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8))));
		HttpBean bean = UniversalImageLoaderUtil.getGet(url, 2000, false, false, cachePath, true, null);
		assertEquals(md5, bean.getKey());
		assertEquals(etagOf("k"), UniversalImageLoaderUtil.getETag(cachePath, md5));
		
		bean = UniversalImageLoaderUtil.getPost(url, null, 2000, false, true, cachePath, true, "mine");
		assertEquals("mine", bean.getKey());
		assertEquals(etagOf("k"), UniversalImageLoaderUtil.getETag(cachePath, "mine"));
		
		// An empty key counts as not given, so the hashCode is used; with the sixth argument
		// false, no ETag is stored.
		bean = UniversalImageLoaderUtil.getGet(url, 2000, false, true, cachePath, false, "");
		assertEquals(String.valueOf(url.hashCode()), bean.getKey());
		assertNull(UniversalImageLoaderUtil.getETag(cachePath, bean.getKey()));
	}
	
	@Test
	public void bodyOnlyWhenAskedForAnd200Or304() throws Exception {
		HttpBean missing = HttpUtil.getGet(url("/missing"), 2000, true);
		assertEquals(404, missing.getCode());
		assertNull(missing.getBody());
	}
	
	@Test
	public void unreachableUrlGivesNull() throws Exception {
		// Nothing listens on port 1, so both calls fail and give null.
		assertNull(HttpUtil.getGet("http://127.0.0.1:1/a", 2000, false));
		assertNull(HttpUtil.getPost("http://127.0.0.1:1/a", null, 2000, false));
	}
	
	@Test
	public void httpUtilMainChecksTheUrlGivenAsItsArgument() {
		String url = url("/main.jpg");
		contents.put("/main.jpg", "main");
		try {
			// The first run prints true and then the ETag; the second run finds that ETag stored
			// and prints false.
			assertTrue(printed(() -> HttpUtil.main(new String[] { url })).contains("#####true\n#####" + etagOf("main")));
			assertTrue(printed(() -> HttpUtil.main(new String[] { url })).contains("#####false\n"));
		} finally {
			// Deletes the file named by the URL's hashCode under main's fixed folder, the key
			// getGet gives this URL.
			new File("D:\\data\\test" + File.separator + url.hashCode()).delete();
		}
	}
	
	@Test
	public void universalImageLoaderUtilMainGetsTheUrlTwice() {
		contents.put("/launcher_bg.jpg", "bg");
		String out = printed(() -> UniversalImageLoaderUtil.main(new String[] { url("/launcher_bg.jpg") }));
		String once = "##=" + etagOf("bg") + "\n##=true\n";
		// Each fetch prints the ETag line and then true, and the two appear back to back.
		assertTrue(out, out.contains(once + once));
	}

}
