/*
 * Checks MyApp.select on the city list: a city named in the address wins, otherwise the first
 * listed city is taken, and with no list UIDATA.cities is installed and 南京 with id 1 is chosen.
 */
package com.talrinex.aixinpeihu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.talrinex.aixinpeihu.data.UIDATA;

import org.junit.Test;

public class MyAppSelectTest extends AppTest {

	@Test
	public void selectMatchesTheAddressElseTakesTheFirstCityElseTheDefault() {
		app.setCities(new String[][] { { "上海", "2" }, { "南京", "1" } });
		app.SetAddress("江苏省南京市鼓楼区中山路1号");
		app.select();
		assertEquals("南京", app.getCity());
		assertEquals("1", app.getCityid());

		app.SetAddress("广东省广州市天河区体育西路1号");
		app.select();
		assertEquals("上海", app.getCity());
		assertEquals("2", app.getCityid());

		app.setCities(null);
		app.select();
		assertEquals("南京", app.getCity());
		assertEquals("1", app.getCityid());
		assertArrayEquals(UIDATA.cities, app.getCities());
	}
}
