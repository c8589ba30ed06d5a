/*
 * Prints what FilesUtil.getParameterContent returns for key "test.ad" in a fixed file path,
 * without asserting anything.
 */
package com.quaritix.common.util;

import junit.framework.TestCase;

public class UniversalImageLoaderUtilTest extends TestCase {
	
	 public void test() { 
		 String fileName = "d:/build.prop";
		 System.out.println(FilesUtil.getParameterContent(fileName, "test.ad"));
	 }
	 

}
