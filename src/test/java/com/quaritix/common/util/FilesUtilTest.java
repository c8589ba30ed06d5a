/*
 * Checks getParameterContent against a key=value file written into a JUnit temporary folder.
 */
package com.quaritix.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FilesUtilTest {
	
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	
	@Test
	public void getParameterContentReadsAKeyValueFile() throws Exception {
		File prop = tmp.newFile("build.prop");
		// Properties treats the # line as a comment, so only the two keys are loaded.
		Files.write(prop.toPath(), "# build\nro.build.id=ABC\ntest.ad=on\n".getBytes(StandardCharsets.UTF_8));
		assertEquals("on", FilesUtil.getParameterContent(prop.getPath(), "test.ad"));
		// A missing key and a missing file both give null rather than an exception.
		assertNull(FilesUtil.getParameterContent(prop.getPath(), "test.none"));
		assertNull(FilesUtil.getParameterContent(new File(tmp.getRoot(), "none.prop").getPath(), "test.ad"));
	}

}
