/*
 * Closes a Closeable without letting the close fail the caller: null is skipped and an IOException
 * is only printed.
 */
package com.gardelin.merchant.util;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {

	/**
	 * 关闭流，null 时不做任何事，关闭时的异常忽略
	 */
	public static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
