/*
 * Feeds a location fix through the baidu.location property, read as latitude, longitude, city and
 * address, waits until MyApp stores it, and clears the property afterwards.
 */
package com.talrinex.aixinpeihu;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MyAppTest extends AppTest {

	@Test
	public void locationComesFromTheFix() {
		System.setProperty("baidu.location", "31.225,121.452,上海市,上海市静安区延安中路300号");
		try {
			waitFor(() -> "31.225".equals(app.getLat()));
			assertEquals("121.452", app.getLon());
			assertEquals("上海市静安区延安中路300号", app.getAddress());
			assertEquals("上海市", app.getLocationcity());
		} finally {
			System.clearProperty("baidu.location");
		}
	}
}
